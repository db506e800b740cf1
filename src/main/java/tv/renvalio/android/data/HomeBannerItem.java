/*
 * Read-only record of one home banner: the tab it belongs to, its title, its image url and its
 * url, each with a getter.
 */
package tv.renvalio.android.data;

import java.io.Serializable;

/**
 * A banner of the home tab; tab names the screen it belongs to.
 */
public class HomeBannerItem implements Serializable {
	private static final long serialVersionUID = 1L;
	private String tab;
	private String title;
	private String imageUrl;
	private String url;

	public String getTab() { return tab; }

	public String getTitle() { return title; }

	public String getImageUrl() { return imageUrl; }

	public String getUrl() { return url; }
}
