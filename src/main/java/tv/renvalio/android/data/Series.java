/*
 * Models a series with its metadata, follow state, tags and videos, as a serializable Entity whose
 * content-value builders both return null. Besides plain accessors, it builds sized image URLs by
 * appending an imageView2 query to the image's URL. It also filters its tag and video lists by
 * type codes. Several counts and flags are boxed types, so null can mean "not provided" as
 * distinct from zero or false.
 */
package tv.renvalio.android.data;

import android.content.ContentValues;
import android.text.TextUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class Series extends Entity implements Serializable {
    private static final long serialVersionUID = 6L;

    private List<String> alias;
    private Board board;
    private Activity followActivity;
    private Integer followCount;
    private Boolean followed;
    private String hint;
    private NestedImage image;
    private String intro;
    private Video latestVideo;
    private String name;
    /**
     * Primitive, so it reads false when never set, while followed and updatingEnded can be null.
     */
    private boolean paymentNeeded;
    private Long releasedTime;
    private Float score;
    private SeriesAlbum seriesAlbum;
    private List<SeriesTag> seriesTags;
    private List<Tag> tags;
    private Integer topicCount;
    private Integer totalEpisodeCount;
    private Boolean updatingEnded;
    private List<String> videoSourceOrder;
    private List<Video> videos;

    public List<String> getAlias() {
        return alias;
    }

    public Board getBoard() {
        return board;
    }

    public Activity getFollowActivity() {
        return followActivity;
    }

    public Integer getFollowCount() {
        return followCount;
    }

    public String getHint() {
        return hint;
    }

    public NestedImage getImage() {
        return image;
    }

    /**
     * Clips by default; see the three-argument overload.
     */
    public String getImageUrl(int width, int height) {
        return getImageUrl(width, height, true);
    }

    /**
     * Returns null when there is no image or its URL is empty. The mode digit is 1 when clipping
     * and 2 otherwise. For example, URL "u" with width 200, height 300 and clip false gives
     * "u?imageView2/2/w/200/h/300".
     */
    public String getImageUrl(int width, int height, boolean clip) {
        return getImage() != null && !TextUtils.isEmpty(getImage().getUrl()) ?
                getImage().getUrl() + "?imageView2/" + (clip ? "1" : "2") + "/w/"
                        + width + "/h/" + height : null;
    }

    public String getIntro() {
        return intro;
    }

    public Video getLatestVideo() {
        return latestVideo;
    }

    public String getName() {
        return name;
    }

    public Long getReleasedTime() {
        return releasedTime;
    }

    public Float getScore() {
        return score;
    }

    public SeriesAlbum getSeriesAlbum() {
        return seriesAlbum;
    }

    public List<SeriesTag> getSeriesTags() {
        return seriesTags;
    }

    public List<Tag> getTags() {
        return tags;
    }

    /**
     * Returns null when tags is unset and an empty list when none match. The result keeps the
     * order of tags, and the break adds each tag at most once, even if types repeats a code. A
     * match means tag.getT() equals the boxed type. For example, types {1, 3} over tags with t 1,
     * 2, 3 yields the first and third tags.
     */
    public List<Tag> getTagsOfType(int[] types) {
        if (tags == null) return null;

        List<Tag> ret = new ArrayList<Tag>();
        for (Tag tag : tags) {
            for (Integer type : types) {
                if (tag.getT().equals(type)) {
                    ret.add(tag);
                    break;
                }
            }
        }
        return ret;
    }

    public List<Tag> getTagsOfType(Integer t) {
        // Unboxes t and wraps it in a one-element array for the array overload.
        return getTagsOfType(new int[]{t.intValue()});
    }

    public Integer getTopicCount() {
        return topicCount;
    }

    public Integer getTotalEpisodeCount() {
        return totalEpisodeCount;
    }

    public List<Video> getVideos() {
        return videos;
    }

    public List<Video> getVideosOfType(int t) {
        return getVideosOfType(new int[]{t});
    }

    /**
     * Same filtering as getTagsOfType: null when videos is unset, otherwise the videos whose
     * getT() equals any listed type, each once and in list order.
     */
    public List<Video> getVideosOfType(int[] types) {
        if (videos == null) return null;

        List<Video> ret = new ArrayList<Video>();
        for (Video video : videos) {
            for (Integer type : types) {
                if (video.getT().equals(type)) {
                    ret.add(video);
                    break;
                }
            }
        }
        return ret;
    }

    public List<String> getVideoSourceOrder() {
        return videoSourceOrder;
    }

    /**
     * Boxed, so callers must handle null as well as true and false.
     */
    public Boolean isFollowed() {
        return followed;
    }

    public boolean isPaymentNeeded() {
        return paymentNeeded;
    }

    public Boolean isUpdatingEnded() {
        return updatingEnded;
    }

    public void setAlias(List<String> alias) {
        this.alias = alias;
    }

    public void setBoard(Board board) {
        this.board = board;
    }

    public void setFollowActivity(Activity followActivity) {
        this.followActivity = followActivity;
    }

    public void setFollowCount(Integer followCount) {
        this.followCount = followCount;
    }

    /**
     * Stores into followed, the field read by isFollowed.
     */
    public void setFollowed(Boolean isFollowed) {
        this.followed = isFollowed;
    }

    public void setHint(String hint) {
        this.hint = hint;
    }

    public void setImage(NestedImage image) {
        this.image = image;
    }

    public void setIntro(String intro) {
        this.intro = intro;
    }

    public void setLatestVideo(Video latestVideo) {
        this.latestVideo = latestVideo;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPaymentNeeded(boolean paymentNeeded) {
        this.paymentNeeded = paymentNeeded;
    }

    public void setReleasedTime(Long releasedTime) {
        this.releasedTime = releasedTime;
    }

    public void setScore(Float score) {
        this.score = score;
    }

    public void setSeriesAlbum(SeriesAlbum seriesAlbum) {
        this.seriesAlbum = seriesAlbum;
    }

    public void setSeriesTags(List<SeriesTag> seriesTags) {
        this.seriesTags = seriesTags;
    }

    public void setTags(List<Tag> tags) {
        this.tags = tags;
    }

    public void setTopicCount(Integer topicCount) {
        this.topicCount = topicCount;
    }

    public void setTotalEpisodeCount(Integer totalEpisodeCount) {
        this.totalEpisodeCount = totalEpisodeCount;
    }

    public void setUpdatingEnded(Boolean updatingEnded) {
        this.updatingEnded = updatingEnded;
    }

    public void setVideos(List<Video> videos) {
        this.videos = videos;
    }

    public void setVideoSourceOrder(List<String> videoSourceOrder) {
        this.videoSourceOrder = videoSourceOrder;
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
