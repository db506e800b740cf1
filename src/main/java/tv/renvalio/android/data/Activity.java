/*
 * Holds one activity record as plain private fields: counters, text content, an image, identifier
 * strings, a posted time, a latest watched video and a long id, all read and written through
 * getters and setters. Named int type codes are grouped into user and device variants of watch,
 * unwatch, follow, unfollow, tag vote, tag unvote and auto follow. The subclasses below each pair
 * a Device or User owner with a Series, SeriesTag or Video, and AutoShare adds a flag. Neither
 * ContentValues method builds any values.
 */
package tv.renvalio.android.data;

import android.content.ContentValues;

public class Activity extends Entity {

	private static final long serialVersionUID = 1L;
	
	/**
	 * Type codes for user-owned actions; nothing in this class reads these codes or sets t from
	 * them.
	 */
	public static final int TYPE_USER_VIDEO_WATCH = 110000;
	public static final int TYPE_USER_VIDEO_UNWATCH = 110002;
	
	public static final int TYPE_USER_SERIES_FOLLOW = 110100;
	public static final int TYPE_USER_SERIES_UNFOLLOW = 110200;
	public static final int TYPE_USER_SERIES_TAG_VOTE = 110010;
	public static final int TYPE_USER_SERIES_TAG_UNVOTE = 110020;
	public static final int TYPE_USER_SERIES_AUTO_FOLLOW = 110500;
	
	/**
	 * Device-owned counterparts of the user codes; all fourteen codes in this class have distinct
	 * values.
	 */
	public static final int TYPE_DEVICE_VIDEO_WATCH = 110001;
	public static final int TYPE_DEVICE_VIDEO_UNWATCH = 110003;
	
	public static final int TYPE_DEVICE_SERIES_FOLLOW = 110300;
	public static final int TYPE_DEVICE_SERIES_UNFOLLOW = 110400;
	public static final int TYPE_DEVICE_SERIES_TAG_VOTE = 110030;
	public static final int TYPE_DEVICE_SERIES_TAG_UNVOTE = 110040;
	public static final int TYPE_DEVICE_SERIES_AUTO_FOLLOW = 110600;

	private int commentCount;
	private String content;
	private NestedImage image;

	private String oid;
	private int postedTime;
	private String rid;
	private String ruid;
	private int t;
	private String uid;
	private String ukey;
	private int voteCount;
	private int voteForCoverCount;
	private Video watchedLatestVideo;
	/**
	 * A long, unlike the other numeric fields here, which are all int.
	 */
	private long weiboMid;

	/**
	 * Returns null, as the update variant below also does, so a caller gets no column values for
	 * an activity from this class.
	 */
	@Override
	public ContentValues toContentValues() { return null; }

	@Override
	public ContentValues toUpdateContentValues() { return null; }

	public int getCommentCount() {
		return commentCount;
	}

	public String getContent() {
		return content;
	}

	public NestedImage getImage() {
		return image;
	}

	public String getOid() {
		return oid;
	}

	public int getPostedTime() {
		return postedTime;
	}

	public String getRid() {
		return rid;
	}

	public String getRuid() {
		return ruid;
	}

	public int getT() {
		return t;
	}

	public String getUid() {
		return uid;
	}

	public String getUkey() {
		return ukey;
	}

	public int getVoteCount() {
		return voteCount;
	}

	public int getVoteForCoverCount() {
		return voteForCoverCount;
	}

	public Video getWatchedLatestVideo() {
		return watchedLatestVideo;
	}

	public long getWeiboMid() {
		return weiboMid;
	}

	public void setCommentCount(int commentCount) {
		this.commentCount = commentCount;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public void setImage(NestedImage image) {
		this.image = image;
	}

	public void setOid(String oid) {
		this.oid = oid;
	}

	public void setPostedTime(int postedTime) {
		this.postedTime = postedTime;
	}


	public void setRid(String rid) {
		this.rid = rid;
	}


	public void setRuid(String ruid) {
		this.ruid = ruid;
	}


	public void setT(int t) {
		this.t = t;
	}


	public void setUid(String uid) {
		this.uid = uid;
	}


	public void setUkey(String ukey) {
		this.ukey = ukey;
	}


	public void setVoteCount(int voteCount) {
		this.voteCount = voteCount;
	}


	public void setVoteForCoverCount(int voteForCoverCount) {
		this.voteForCoverCount = voteForCoverCount;
	}


	public void setWatchedLatestVideo(Video watchedLatestVideo) {
		this.watchedLatestVideo = watchedLatestVideo;
	}


	public void setWeiboMid(long weiboMid) {
		this.weiboMid = weiboMid;
	}
}
