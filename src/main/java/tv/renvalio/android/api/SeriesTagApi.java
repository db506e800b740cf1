/*
 * Fetches one page of series tags for a tag name, optionally narrowed by series categories, as a
 * SeriesTag array. The constructor substitutes the tag into this instance's own copy of the path
 * template once. call then adds limit, offset and the comma-joined categories as query parameters.
 */
package tv.renvalio.android.api;

import android.content.Context;

import java.util.TreeMap;

import tv.renvalio.android.data.SeriesTag;
import tv.renvalio.peterson.api.AbsListApi;
import tv.renvalio.peterson.api.ApiCallResponse;
import tv.renvalio.peterson.misc.JavaLangUtils;
import tv.renvalio.peterson.network.HttpRequest;

/**
 * 获取标签下剧集接口
 */
public class SeriesTagApi extends AbsListApi<SeriesTag> {
    private static final long serialVersionUID = 1L;

    private String URL = "http://renvalio.in/coral_api/tag/:tag/series_tag";

    public final static int DEFAULT_LIMIT = 20;

    public final static int DEFAULT_OFFSET = 0;

    private final String tag;

    private String[] seriesCategories;

    public SeriesTagApi(String tag) {
        // This class takes limit before offset, while SeriesTagIndexApi and SeriesSearchApi take
        // offset first; the defaults give limit 20 and offset 0.
        this(tag, DEFAULT_LIMIT, DEFAULT_OFFSET);
    }

    public SeriesTagApi(String tag, int limit, int offset) {
        this.tag = tag;
        this.limit = limit;
        this.offset = offset;
        // URL is a per-instance field, so the tag is substituted once and the result is kept for
        // every call on this object; a null tag makes String.replace throw NullPointerException.
        URL = URL.replace(":tag", this.tag);
    }

    @Override
    public ApiCallResponse<SeriesTag[]> call(Context context) {
        TreeMap<String, String> params = new TreeMap<String, String>();
        params.put("limit", String.valueOf(this.limit));
        params.put("offset", String.valueOf(this.offset));

        // Categories are always passed to implode, with no null or empty check at this point.
        params.put("seriesCategories", JavaLangUtils.implode(this.seriesCategories, ","));

        String url = ApiUtils.getApiUrl(context, URL, params);
        HttpRequest request = new HttpRequest(url);

        return ApiUtils.getApiCallResponseByHttpRequest(context, this, request,
                SeriesTag[].class);
    }

    public String[] getSeriesCategories() {
        return seriesCategories;
    }

    public void setSeriesCategories(String[] seriesCategories) {
        this.seriesCategories = seriesCategories;
    }

}
