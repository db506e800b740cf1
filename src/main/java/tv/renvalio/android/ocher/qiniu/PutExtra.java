/*
 * Upload options: extra string parameters, a MIME type and a CRC32 mode with an optional given
 * checksum. The mode defaults to no CRC check.
 */
package tv.renvalio.android.ocher.qiniu;

import java.util.HashMap;

public class PutExtra {
    public static final int UNUSE_CRC32 = 0;
    public static final int AUTO_CRC32 = 1;
    public static final int SPECIFY_CRC32 = 2;

    public HashMap<String, String> params;
    public String mimeType;
    public int checkCrc;
    public long crc32;

    public PutExtra() {
        params = new HashMap<String, String>();
        checkCrc = UNUSE_CRC32;
    }
}
