/*
 * Read-only record of one link in a topic: its url and its title.
 */
package tv.renvalio.android.data;

import java.io.Serializable;

/**
 * A link in a topic.
 */
public class TopicLink implements Serializable {
	private static final long serialVersionUID = 1L;
	private String url;
	private String title;

	public String getUrl() { return url; }

	public String getTitle() { return title; }
}
