/*
 * An image record with its pixel size, whose getUrl overloads also build scaled variants of the
 * url.
 */
package tv.renvalio.android.data;

import java.io.Serializable;

/**
 * An image in a topic or comment, with its size in pixels.
 */
public class TopicImage implements Serializable {
	private static final long serialVersionUID = 1L;
	private String url;
	private int width;
	private int height;

	public String getUrl() { return url; }

	public int getWidth() { return width; }

	public int getHeight() { return height; }

	public String getUrl(int width, int height) { return getUrl(width, height, true); }

	/**
	 * The url of the image scaled to width x height, clipped to it or fitted in it, as in
	 * Series.getImageUrl.
	 */
	public String getUrl(int width, int height, boolean clip) {
		return url + "?imageView2/" + (clip ? "1" : "2") + "/w/" + width + "/h/" + height;
	}
}
