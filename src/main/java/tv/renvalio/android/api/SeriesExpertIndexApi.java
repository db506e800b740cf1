/*
 * Lists the experts of one series, one page at a time, as a SeriesExpert array. The series id
 * replaces the placeholder in the path, and the offset and limit inherited from AbsListApi become
 * query parameters.
 */
package tv.renvalio.android.api;

import android.content.Context;

import java.util.TreeMap;

import tv.renvalio.android.data.SeriesExpert;
import tv.renvalio.peterson.api.AbsListApi;
import tv.renvalio.peterson.api.ApiCallResponse;
import tv.renvalio.peterson.network.HttpRequest;

public class SeriesExpertIndexApi extends AbsListApi<SeriesExpert> {
    private static final long serialVersionUID = 1L;
    private static final String URL = "http://renvalio.in/renvalio_api/v1/series/:seriesId/expert/";
    public final static int DEFAULT_LIMIT = 20;
    public final static int DEFAULT_OFFSET = 0;
    private final String seriesId;
    
    /**
     * This constructor does not assign offset or limit, so they hold whatever AbsListApi gives
     * them unless they are set elsewhere.
     */
    public SeriesExpertIndexApi(String seriesId) {
        this.seriesId = seriesId;
    }

    @Override
    public ApiCallResponse<SeriesExpert[]> call(Context context) {
        // A null seriesId makes String.replace throw NullPointerException before any request is
        // built.
        String url = URL.replace(":seriesId", this.seriesId);
        TreeMap<String, String> params = new TreeMap<String, String>();
        params.put("limit", String.valueOf(this.limit));
        params.put("offset", String.valueOf(this.offset));
        
        url = ApiUtils.getApiUrl(context, url, params);
        HttpRequest request = new HttpRequest(url);
        return ApiUtils.getApiCallResponseByHttpRequest(context, this, request, SeriesExpert[].class);
    }

	public String getSeriesId() {
		return seriesId;
	}

}
