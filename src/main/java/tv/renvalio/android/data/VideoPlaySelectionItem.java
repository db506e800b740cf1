/*
 * A selectable play entry holding an icon, name, url and video id, with the parse details of a
 * VideoParseJavascript nested under playInfo. Like that class it extends Entity and returns null
 * from both content-value conversions, and its accessors store and return values as given.
 */
package tv.renvalio.android.data;

import android.content.ContentValues;

import java.io.Serializable;

public class VideoPlaySelectionItem extends Entity implements Serializable {
    private static final long serialVersionUID = 1L;
    private String icon;
    private String name;

    /**
     * Held by reference, so the getter returns the same instance that was set and edits made to it
     * show through this item.
     */
    private VideoParseJavascript playInfo;
    private String videoId;
    private String url;

    public String getIcon() {
        return icon;
    }

    public String getName() {
        return name;
    }

    public VideoParseJavascript getPlayInfo() {
        return playInfo;
    }

    public String getUrl() {
        return url;
    }

    public String getVideoId() {
        return videoId;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPlayInfo(VideoParseJavascript playInfo) {
        this.playInfo = playInfo;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setVideoId(String videoId) {
        this.videoId = videoId;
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
