/*
 * Holds one tag as a plain data object whose fields are set and read through paired accessors. The
 * only logic is getDisplayedName, which prefers the default title over the name. A tag can carry
 * child tags of its own type in posterityTags, next to separate count fields that nothing here
 * keeps in step with the lists. Both ContentValues conversions inherited from Entity return null,
 * so a Tag yields no values from them.
 */
package tv.renvalio.android.data;

import android.content.ContentValues;
import android.text.TextUtils;

import java.util.List;

public class Tag extends Entity {

	private static final long serialVersionUID = 3L;
	
	/**
	 * Type codes as plain int constants; nothing in this class reads them or checks any field
	 * against them.
	 */
	public static final int TYPE_SERIES_ACTOR = 3;
	public static final int TYPE_SERIES_AREA = 10;
	public static final int TYPE_SERIES_CATEGORY = 4;
	public static final int TYPE_SERIES_CHANNEL = 5;
	public static final int TYPE_SERIES_COMPERE = 6;
	public static final int TYPE_SERIES_DIRECTOR = 7;
	public static final int TYPE_SERIES_BRIEF_COMMENT = 9;
	public static final int TYPE_SERIES_ERA = 8;
	public static final int TYPE_SERIES_GENRE = 11;
	public static final int TYPE_PLACE_C1 = 0;
	public static final int TYPE_PLACE_C2 = 1;
	public static final int TYPE_PLACE_FLAVOR = 2;
	
	private String defaultTitle;
	private Integer t;
	private Integer seriesCount;
	private Integer voteCount;
	private Integer topicCount;
	private NestedImage image;
	private String imageUrl;
	private String intro;
	private String name;
	private List<SeriesTag> seriesTags;
	private List<String> seriesNames;
	/**
	 * Stored independently of posterityTags, so setting one never updates the other.
	 */
	private Integer posterityTagCount;
	private List<Tag> posterityTags;
	/**
	 * Plain boolean, so a new Tag reads as false until setImperfect is called.
	 */
	private boolean imperfect;
	private User creator;
	
	public User getCreator() {
		return creator;
	}

	public void setCreator(User creator) {
		this.creator = creator;
	}

	public String getDefaultTitle() {
		return defaultTitle;
	}
	
	/**
	 * Returns defaultTitle when it is neither null nor empty, else the name, which may itself be
	 * null; e.g. defaultTitle "" with name "Drama" gives "Drama".
	 */
	public String getDisplayedName() {
		if (!TextUtils.isEmpty(getDefaultTitle())) {
			return getDefaultTitle();
		} else {
			return getName();
		}
	}

	public NestedImage getImage() {
		return image;
	}

	public String getImageUrl() {
		return imageUrl;
	}

	public String getIntro() {
		return intro;
	}

	public String getName() {
		return name;
	}

	public Integer getPosterityTagCount() {
		return posterityTagCount;
	}

	public List<Tag> getPosterityTags() {
		return posterityTags;
	}

	public Integer getSeriesCount() {
		return seriesCount;
	}
	
	public List<String> getSeriesNames() {
		return seriesNames;
	}

	public List<SeriesTag> getSeriesTags() {
		return seriesTags;
	}

	public Integer getT() {
		return t;
	}

	public Integer getVoteCount() {
		return voteCount;
	}

	public boolean isImperfect() {
		return imperfect;
	}

	public void setDefaultTitle(String defaultTitle) {
		this.defaultTitle = defaultTitle;
	}

	public void setImage(NestedImage image) {
		this.image = image;
	}

	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}

	public void setImperfect(boolean imperfect) {
		this.imperfect = imperfect;
	}

	public void setIntro(String intro) {
		this.intro = intro;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setPosterityTagCount(Integer posterityTagCount) {
		this.posterityTagCount = posterityTagCount;
	}

	public void setPosterityTags(List<Tag> posterityTags) {
		this.posterityTags = posterityTags;
	}

	public void setSeriesCount(Integer seriesCount) {
		this.seriesCount = seriesCount;
	}

	public void setSeriesNames(List<String> seriesNames) {
		this.seriesNames = seriesNames;
	}

	public void setSeriesTags(List<SeriesTag> seriesTags) {
		this.seriesTags = seriesTags;
	}

	public void setT(Integer t) {
		this.t = t;
	}

	public void setVoteCount(Integer voteCount) {
		this.voteCount = voteCount;
	}

	/**
	 * Returns null instead of building values, so a caller must check for null before using the
	 * result.
	 */
	@Override
	public ContentValues toContentValues() {
		return null;
	}

	@Override
	public ContentValues toUpdateContentValues() {
		return null;
	}

	public Integer getTopicCount() {
		return topicCount;
	}

	public void setTopicCount(Integer topicCount) {
		this.topicCount = topicCount;
	}

}
