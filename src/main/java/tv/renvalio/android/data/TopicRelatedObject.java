/*
 * Describes the object that a Topic points to through relatedObject, as a serializable bean with
 * getters and setters only. Pictures can come in three forms: a NestedImage image, a smaller
 * NestedImage and a SeriesImgs img, each stored independently. Numeric and flag fields are
 * primitives, so any value absent when the object is built reads as 0 or false rather than null.
 */
package tv.renvalio.android.data;

import java.io.Serializable;

public class TopicRelatedObject implements Serializable {
    private static final long serialVersionUID = 1L;
    /**
     * Alternative names as an array; the getter returns the same array reference, or null if none
     * was set.
     */
    private String[] alias;
    private int followCount;
    /**
     * Follow state and followCount are independent fields; changing followed does not adjust the
     * count.
     */
    private boolean followed;
    private String hint;
    private NestedImage image;
    private SeriesImgs img;
    private int imageCount;
    private String intro;
    /**
     * Held as an int rather than the Long that Topic uses for times, so it can only hold values up
     * to Integer.MAX_VALUE, 2147483647.
     */
    private int latestVideoPublishedTime;
    private String name;
    /**
     * Whole-number score; nothing in this class limits its range.
     */
    private int score;
    private boolean paymentNeeded;
    private boolean updatingEnded;
    private int topicCount;
    private int totalEpisodeCount;
    /**
     * Plain int code, and this class defines no constants to interpret it.
     */
    private int videoQuality;
    /**
     * Separate from image; setting one leaves the other unchanged.
     */
    private NestedImage smallImage;

    public String[] getAlias() {
        return alias;
    }

    public void setAlias(String[] alias) {
        this.alias = alias;
    }

    public boolean isFollowed() {
        return followed;
    }

    public void setFollowed(boolean followed) {
        this.followed = followed;
    }

    public int getFollowCount() {
        return followCount;
    }

    public void setFollowCount(int followCount) {
        this.followCount = followCount;
    }

    public String getHint() {
        return hint;
    }

    public void setHint(String hint) {
        this.hint = hint;
    }

    public SeriesImgs getImg() {
        return img;
    }

    public void setImg(SeriesImgs img) {
        this.img = img;
    }

    public int getImageCount() {
        return imageCount;
    }

    public void setImageCount(int imageCount) {
        this.imageCount = imageCount;
    }

    public String getIntro() {
        return intro;
    }

    public void setIntro(String intro) {
        this.intro = intro;
    }

    public int getLatestVideoPublishedTime() {
        return latestVideoPublishedTime;
    }

    public void setLatestVideoPublishedTime(int latestVideoPublishedTime) {
        this.latestVideoPublishedTime = latestVideoPublishedTime;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getScore() {
        return score;
    }

    public void setScore(int score) {
        this.score = score;
    }

    public int getTopicCount() {
        return topicCount;
    }

    public void setTopicCount(int topicCount) {
        this.topicCount = topicCount;
    }

    public int getTotalEpisodeCount() {
        return totalEpisodeCount;
    }

    public void setTotalEpisodeCount(int totalEpisodeCount) {
        this.totalEpisodeCount = totalEpisodeCount;
    }

    public int getVideoQuality() {
        return videoQuality;
    }

    public void setVideoQuality(int videoQuality) {
        this.videoQuality = videoQuality;
    }

	public boolean isPaymentNeeded() {
		return paymentNeeded;
	}

	public void setPaymentNeeded(boolean paymentNeeded) {
		this.paymentNeeded = paymentNeeded;
	}

	public boolean isUpdatingEnded() {
		return updatingEnded;
	}

	public void setUpdatingEnded(boolean updatingEnded) {
		this.updatingEnded = updatingEnded;
	}
	
	public NestedImage getSmallImage() {
		return smallImage;
	}

	public void setSmallImage(NestedImage smallImage) {
		this.smallImage = smallImage;
	}

	public NestedImage getImage() {
		return image;
	}

	public void setImage(NestedImage image) {
		this.image = image;
	}
}
