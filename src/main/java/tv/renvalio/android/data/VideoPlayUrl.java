/*
 * One playable section of a video: its url, title, section and number indices, and length in
 * seconds. Only the url has a setter, so it can be replaced after the record is built.
 */
package tv.renvalio.android.data;

import java.io.Serializable;

/**
 * The stream of one section of a video; seconds is the section's length.
 */
public class VideoPlayUrl implements Serializable {
	private static final long serialVersionUID = 1L;
	private String url;
	private String title;
	private int section;
	private int number;
	private int seconds;

	public String getUrl() { return url; }

	public void setUrl(String url) { this.url = url; }

	public String getTitle() { return title; }

	public int getSection() { return section; }

	public int getNumber() { return number; }

	public int getSeconds() { return seconds; }
}
