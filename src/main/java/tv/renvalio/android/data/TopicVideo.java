/*
 * Read-only pairing of a video id with its thumbnail, whose getUrl overloads give scaled versions.
 */
package tv.renvalio.android.data;

import java.io.Serializable;

/**
 * A video in a topic, with its thumbnail.
 */
public class TopicVideo implements Serializable {
	private static final long serialVersionUID = 1L;
	private String videoId;
	private TopicImage image;

	public String getVideoId() { return videoId; }

	public TopicImage getImage() { return image; }
}
