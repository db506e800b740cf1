/*
 * Describes one notification: title, content, image and app URLs, owner id, insert time and a read
 * flag. It is a serializable Entity, but both content-value builders return null, so it is not
 * written through the provider like Setting. The Jackson annotations pin the JSON name of the read
 * flag.
 */
package tv.renvalio.android.data;

import android.content.ContentValues;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

public class Notification extends Entity implements Serializable {
    private static final long serialVersionUID = 1L;

    private String appUrl;
    private String content;
    private String imageUrl;
    /**
     * A primitive int, so it reads 0 when never set.
     */
    private int insertedTime;
    private String ownerId;
    private boolean isRead;
    private String title;

    public String getAppUrl() {
        return appUrl;
    }

    public String getContent() {
        return content;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public int getInsertedTime() {
        return insertedTime;
    }

    public String getOwnerId() {
        return ownerId;
    }

    public String getTitle() {
        return title;
    }

    /**
     * Without this, Jackson would derive the property name "read" from isRead(); the annotation
     * keeps "isRead" in JSON.
     */
    @JsonProperty("isRead")
    public boolean isRead() {
        return isRead;
    }

    public void setAppUrl(String appUrl) {
        this.appUrl = appUrl;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public void setInsertedTime(int insertedTime) {
        this.insertedTime = insertedTime;
    }

    public void setOwnerId(String ownerId) {
        this.ownerId = ownerId;
    }

    /**
     * Matches the getter's name, so a value read as "isRead" maps back to this setter.
     */
    @JsonProperty("isRead")
    public void setRead(boolean isRead) {
        this.isRead = isRead;
    }

    public void setTitle(String title) {
        this.title = title;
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
