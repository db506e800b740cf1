/*
 * Holds a key pair and turns arbitrary bytes into one token, accessKey:signature:payload, where
 * payload and signature are both url-safe base64 without line breaks.
 */
package tv.renvalio.android.ocher.qiniu;

import android.util.Base64;

import javax.crypto.spec.SecretKeySpec;

/**
 * An access key and its secret key, which sign upload policies.
 */
public class Mac {
    public String accessKey;
    public String secretKey;

    public Mac(String accessKey, String secretKey) {
        this.accessKey = accessKey;
        this.secretKey = secretKey;
    }

    /**
     * "accessKey:sign:encodedData", where encodedData is the url-safe base64 of data and sign the
     * url-safe base64 of its HMAC-SHA1 under the secret key.
     */
    public String signWithData(byte[] data) throws AuthException {
        try {
            // NO_WRAP keeps the token on one line, and the HMAC below is computed over these
            // encoded characters, not over the raw bytes.
            String encodedData = Base64.encodeToString(data, Base64.URL_SAFE | Base64.NO_WRAP);
            javax.crypto.Mac mac = javax.crypto.Mac.getInstance("HmacSHA1");
            mac.init(new SecretKeySpec(secretKey.getBytes("UTF-8"), "HmacSHA1"));
            byte[] sign = mac.doFinal(encodedData.getBytes("UTF-8"));
            return accessKey + ":" + Base64.encodeToString(sign, Base64.URL_SAFE | Base64.NO_WRAP) + ":" + encodedData;
        } catch (Exception e) {
            // Any failure in the algorithm lookup, the encoding or the key setup surfaces as
            // AuthException.
            throw new AuthException("cannot sign", e);
        }
    }
}
