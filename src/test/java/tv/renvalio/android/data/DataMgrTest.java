/*
 * Checks that the DataMgr singleton, under the AppRule environment, carries a Setting through
 * update, read and remove. A list value reads back with a null int value, and a later int update
 * replaces it. After removal the lookup is null, and the with-default getter falls back to its
 * default.
 */
package tv.renvalio.android.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import tv.renvalio.android.AppRule;

@RunWith(RobolectricTestRunner.class)
public class DataMgrTest {
    @Rule
    public AppRule app = new AppRule();

    @Test
    public void storesReadsUpdatesAndRemovesASetting() {
        DataMgr data = DataMgr.getInstance();

        data.updateSetting(new Setting(Setting.NAME_USER, new ArrayList<String>(Arrays.asList("a", "b"))));
        assertEquals(Arrays.asList("a", "b"), data.getSetting(Setting.NAME_USER).getListValue());
        // A list-valued setting gives no int value, so the typed getter does not convert between
        // kinds.
        assertNull(data.getSetting(Setting.NAME_USER).getIntValue());

        data.updateSetting(new Setting(Setting.NAME_USER, 7));
        assertEquals(7, data.getSettingIntValueWithDefault(Setting.NAME_USER, 0));

        data.removeSetting(Setting.NAME_USER);
        assertNull(data.getSetting(Setting.NAME_USER));
        assertEquals(3, data.getSettingIntValueWithDefault(Setting.NAME_USER, 3));
    }
}
