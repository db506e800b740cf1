/*
 * Loads one series as a Series object, with optional control over the series tags embedded in it
 * and over the preview video. The id fills the path template. call adds seriesTags_t,
 * seriesTags_limit and includePreviewVideo only when the matching setter has given a value other
 * than the default.
 */
package tv.renvalio.android.api;

import android.content.Context;

import java.util.SortedMap;
import java.util.TreeMap;

import tv.renvalio.android.data.Series;
import tv.renvalio.peterson.api.AbsApi;
import tv.renvalio.peterson.api.ApiCallResponse;
import tv.renvalio.peterson.misc.JavaLangUtils;
import tv.renvalio.peterson.network.HttpRequest;

public class SeriesShowApi extends AbsApi<Series> {
    private static final long serialVersionUID = 1L;
    private static final String URL = "http://renvalio.in/coral_api/series/:seriesId/";
    private final String seriesId;
    /**
     * Starts at 0, and only positive values are sent, so 0 or a negative limit leaves
     * seriesTags_limit out.
     */
    private int seriesTagsLimit;
    /**
     * Any non-null array, even an empty one, is joined with commas by JavaLangUtils.implode and
     * sent as seriesTags_t.
     */
    private int[] seriesTagsT;
    private boolean includePreviewVideo;

    public SeriesShowApi(String seriesId) {
        super();
        this.seriesId = seriesId;
    }

    @Override
    public ApiCallResponse<Series> call(Context context) {
        String url = URL.replace(":seriesId", this.seriesId);
        SortedMap<String, String> params = new TreeMap<String, String>();
        if (seriesTagsT != null) {
            params.put("seriesTags_t", JavaLangUtils.implode(seriesTagsT, ","));
        }
        if (seriesTagsLimit > 0) {
            params.put("seriesTags_limit", String.valueOf(seriesTagsLimit));
        }
        // The flag is sent only as the literal true; false is expressed by leaving the parameter
        // out.
        if (isIncludePreviewVideo()) {
            params.put("includePreviewVideo", "true");
		}

        url = ApiUtils.getApiUrl(context, url, params);
        HttpRequest request = new HttpRequest(url);
        return ApiUtils.getApiCallResponseByHttpRequest(context, this, request, Series.class);
    }

    public String getSeriesId() {
        return seriesId;
    }

    public int getSeriesTagsLimit() {
        return seriesTagsLimit;
    }

    public int[] getSeriesTagsT() {
        return seriesTagsT;
    }

    public boolean isIncludePreviewVideo() {
        return includePreviewVideo;
    }
    
	public void setIncludePreviewVideo(boolean includePreviewVideo) {
		this.includePreviewVideo = includePreviewVideo;
	}

    public void setSeriesTagsLimit(int seriesTagsLimit) {
        this.seriesTagsLimit = seriesTagsLimit;
    }

    public void setSeriesTagsT(int[] seriesTagsT) {
        this.seriesTagsT = seriesTagsT;
    }
}
