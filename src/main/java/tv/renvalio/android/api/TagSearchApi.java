/*
 * Searches tags and returns a page of Tag results. The keyword is fixed at construction, and the
 * other filters are set through setters: type codes, parent and ancestor ids, and a posterity
 * limit. call() turns these into query parameters, adding each one only when it holds a value, and
 * always sends limit and offset. The setters must run before call() to affect the request.
 */
package tv.renvalio.android.api;

import android.content.Context;

import java.util.TreeMap;

import tv.renvalio.android.data.Tag;
import tv.renvalio.peterson.api.AbsListApi;
import tv.renvalio.peterson.api.ApiCallResponse;
import tv.renvalio.peterson.misc.JavaLangUtils;
import tv.renvalio.peterson.network.HttpRequest;

public class TagSearchApi extends AbsListApi<Tag> {

    private static final String URL = "http://app.example/coral_api/tag/search";

    private static final long serialVersionUID = 1L;
    public static String MONGOID_ANIME = "512b08defde48d1417000001";
    public static String MONGOID_COMEDY = "5136f637fde48d970d000005";
    public static String MONGOID_DOCUME = "51246c4afde48db92c000003";
    public static String MONGOID_MOVIE = "51246c4bfde48df029000037";
    public static String MONGOID_SERIES = "512433e7fde48d5746000006";
    public static String MONGOID_SEX = "5154006d3ca893e1370001df";
    public static String MONGOID_TERROR = "5136f637fde48d870f000011";
    public static String MONGOID_VARIETY = "51243d0ffde48db912000002";
    /**
     * These are integer type codes. call() sends whatever ints setT received, so these values
     * reach the server only when a caller puts them in that array.
     */
    public static int TYPE_SERIES_ACTOR = 3;
    public static int TYPE_SERIES_AREA = 10;
    public static int TYPE_SERIES_BRIEF_COMMENT = 9;
    public static int TYPE_SERIES_CATEGORY = 4;
    public static int TYPE_SERIES_CHANNEL = 5;
    public static int TYPE_SERIES_COMPERE = 6;
    public static int TYPE_SERIES_DIRECTOR = 7;
    public static int TYPE_SERIES_ERA = 8;
    public static int TYPE_SERIES_GENRE = 11;
    public static int TYPE_SERIES_GROUP = 14;
    public static int TYPE_SERIES_SOURCE = 12;
    public static final int DEFAULT_LIMIT = 20;
    public static final int DEFAULT_OFFSET = 0;

    /**
     * Each optional filter stays out of the request while it is null or empty. For
     * posterityTag_limit the unset value is 0, which is also the int default.
     */
    private String ancestorTagIds;
    private final String keyword;
    private String parentTagIds;
    private int posterityTag_limit;
    private int[] types;

    /**
     * An empty keyword means no q parameter is sent. The defaults are offset 0 and limit 20.
     */
    public TagSearchApi() {
        this("", DEFAULT_OFFSET, DEFAULT_LIMIT);
    }

    public TagSearchApi(int offset, int limit) {
        this("", offset, limit);
    }

    public TagSearchApi(String keyword) {
        this(keyword, DEFAULT_OFFSET, DEFAULT_LIMIT);
    }

    public TagSearchApi(String keyword, int offset) {
        this(keyword, offset, DEFAULT_LIMIT);
    }

    public TagSearchApi(String keyword, int offset, int limit) {
        this.keyword = keyword;
        this.offset = offset;
        this.limit = limit;
    }

    @Override
    public ApiCallResponse<Tag[]> call(Context context) {

        TreeMap<String, String> params = new TreeMap<String, String>();
        // keyword is the only filter fixed at construction. Both null and "" skip q.
        if ((keyword != null) && !"".equals(keyword))
            params.put("q", this.keyword);
        // An empty array still passes this check and goes through implode; only null leaves t out.
        if (types != null) {
            params.put("t", JavaLangUtils.implode(types, ","));
        }
        if ((parentTagIds != null) && !"".equals(parentTagIds)) {
            params.put("parentTagIds", parentTagIds);
        }
        if ((ancestorTagIds != null) && !"".equals(ancestorTagIds)) {
            params.put("ancestorTagIds", ancestorTagIds);
        }
        // A limit of 0 can never be sent, because 0 is the value that means unset.
        if (posterityTag_limit != 0) {
            params.put("posterityTag_limit", String.valueOf(posterityTag_limit));
        }
        // limit and offset are sent unconditionally. The map's iteration order comes from TreeMap
        // key order, not from the order in which keys were inserted.
        params.put("limit", String.valueOf(this.limit));
        params.put("offset", String.valueOf(this.offset));
        HttpRequest request = new HttpRequest(ApiUtils.getApiUrl(context, URL,
                params));
        return ApiUtils.getApiCallResponseByHttpRequest(context, this,
                request, Tag[].class);
    }

    public String getAncestorTagIds() {
        return ancestorTagIds;
    }

    public String getKeyword() {
        return keyword;
    }

    public String getParentTagIds() {
        return parentTagIds;
    }

    public int getPosterityTag_limit() {
        return posterityTag_limit;
    }

    /**
     * Returns the stored array itself, so a caller who changes it also changes the t value of the
     * next request.
     */
    public int[] getT() {
        return types;
    }

    public void setAncestorTagIds(String ids) {
        ancestorTagIds = ids;
    }

    public void setParentTagIds(String ids) {
        parentTagIds = ids;

    }

    public void setPosterityTag_limit(int posterityTag_limit) {
        this.posterityTag_limit = posterityTag_limit;
    }

    /**
     * Keeps the caller's array reference rather than a copy.
     */
    public void setT(int[] types) {
        this.types = types;
    }

}
