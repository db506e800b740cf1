/*
 * Contract for one block of a series page: it builds its View and receives events, API results and
 * destroy.
 */
package tv.renvalio.android.ocher.view.seriesview;

import android.view.View;

import tv.renvalio.peterson.api.ApiCallResponse;

public interface SeriesViewItem {

	public void onEvent(SeriesViewItemEvent event);

	public void onApiCallFinished(ApiCallResponse<?> resp);

	public View getView();

	public void onDestroy();
}
