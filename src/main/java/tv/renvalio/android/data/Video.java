/*
 * Holds one video's metadata as an Entity, with type codes for normal, clip and preview videos.
 * Most fields are boxed types that stay null until set, while downloadable starts as false. Both
 * ContentValues conversions return null.
 */
package tv.renvalio.android.data;

import android.content.ContentValues;

public class Video extends Entity {
	/**
	 * Video type codes; nothing in this class reads them.
	 */
	public static final int TYPE_CLIP = 1;
	public static final int TYPE_NORMAL = 0;
	public static final int TYPE_PREVIEW = 2;
	private static final long serialVersionUID = 6L;
	private Float hot;
	private NestedImage image;
	private String intro;
	private String name;
	private Integer number;
	private Long publishedTime;
	private String source;
	private Integer t;
	private Boolean watched;
	/**
	 * Initialised to false, so getDownloadable returns a value even when it was never set, unlike
	 * watched.
	 */
	private Boolean downloadable = false;

	public Boolean getDownloadable() {
		return downloadable;
	}

	public Float getHot() {
		return hot;
	}

	public NestedImage getImage() {
		return image;
	}

	public String getIntro() {
		return intro;
	}

	public String getName() {
		return name;
	}

	public Integer getNumber() {
		return number;
	}

	public Long getPublishedTime() {
		return publishedTime;
	}

	public String getSource() {
		return source;
	}

	public Integer getT() {
		return t;
	}

	/**
	 * Returns the boxed value, which is null until setWatched runs; using that null directly in a
	 * condition throws NullPointerException.
	 */
	public Boolean isWatched() {
		return watched;
	}

	public void setDownloadable(Boolean downloadable) {
		this.downloadable = downloadable;
	}

	public void setHot(Float hot) {
		this.hot = hot;
	}

	public void setImage(NestedImage image) {
		this.image = image;
	}

	public void setIntro(String intro) {
		this.intro = intro;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setNumber(Integer number) {
		this.number = number;
	}

	public void setPublishedTime(Long publishedTime) {
		this.publishedTime = publishedTime;
	}

	public void setSource(String source) {
		this.source = source;
	}

	public void setT(Integer t) {
		this.t = t;
	}

	public void setWatched(Boolean watched) {
		this.watched = watched;
	}

	@Override
	public ContentValues toContentValues() {
		return null;
	}

	@Override
	public ContentValues toUpdateContentValues() {
		return null;
	}
}
