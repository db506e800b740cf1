// Stand-in for the Umeng social SDK (sign-in and share; not served by any registry): the outcome of a
// share, one status code per platform (200 is success).
package com.umeng.socialize.bean;

import java.util.EnumMap;
import java.util.Map;

public class MultiStatus {
    private final Map<SHARE_MEDIA, Integer> codes = new EnumMap<SHARE_MEDIA, Integer>(SHARE_MEDIA.class);

    public MultiStatus(int code, SHARE_MEDIA... platforms) {
        for (SHARE_MEDIA platform : platforms) {
            codes.put(platform, code);
        }
    }

    /** The status code for platform, -1 when it was not shared to. */
    public int getPlatformCode(SHARE_MEDIA platform) {
        Integer code = codes.get(platform);
        return code == null ? -1 : code;
    }
}
