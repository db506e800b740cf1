/*
 * Fetches one page of series tags under a tag id as a SeriesTag array, optionally limited to given
 * series categories. All inputs are fixed at construction. call fills the tag id into the path and
 * sends limit, offset and, when present, the comma-joined categories.
 */
package tv.renvalio.android.api;

import android.content.Context;

import java.util.TreeMap;

import tv.renvalio.android.data.SeriesTag;
import tv.renvalio.peterson.api.AbsListApi;
import tv.renvalio.peterson.api.ApiCallResponse;
import tv.renvalio.peterson.misc.JavaLangUtils;
import tv.renvalio.peterson.network.HttpRequest;

public class SeriesTagIndexApi extends AbsListApi<SeriesTag> {
    private static final long serialVersionUID = 1L;

    private static final String URL = "http://renvalio.in/coral_api/tag/:tagId/series_tag";

    public final static int DEFAULT_LIMIT = 20;
    public final static int DEFAULT_OFFSET = 0;

    private final String tagId;
    /**
     * Set only at construction; a null or empty array sends no seriesCategories parameter.
     */
    private final String[] seriesCategories;

    /**
     * The shorter constructors supply DEFAULT_OFFSET 0 and DEFAULT_LIMIT 20, taking offset before
     * limit.
     */
    public SeriesTagIndexApi(String tagId, String[] seriesCategories) {
        this(tagId, seriesCategories, DEFAULT_OFFSET, DEFAULT_LIMIT);
    }

    public SeriesTagIndexApi(String tagId, String[] seriesCategories, int offset) {
        this(tagId, seriesCategories, offset, DEFAULT_LIMIT);
    }
    
    public SeriesTagIndexApi(String tagId, String[] seriesCategories, int offset, int limit) {
        this.tagId = tagId;
        this.offset = offset;
        this.limit = limit;
        this.seriesCategories = seriesCategories;
    }

    @Override
    public ApiCallResponse<SeriesTag[]> call(Context context) {
        // The id is substituted into a local copy on each call, so the static template never
        // changes.
        String url = URL.replace(":tagId", this.tagId);
        TreeMap<String, String> params = new TreeMap<String, String>();
        params.put("limit", String.valueOf(this.limit));
        params.put("offset", String.valueOf(this.offset));

        if (seriesCategories != null && seriesCategories.length > 0) {
            params.put("seriesCategories", JavaLangUtils.implode(seriesCategories, ","));
        }

        url = ApiUtils.getApiUrl(context, url, params);
        HttpRequest request = new HttpRequest(url);

        return ApiUtils.getApiCallResponseByHttpRequest(context, this, request, SeriesTag[].class);
    }

	public String getTagId() {
		return tagId;
	}

}
