/*
 * Fetches a single SeriesExpert from the series' expert/mine path. The series id is substituted
 * into the template, and no query parameters are added.
 */
package tv.renvalio.android.api;

import android.content.Context;

import java.util.SortedMap;
import java.util.TreeMap;

import tv.renvalio.android.data.SeriesExpert;
import tv.renvalio.peterson.api.AbsApi;
import tv.renvalio.peterson.api.ApiCallResponse;
import tv.renvalio.peterson.network.HttpRequest;

public class SeriesExpertMineApi extends AbsApi<SeriesExpert> {

    private static final long serialVersionUID = 1L;
    private static final String URL = "http://renvalio.in/renvalio_api/v1/series/:seriesId/expert/mine/";
    private final String seriesId;
    
    public SeriesExpertMineApi(String seriesId) {
        this.seriesId = seriesId;
    }
    
    @Override
    public ApiCallResponse<SeriesExpert> call(Context context) {
        String url = URL.replace(":seriesId", this.seriesId);
        
        // The map stays empty; it is passed in place of the null that the follow and play-record
        // calls use.
        SortedMap<String, String> params = new TreeMap<String, String>();
        
        url = ApiUtils.getApiUrl(context, url, params);
        HttpRequest request = new HttpRequest(url);
        return ApiUtils.getApiCallResponseByHttpRequest(context, this, request, SeriesExpert.class);
    }

	public String getSeriesId() {
		return seriesId;
	}

}
