/*
 * Searches series by keyword and returns one page as a Series array. The keyword, optional tag
 * filters and paging values become query parameters, and the tag arrays are joined with commas
 * through JavaLangUtils.implode. The tag filters come from setters and are read only when call
 * runs.
 */
package tv.renvalio.android.api;

import android.content.Context;

import java.util.TreeMap;

import tv.renvalio.android.data.Series;
import tv.renvalio.peterson.api.AbsListApi;
import tv.renvalio.peterson.api.ApiCallResponse;
import tv.renvalio.peterson.misc.JavaLangUtils;
import tv.renvalio.peterson.network.HttpRequest;

public class SeriesSearchApi extends AbsListApi<Series> {
    private static final long serialVersionUID = 1L;
    private static final String URL = "http://renvalio.in/coral_api/series/search";
    public final static int DEFAULT_LIMIT = 20;
    public final static int DEFAULT_OFFSET = 0;
    private final String keyword;
    private String[] tags;
    private String[] excludedTags;

    /**
     * The shorter constructors fill in DEFAULT_OFFSET 0 and DEFAULT_LIMIT 20, so new
     * SeriesSearchApi(k) asks for the first 20 results.
     */
    public SeriesSearchApi(String keyword) {
        this(keyword, DEFAULT_OFFSET, DEFAULT_LIMIT);
    }

    public SeriesSearchApi(String keyword, int offset) {
        this(keyword, offset, DEFAULT_LIMIT);
    }

    public SeriesSearchApi(String keyword, int offset, int limit) {
        this.keyword = keyword;
        this.offset = offset;
        this.limit = limit;
    }

    @Override
    public ApiCallResponse<Series[]> call(Context context) {
        TreeMap<String, String> params = new TreeMap<String, String>();
        // The keyword is always put, even when it is null; TreeMap accepts null values.
        params.put("q", this.keyword);

        // A non-null tags array is sent even when empty, whereas excluded tags are sent only when
        // the array has at least one element.
        if (tags != null) {
            params.put("tags", JavaLangUtils.implode(tags, ","));
        }
        
        if (excludedTags != null && excludedTags.length > 0) {
            params.put("exludedTags", JavaLangUtils.implode(excludedTags, ","));
        }
        
        params.put("limit", String.valueOf(this.limit));
        params.put("offset", String.valueOf(this.offset));

        String url = ApiUtils.getApiUrl(context, URL, params);
        HttpRequest request = new HttpRequest(url);
        return ApiUtils.getApiCallResponseByHttpRequest(context, this, request, Series[].class);
    }

    public String[] getExcludedTags() {
        return excludedTags;
    }

    public String getKeyword() {
        return keyword;
    }

    public String[] getTags() {
        return tags;
    }

    public void setExcludedTags(String[] excludedTags) {
        this.excludedTags = excludedTags;
    }

    public void setTags(String[] tags) {
        this.tags = tags;
    }

}
