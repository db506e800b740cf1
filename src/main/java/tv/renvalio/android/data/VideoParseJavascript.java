/*
 * A plain data holder extending Entity for a video's parse details: the page URL and id, a video
 * URL, the list of Quality choices with an optional default, a section count, two script strings
 * and a direct-parse URL. Each field is written and read through plain accessors that check
 * nothing, so any reference may be null until set. Both content-value conversions return null, so
 * this type produces no values for a ContentValues write.
 */
package tv.renvalio.android.data;

import android.content.ContentValues;

import java.util.List;

public class VideoParseJavascript extends Entity {
    private static final long serialVersionUID = 1L;
    /**
     * An int, so it reads 0 until setSectionCount is called.
     */
    private int sectionCount;
    private String videoPageUrl;
    private String videoId;
    private String videoUrl;
    /**
     * The setter stores the caller's list reference and the getter hands back that same list, so a
     * change made through either side is seen by both.
     */
    private List<Quality> qualities;
    /**
     * Boxed, so null means no default quality was given, which an int field could not express
     * because it would read 0.
     */
    private Integer defaultQuality;
    private String script;
    private String directParseScript;
    private String directParseUrl;

    public Integer getDefaultQuality() {
        return defaultQuality;
    }

    public String getDirectParseScript() {
        return directParseScript;
    }

    public String getDirectParseUrl() {
        return directParseUrl;
    }

    public List<Quality> getQualities() {
        return qualities;
    }

    public String getScript() {
        return script;
    }

    public int getSectionCount() {
        return sectionCount;
    }

    public String getVideoId() {
        return videoId;
    }

    public String getVideoPageUrl() {
        return videoPageUrl;
    }

    public String getVideoUrl() {
        return videoUrl;
    }

    public void setDefaultQuality(Integer defaultQuality) {
        this.defaultQuality = defaultQuality;
    }

    public void setDirectParseScript(String directParseScript) {
        this.directParseScript = directParseScript;
    }

    public void setDirectParseUrl(String directParseUrl) {
        this.directParseUrl = directParseUrl;
    }

    public void setQualities(List<Quality> qualities) {
        this.qualities = qualities;
    }

    public void setScript(String script) {
        this.script = script;
    }

    public void setSectionCount(int sectionCount) {
        this.sectionCount = sectionCount;
    }

    public void setVideoId(String videoId) {
        this.videoId = videoId;
    }

    public void setVideoPageUrl(String videoPageUrl) {
        this.videoPageUrl = videoPageUrl;
    }

    public void setVideoUrl(String videoUrl) {
        this.videoUrl = videoUrl;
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
