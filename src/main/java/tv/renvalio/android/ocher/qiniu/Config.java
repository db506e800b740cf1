/*
 * Makes the upload token and the unique upload keys that IO.putFile sends.
 */
package tv.renvalio.android.ocher.qiniu;

import java.util.Random;

import org.json.JSONObject;

/**
 * The upload account: the keys (placeholders, set for a real account), the bucket, and the token
 * and file names made from them on the device.
 */
public class Config {
    public static String ACCESS_KEY = "<access key>";
    public static String SECRET_KEY = "<secret key>";

    public static final String BUCKET = "renvalio";
    /** How long a token may be used, in seconds. */
    public static final long TOKEN_LIFETIME = 3600;

    private static final Random random = new Random();

    /**
     * The upload policy (bucket and deadline) signed with the keys; null when it can't be signed.
     */
    public static String getToken() {
        try {
            JSONObject policy = new JSONObject();
            policy.put("scope", BUCKET);
            // The deadline is in seconds: 1,000,000,000,000 ms now gives 1,000,000,000 + 3600 =
            // 1,000,003,600.
            policy.put("deadline", System.currentTimeMillis() / 1000 + TOKEN_LIFETIME);
            return DigestAuth.signWithData(null, policy.toString().getBytes("UTF-8"));
        } catch (Exception e) {
            // Any failure, in encoding or in signing, gives null, so a caller must check the token
            // before uploading.
            return null;
        }
    }

    /**
     * A new key for an uploaded file: the time and a random part.
     */
    public static String getUploadFileName() {
        // Two keys made in the same millisecond differ only by the random part. A negative int
        // shows as eight hex digits, e.g. -1 as ffffffff.
        return "android_" + System.currentTimeMillis() + "_" + Integer.toHexString(random.nextInt());
    }
}
