/*
 * A read-only holder of one nested image url, exposed through getUrl.
 */
package tv.renvalio.android.data;

import java.io.Serializable;

/**
 * An image the server nests in a record.
 */
public class NestedImage implements Serializable {
	private static final long serialVersionUID = 1L;
	private String url;

	public String getUrl() { return url; }
}
