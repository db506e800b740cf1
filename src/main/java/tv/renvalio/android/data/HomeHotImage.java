/*
 * Serializable holder of two cover image strings, one for movies and one for TV plays. The
 * accessor names keep the fields' underscores exactly.
 */
package tv.renvalio.android.data;

import java.io.Serializable;

public class HomeHotImage implements Serializable {
    private static final long serialVersionUID = 1L;

    private String movie_cover_image;
    private String tvplay_cover_image;

    public String getMovie_cover_image() {
        return movie_cover_image;
    }

    public String getTvplay_cover_image() {
        return tvplay_cover_image;
    }

    public void setMovie_cover_image(String movie_cover_image) {
        this.movie_cover_image = movie_cover_image;
    }

    public void setTvplay_cover_image(String tvplay_cover_image) {
        this.tvplay_cover_image = tvplay_cover_image;
    }

}
