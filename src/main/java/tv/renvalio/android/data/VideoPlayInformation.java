/*
 * A Serializable holder pairing a video id and an int number with a list of VideoPlayUrl entries;
 * the accessors check nothing, and the list reference is stored and returned as it is.
 */
package tv.renvalio.android.data;

import java.io.Serializable;
import java.util.List;

public class VideoPlayInformation implements Serializable {
    private static final long serialVersionUID = 1L;
    private String videoId;
    private int number;
    private List<VideoPlayUrl> playUrls;

    public int getNumber() {
        return number;
    }

    public List<VideoPlayUrl> getPlayUrls() {
        return playUrls;
    }

    public String getVideoId() {
        return videoId;
    }

    public void setNumber(int number) {
        this.number = number;
    }

    public void setPlayUrls(List<VideoPlayUrl> playUrls) {
        this.playUrls = playUrls;
    }

    public void setVideoId(String videoId) {
        this.videoId = videoId;
    }
}
