/*
 * A Serializable record of playback progress for one page URL, holding a section, title, duration,
 * float position and two timestamps. Identity rests on videoPageUrl alone: equals and hashCode
 * ignore every other field, so two records for the same URL count as duplicates in a set or as the
 * same map key even when their progress differs. The URL is given at construction but also has a
 * setter, and changing it while the record sits in a hash collection leaves it filed under the old
 * hash.
 */
package tv.renvalio.android.data;

import java.io.Serializable;

public class VideoPlayRecord implements Serializable {
    private static final long serialVersionUID = 6L;
    private String videoPageUrl;
    private int section;
    private String title;
    private Long duration;
    private float position;
    private Long playedTime;
    private Long lastPlayedTime;

    public VideoPlayRecord(String videoPageUrl) {
        this.videoPageUrl = videoPageUrl;
    }

    @Override
    public boolean equals(Object object) {
        // Equal only when the other record's URL is non-null and equal to this one's, so two
        // distinct records that both hold a null URL are unequal, while a record with a null URL
        // still equals itself through the identity check.
        boolean result = true;
        if (this != object) {
            if (!(object instanceof VideoPlayRecord)) {
                result = false;
            } else {
                VideoPlayRecord record = (VideoPlayRecord)object;
                if (record.videoPageUrl == null || !record.videoPageUrl.equals(videoPageUrl)) {
                    result = false;
                }
            }
        }
        return result;
    }

    /** From videoPageUrl alone, as equals. */
    @Override
    public int hashCode() {
        return videoPageUrl == null ? 0 : videoPageUrl.hashCode();
    }

    public Long getDuration() {
        return duration;
    }

    public Long getLastPlayedTime() {
        return lastPlayedTime;
    }

    public Long getPlayedTime() {
        return playedTime;
    }

    public float getPosition() {
        return position;
    }

    public int getSection() {
        return section;
    }

    public String getTitle() {
        return title;
    }

    public String getVideoPageUrl() {
        return videoPageUrl;
    }

    public void setDuration(Long duration) {
        this.duration = duration;
    }

    public void setLastPlayedTime(Long lastPlayedTime) {
        this.lastPlayedTime = lastPlayedTime;
    }

    public void setPlayedTime(Long playedTime) {
        this.playedTime = playedTime;
    }

    public void setPosition(float position) {
        this.position = position;
    }

    public void setSection(int section) {
        this.section = section;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setVideoPageUrl(String videoPageUrl) {
        this.videoPageUrl = videoPageUrl;
    }
}
