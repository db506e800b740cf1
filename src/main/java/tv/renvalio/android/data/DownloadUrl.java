/*
 * Holds a download URL paired with a video id, as a serializable Entity. Both content-value
 * builders return null, so this type supplies no columns for a database write.
 */
package tv.renvalio.android.data;

import android.content.ContentValues;

import java.io.Serializable;

public class DownloadUrl extends Entity implements Serializable {
    private static final long serialVersionUID = 1L;

    private String url;
    private String videoId;

    public String getUrl() {
        return url;
    }

    public String getVideoId() {
        return videoId;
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
