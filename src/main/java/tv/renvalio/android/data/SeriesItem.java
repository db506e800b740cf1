package tv.renvalio.android.data;

import android.content.ContentValues;

/**
 * Name paired with the id of a series.
 */
public class SeriesItem extends Entity {
    private static final long serialVersionUID = 1L;

    private String name;
    private String seriesId;

    public String getName() {
        return name;
    }

    public String getSeriesId() {
        return seriesId;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setSeriesId(String seriesId) {
        this.seriesId = seriesId;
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
