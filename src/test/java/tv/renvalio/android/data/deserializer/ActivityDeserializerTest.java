/*
 * Reads a JSON array through DeserializerUtils.DEFAULT_OBJECT_MAPPER into Activity[] and checks
 * that the "t" field picks the concrete Activity subclass. It also checks that an extra unknown
 * property does not fail the read. An element whose "t" is unrecognised or absent becomes a null
 * entry in the array instead of an error.
 */
package tv.renvalio.android.data.deserializer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

import tv.renvalio.android.data.Activity;
import tv.renvalio.android.data.ActivityDeviceSeriesAutoFollow;
import tv.renvalio.android.data.ActivityUserSeriesFollow;
import tv.renvalio.android.data.ActivityUserVideoWatch;

public class ActivityDeserializerTest {
    @Test
    public void picksTheSubclassByTypeAndGivesNullForAnUnknownType() throws Exception {
        Activity[] activities = DeserializerUtils.DEFAULT_OBJECT_MAPPER.readValue(
                "[{\"t\":110200,\"oid\":\"s1\",\"unknown\":1},{\"t\":110002},{\"t\":110600},{\"t\":42},{\"oid\":\"x\"}]",
                Activity[].class);

        assertEquals(ActivityUserSeriesFollow.class, activities[0].getClass());
        assertEquals("s1", activities[0].getOid());
        assertEquals(ActivityUserVideoWatch.class, activities[1].getClass());
        assertEquals(ActivityDeviceSeriesAutoFollow.class, activities[2].getClass());
        // A "t" with no known subclass yields null here, and the element after it, with no "t" at
        // all, does the same.
        assertNull(activities[3]);
        assertNull(activities[4]);
    }
}
