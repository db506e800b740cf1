package tv.renvalio.android.data;

import android.content.ContentValues;

import java.util.List;

/**
 * Named group of series items.
 */
public class SeriesAlbum extends Entity {
    private static final long serialVersionUID = 1L;

    private String name;
    private List<SeriesItem> seriesItems;

    public String getName() {
        return name;
    }

    public List<SeriesItem> getSeriesItems() {
        return seriesItems;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setSeriesItems(List<SeriesItem> seriesItems) {
        this.seriesItems = seriesItems;
    }

    @Override
    public ContentValues toContentValues() {
        // Always null; albums are not written as provider rows.
        return null;
    }

    @Override
    public ContentValues toUpdateContentValues() {
        return null;
    }
}
