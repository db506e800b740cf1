/*
 * Carries a board's name, image, hot topic names and topic and comment counts as plain fields; it
 * builds no ContentValues, returning null from both methods.
 */
package tv.renvalio.android.data;

import android.content.ContentValues;

import java.io.Serializable;

public class Board extends Entity implements Serializable {
	private static final long serialVersionUID = 1L;
	private String[] hotTopicNames;
	private BoardImage image;
	private String name;
	private int topicCommentCount;
	private int topicCount;
	
	@Override public ContentValues toContentValues() { return null; }
	@Override public ContentValues toUpdateContentValues() { return null; }

	/**
	 * Returns the stored array itself, so changes a caller makes to its elements show up in this
	 * board.
	 */
	public String[] getHotTopicNames() { return hotTopicNames; }

	public BoardImage getImage() { return image; }

	public String getName() { return name; }

	public int getTopicCommentCount() { return topicCommentCount; }

	public int getTopicCount() { return topicCount; }

	public void setHotTopicNames(String[] hotTopicNames) { this.hotTopicNames = hotTopicNames; }

	public void setImage(BoardImage image) { this.image = image; }

	public void setName(String name) { this.name = name; }

	public void setTopicCommentCount(int topicCommentCount) { this.topicCommentCount = topicCommentCount; }

	public void setTopicCount(int topicCount) { this.topicCount = topicCount; }
}
