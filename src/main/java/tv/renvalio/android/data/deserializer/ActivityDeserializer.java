/*
 * A Jackson deserializer that picks a concrete Activity subclass from the numeric "t" field of a
 * JSON object. It reads the whole object into a tree, scans its fields for "t", maps each paired
 * code (watch and unwatch, vote and unvote, follow and unfollow) to one class, and binds the tree
 * to that class with the shared DEFAULT_OBJECT_MAPPER from DeserializerUtils. An object without
 * "t", or with an unlisted code, yields null instead of an exception.
 */
package tv.renvalio.android.data.deserializer;

import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.core.ObjectCodec;
import com.fasterxml.jackson.databind.DeserializationContext;
import com.fasterxml.jackson.databind.JsonDeserializer;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.io.IOException;
import java.util.Iterator;
import java.util.Map;

import tv.renvalio.android.data.Activity;
import tv.renvalio.android.data.ActivityDeviceSeriesAutoFollow;
import tv.renvalio.android.data.ActivityDeviceSeriesFollow;
import tv.renvalio.android.data.ActivityDeviceSeriesTagVote;
import tv.renvalio.android.data.ActivityDeviceVideoWatch;
import tv.renvalio.android.data.ActivityUserSeriesAutoFollow;
import tv.renvalio.android.data.ActivityUserSeriesFollow;
import tv.renvalio.android.data.ActivityUserSeriesTagVote;
import tv.renvalio.android.data.ActivityUserVideoWatch;

class ActivityDeserializer extends JsonDeserializer<Activity> {
    @Override
    public Activity deserialize(JsonParser jp, DeserializationContext ctxt)
            throws IOException, JsonProcessingException {
        ObjectCodec mapper = jp.getCodec();
        // readTree consumes the whole object up front, so the position of "t" among the fields
        // does not matter and the same tree can be bound again once the type is known.
        ObjectNode root = mapper.readTree(jp);
        Iterator<Map.Entry<String, JsonNode>> elementsIterator = root.fields();

        while (elementsIterator.hasNext()) {
            Map.Entry<String, JsonNode> element = elementsIterator.next();
            String name = element.getKey();

            // Every field other than "t" is skipped. If no "t" is present the loop runs out and
            // the method returns null at its end.
            if (!"t".equals(name)) {
                continue;
            }

            // the "t" field holds the activity type code
            JsonNode node = element.getValue();
            // asInt also reads a numeric string such as "3" as 3. A value that cannot be read as a
            // number gives Jackson's default of 0, which then falls to the default branch unless a
            // type constant equals 0.
            int t = node.asInt();
            Class<? extends Activity> activityClass;
            switch (t) {
                case Activity.TYPE_USER_VIDEO_WATCH:
                case Activity.TYPE_USER_VIDEO_UNWATCH:
                    activityClass = ActivityUserVideoWatch.class;
                    break;
                case Activity.TYPE_DEVICE_VIDEO_WATCH:
                case Activity.TYPE_DEVICE_VIDEO_UNWATCH:
                    activityClass = ActivityDeviceVideoWatch.class;
                    break;
                case Activity.TYPE_USER_SERIES_TAG_VOTE:
                case Activity.TYPE_USER_SERIES_TAG_UNVOTE:
                    activityClass = ActivityUserSeriesTagVote.class;
                    break;
                case Activity.TYPE_DEVICE_SERIES_TAG_VOTE:
                case Activity.TYPE_DEVICE_SERIES_TAG_UNVOTE:
                    activityClass = ActivityDeviceSeriesTagVote.class;
                    break;
                case Activity.TYPE_USER_SERIES_FOLLOW:
                case Activity.TYPE_USER_SERIES_UNFOLLOW:
                    activityClass = ActivityUserSeriesFollow.class;
                    break;
                case Activity.TYPE_DEVICE_SERIES_FOLLOW:
                case Activity.TYPE_DEVICE_SERIES_UNFOLLOW:
                    activityClass = ActivityDeviceSeriesFollow.class;
                    break;
                case Activity.TYPE_USER_SERIES_AUTO_FOLLOW:
                    activityClass = ActivityUserSeriesAutoFollow.class;
                    break;
                case Activity.TYPE_DEVICE_SERIES_AUTO_FOLLOW:
                    activityClass = ActivityDeviceSeriesAutoFollow.class;
                    break;
                default:
                    // An unlisted code ends deserialization with null, so the caller receives a
                    // null Activity for this value rather than an error.
                    return null;
            }
            // The whole tree, "t" included, is bound to the chosen class. Properties that class
            // lacks are ignored because the shared mapper has FAIL_ON_UNKNOWN_PROPERTIES turned
            // off.
            return DeserializerUtils.DEFAULT_OBJECT_MAPPER.treeToValue(root, activityClass);
        }
        return null;
    }

}
