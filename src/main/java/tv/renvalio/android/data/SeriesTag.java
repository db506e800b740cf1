package tv.renvalio.android.data;

import android.content.ContentValues;

/**
 * Links a series to a tag, keeping both the ids and the objects. voteCount and voted default to 0
 * and false.
 */
public class SeriesTag extends Entity {
    private static final long serialVersionUID = 1L;

    private Series series;
    private String seriesId;
    private int t;
    private Tag tag;
    private String tagId;
    private int voteCount;
    private boolean voted;

    public Series getSeries() {
        return series;
    }

    public String getSeriesId() {
        return seriesId;
    }

    public int getT() {
        return t;
    }

    public Tag getTag() {
        return tag;
    }

    public String getTagId() {
        return tagId;
    }

    public int getVoteCount() {
        return voteCount;
    }

    public boolean isVoted() {
        return voted;
    }

    public void setSeries(Series series) {
        this.series = series;
    }

    public void setSeriesId(String seriesId) {
        this.seriesId = seriesId;
    }

    public void setT(int t) {
        this.t = t;
    }

    public void setTag(Tag tag) {
        this.tag = tag;
    }

    public void setTagId(String tagId) {
        this.tagId = tagId;
    }

    public void setVoteCount(int voteCount) {
        this.voteCount = voteCount;
    }

    public void setVoted(boolean isVoted) {
        this.voted = isVoted;
    }

    @Override
    public ContentValues toContentValues() {
        // Always null; this entity has no row form.
        return null;
    }

    @Override
    public ContentValues toUpdateContentValues() {
        return null;
    }
}
