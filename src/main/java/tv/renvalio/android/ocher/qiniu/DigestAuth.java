/*
 * Signs data with the given Mac, or with one built from Config's keys when null.
 */
package tv.renvalio.android.ocher.qiniu;

public class DigestAuth {
    public static String signWithData(Mac mac, byte[] data) throws AuthException {
        if (mac == null)
            mac = new Mac(Config.ACCESS_KEY, Config.SECRET_KEY);
        return mac.signWithData(data);
    }
}
