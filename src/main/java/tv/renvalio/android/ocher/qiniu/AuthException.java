/*
 * A checked exception that carries a message and the underlying failure that stopped signing.
 */
package tv.renvalio.android.ocher.qiniu;

/**
 * Signing failed (no HMAC-SHA1 on the device, or keys that can't be used).
 */
public class AuthException extends Exception {
    private static final long serialVersionUID = 1L;

    public AuthException(String message, Throwable cause) {
        super(message, cause);
    }
}
