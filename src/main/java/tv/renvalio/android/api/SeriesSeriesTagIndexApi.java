/*
 * Lists the tags attached to one series as a SeriesTag array, paged by offset and limit. The
 * series id fills the path template, and an optional status string is sent as the status
 * parameter. The STATUS_* constants are declared for callers; call itself does not read them.
 */
package tv.renvalio.android.api;

import android.content.Context;

import java.util.TreeMap;

import tv.renvalio.android.data.SeriesTag;
import tv.renvalio.peterson.api.AbsListApi;
import tv.renvalio.peterson.api.ApiCallResponse;
import tv.renvalio.peterson.network.HttpRequest;

/**
 * 获取剧集标签
 */
public class SeriesSeriesTagIndexApi extends AbsListApi<SeriesTag> {
    private static final long serialVersionUID = 1L;
    private static final String URL = "http://renvalio.in/coral_api/series/:seriesId/series_tag";

    public final static int DEFAULT_LIMIT = 20;

    public final static int DEFAULT_OFFSET = 0;

    public static final int STATUS_INREVIEW = 1;
    public static final int STATUS_INVALID = 2;
    public static final int STATUS_NORMAL = 0;

    private String seriesId;
    /**
     * Sent unchanged as the status parameter; null leaves the parameter out.
     */
    private String statuses;

    /**
     * The no-argument form starts with an empty series id, so setSeriesId has to run before call
     * for the path to name a series.
     */
    public SeriesSeriesTagIndexApi() {
        this("", DEFAULT_OFFSET, DEFAULT_LIMIT);
    }

    public SeriesSeriesTagIndexApi(String seriesId, int offset, int limit) {
        this.seriesId = seriesId;
        this.offset = offset;
        this.limit = limit;
    }

    @Override
    public ApiCallResponse<SeriesTag[]> call(Context context) {
        // The substitution happens on every call, so a series id changed through setSeriesId is
        // used by the next call.
        String url = URL.replace(":seriesId", this.seriesId);
        TreeMap<String, String> params = new TreeMap<String, String>();
        params.put("limit", String.valueOf(this.limit));
        params.put("offset", String.valueOf(this.offset));
        if (this.statuses != null) {
            params.put("status", this.statuses);
        }
        url = ApiUtils.getApiUrl(context, url, params);
        HttpRequest request = new HttpRequest(url);
        return ApiUtils.getApiCallResponseByHttpRequest(context, this,
                request, SeriesTag[].class);
    }

    public String getSeriesId() {
        return seriesId;
    }

    public String getStatuses() {
        return statuses;
    }

    public void setSeriesId(String seriesId) {
        this.seriesId = seriesId;
    }

    public void setStatuses(String statuses) {
        this.statuses = statuses;
    }

}
