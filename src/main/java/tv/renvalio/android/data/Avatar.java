/*
 * A read-only holder of one avatar url, exposed through getUrl.
 */
package tv.renvalio.android.data;

import java.io.Serializable;

/**
 * A user's avatar image.
 */
public class Avatar implements Serializable {
	private static final long serialVersionUID = 1L;
	private String url;

	public String getUrl() { return url; }
}
