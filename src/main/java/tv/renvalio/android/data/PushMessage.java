/*
 * Read-only payload in which getType decides how getMessage is read, as the class comment gives
 * for type 0.
 */
package tv.renvalio.android.data;

import java.io.Serializable;

/**
 * A push payload; type 0: the series with id message was updated.
 */
public class PushMessage implements Serializable {
	private static final long serialVersionUID = 1L;
	private int type;
	private String message;

	public int getType() { return type; }

	public String getMessage() { return message; }
}
