/*
 * Read-only record of one bottom advert: its image url, title and url, each exposed through a
 * getter.
 */
package tv.renvalio.android.data;

import java.io.Serializable;

/**
 * An app advertised at the bottom of the home tab.
 */
public class HomeBottomAdItem implements Serializable {
	private static final long serialVersionUID = 1L;
	private String imageUrl;
	private String title;
	private String url;

	public String getImageUrl() { return imageUrl; }

	public String getTitle() { return title; }

	public String getUrl() { return url; }
}
