/*
 * A read-only holder of one board image url, exposed through getUrl.
 */
package tv.renvalio.android.data;

import java.io.Serializable;

/**
 * A board's image.
 */
public class BoardImage implements Serializable {
	private static final long serialVersionUID = 1L;
	private String url;

	public String getUrl() { return url; }
}
