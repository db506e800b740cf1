/*
 * Read-only record of a bound account's type t and its nickname on that service.
 */
package tv.renvalio.android.data;

import java.io.Serializable;

/**
 * A third-party account bound to a user; t: 1 sina, 2 qzone, 3 tencent.
 */
public class ThirdPartyAccount implements Serializable {
	private static final long serialVersionUID = 1L;
	private int t;
	private String nick;

	public int getT() { return t; }

	public String getNick() { return nick; }
}
