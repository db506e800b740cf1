/*
 * Abstract base for a series page. It holds the series, listener and activity for subclasses. It
 * declares what each page type must supply: a tracking prefix, page type, meta and head items,
 * follow-button backgrounds, download and destroy handling. Only onApiCallFinished has a default,
 * which does nothing.
 */
package tv.renvalio.android.ocher.view.seriesview;

import android.app.Activity;

import java.util.List;

import tv.renvalio.android.data.Series;
import tv.renvalio.peterson.api.ApiCallResponse;

public abstract class SeriesView {
    protected Series series;
    protected SeriesViewListener listener;
    protected Activity activity;

    public SeriesView(final Activity activity, final Series series, final SeriesViewListener listener) {
	this.series = series;
	this.listener = listener;
	this.activity = activity;
    }

    abstract public String getGAPrefix();
    public void onApiCallFinished(ApiCallResponse<?> resp) {}
    abstract public void onDestroy();
    abstract public int getPageType();
    abstract public SeriesViewItem getMetaItem();
    abstract public List<SeriesViewItem> getHeadItems();
    abstract public int getUnFollowButtonBackgroundResource();
    abstract public int getFollowButtonBackgroundResource();
    abstract public void onDownload();

}
