/*
 * Holds per-build constants. The channel set is a HashSet, so a build's channel can be tested with
 * contains.
 */
package tv.renvalio.android.constant;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

public final class ProjectSpecificConstants {
    /**
     * The UMENG_CHANNEL values whose builds lead a series page with its image topics.
     */
    public static final Set<String> SERIES_IMAGE_TOPIC_CHANNELS = new HashSet<String>(Arrays.asList("image_topic"));

    private ProjectSpecificConstants() {
    }
}
