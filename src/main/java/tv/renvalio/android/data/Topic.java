/*
 * Holds one discussion topic as a serializable value object with getters and setters and no other
 * logic. A topic refers to its author both by ownerId and by an embedded User. It refers to what
 * it is about by relatedObjectId, relatedObjectType and an embedded TopicRelatedObject. Each of
 * these is set on its own, so nothing here keeps the id, type and object in agreement. Media come
 * as arrays of images, links and videos, which are stored and handed back as the same array
 * references.
 */
package tv.renvalio.android.data;

import java.io.Serializable;

public class Topic implements Serializable {
    /**
     * Codes for relatedObjectType; unlike the other constants they are not final, so they are not
     * compile-time constants and cannot be used as switch case labels.
     */
    public static int RELATED_OBJECT_TYPE_CELEBRITY = 3;

    public static int RELATED_OBJECT_TYPE_SERIES = 1;

    public static int RELATED_OBJECT_TYPE_TAG = 2;

    public final static String SCORE_TOPIC_ID = "5301b42fabacaeb2028b4582";

    private static final long serialVersionUID = 1L;

    /**
     * Equals the default of the int field ownerType, so a topic whose owner type was never set
     * reads as user-owned.
     */
    public final static int OWNER_TYPE_USER = 0;

    private String _id;
    private int commentCount;
    private String content;
    private TopicImage[] images;
    /**
     * Boxed Long, so it is null until set, unlike the int counters, which start at 0; unboxing an
     * unset value throws NullPointerException.
     */
    private Long insertedTime;
    private Long lastCommentedTime;
    private TopicLink[] links;
    private User owner;
    private String ownerId;
    private int ownerType;
    private boolean popular;
    private TopicRelatedObject relatedObject;
    private String relatedObjectId;
    /**
     * Its default of 0 matches none of the RELATED_OBJECT_TYPE codes, so a topic with no type set
     * relates to no known kind.
     */
    private int relatedObjectType;
    private boolean selected;
    private boolean sticky;
    private String title;
    private TopicVideo[] videos;
    private int viewedCount;

    private int voteCount;

    public String get_id() {
        return _id;
    }

    public int getCommentCount() {
        return commentCount;
    }

    public String getContent() {
        return content;
    }

    /**
     * Returns the stored array itself, so element changes by the caller are seen by this topic;
     * the result is null when no images were set.
     */
    public TopicImage[] getImages() {
        return images;
    }

    public Long getInsertedTime() {
        return insertedTime;
    }

    public Long getLastCommentedTime() {
        return lastCommentedTime;
    }

    public TopicLink[] getLinks() {
        return links;
    }

    public User getOwner() {
        return owner;
    }

    public String getOwnerId() {
        return ownerId;
    }

    public int getOwnerType() {
        return ownerType;
    }

    public TopicRelatedObject getRelatedObject() {
        return relatedObject;
    }

    public String getRelatedObjectId() {
        return relatedObjectId;
    }

    public int getRelatedObjectType() {
        return relatedObjectType;
    }

    public String getTitle() {
        return title;
    }

    public TopicVideo[] getVideos() {
        return videos;
    }

    public int getViewedCount() {
        return viewedCount;
    }

    public int getVoteCount() {
        return voteCount;
    }

    public boolean isPopular() {
        return popular;
    }

    public boolean isSelected() {
        return selected;
    }

    public boolean isSticky() {
        return sticky;
    }

    public void set_id(String _id) {
        this._id = _id;
    }

    public void setCommentCount(int commentCount) {
        this.commentCount = commentCount;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setImages(TopicImage[] images) {
        this.images = images;
    }

    public void setInsertedTime(Long insertedTime) {
        this.insertedTime = insertedTime;
    }

    public void setLastCommentedTime(Long lastCommentedTime) {
        this.lastCommentedTime = lastCommentedTime;
    }

    public void setLinks(TopicLink[] links) {
        this.links = links;
    }

    public void setOwner(User owner) {
        this.owner = owner;
    }

    public void setOwnerId(String ownerId) {
        this.ownerId = ownerId;
    }

    public void setOwnerType(int ownerType) {
        this.ownerType = ownerType;
    }

    public void setPopular(boolean popular) {
        this.popular = popular;
    }

    public void setRelatedObject(TopicRelatedObject relatedObject) {
        this.relatedObject = relatedObject;
    }

    public void setRelatedObjectId(String relatedObjectId) {
        this.relatedObjectId = relatedObjectId;
    }

    public void setRelatedObjectType(int relatedObjectType) {
        this.relatedObjectType = relatedObjectType;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public void setSticky(boolean sticky) {
        this.sticky = sticky;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setVideos(TopicVideo[] videos) {
        this.videos = videos;
    }

    public void setViewedCount(int viewedCount) {
        this.viewedCount = viewedCount;
    }

    public void setVoteCount(int voteCount) {
        this.voteCount = voteCount;
    }
}
