/*
 * Models one comment or topic post: text, title, images, videos, owner, timestamps and flags, plus
 * links to a related comment and a related object, each held both as an object and as an id.
 * commentList nests child Comment objects, so serializing a comment also serializes its children.
 */
package tv.renvalio.android.data;

import java.io.Serializable;

public class Comment implements Serializable {

	/**
	 * The only owner type code declared here; since ownerType defaults to 0, a new Comment reports
	 * OWNER_TYPE_USER until setOwnerType is called.
	 */
	public static final int OWNER_TYPE_USER = 0;
	
	private static final long serialVersionUID = 1L;

	private String _id;

	private int commentCount;
	private Comment[] commentList;
	private String content;
	private TopicImage[] images;
	/**
	 * Boxed Long, so an unset time stays null rather than 0; callers that unbox it must check for
	 * null first.
	 */
	private Long insertedTime;
	private Long lastCommentedTime;
	private User owner;
	private String ownerId;
	private int ownerType;
	/**
	 * Object and id are separate fields, as with relatedObject and relatedObjectId; setting one
	 * leaves the other unchanged, so both must be set to stay consistent.
	 */
	private Comment relatedComment;
	private String relatedCommentId;
	private TopicRelatedObject relatedObject;
	private String relatedObjectId;
	/**
	 * Defaults to 0; no codes for it are declared in this class.
	 */
	private int relatedObjectType;
	/**
	 * Defaults to false, as sticky does, until its setter is called.
	 */
	private boolean selected;;
	private int source;
	private boolean sticky;
	private String title;
	private TopicVideo[] videos;

	public String get_id() {
		return _id;
	}

	public int getCommentCount() {
		return commentCount;
	}

	/**
	 * Returns the array itself, not a copy, so edits to its elements change this comment's list.
	 */
	public Comment[] getCommentList() {
		return commentList;
	}

	public String getContent() {
		return content;
	}

	public TopicImage[] getImages() {
		return images;
	}

	public Long getInsertedTime() {
		return insertedTime;
	}

	public Long getLastCommentedTime() {
		return lastCommentedTime;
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

	public Comment getRelatedComment() {
		return relatedComment;
	}

	public String getRelatedCommentId() {
		return relatedCommentId;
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

	public int getSource() {
		return source;
	}

	public String getTitle() {
		return title;
	}

	public TopicVideo[] getVideos() {
		return videos;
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

	public void setCommentList(Comment[] commentList) {
		this.commentList = commentList;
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

	public void setOwner(User owner) {
		this.owner = owner;
	}

	public void setOwnerId(String ownerId) {
		this.ownerId = ownerId;
	}

	public void setOwnerType(int ownerType) {
		this.ownerType = ownerType;
	}

	public void setRelatedComment(Comment relatedComment) {
		this.relatedComment = relatedComment;
	}

	public void setRelatedCommentId(String relatedCommentId) {
		this.relatedCommentId = relatedCommentId;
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

	public void setSource(int source) {
		this.source = source;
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

}
