/*
 * Does the same request as ConfigShowApi but for config entries whose reply is an array: the
 * constructor takes the array class T[] and a config id, call substitutes the id into the
 * :configId path, adds fields when set, and ApiUtils parses the response into T[]. The constants
 * name config ids usable with this class.
 */
package tv.renvalio.android.api;

import android.content.Context;

import java.util.TreeMap;

import tv.renvalio.peterson.api.AbsListApi;
import tv.renvalio.peterson.api.ApiCallResponse;
import tv.renvalio.peterson.network.HttpRequest;

public class ConfigShowListApi<T> extends AbsListApi<T> {

    private static final long serialVersionUID = 1L;

    public static final String CONFIG_ID_HOME_HOT_IMAGE = "";
    
    public static final String CONFIG_BOARD_BANNERS = "board_banners";

    public static final String CONFIG_ID_HOME_BANNERS = "home_banners";

    public static final String CONFIG_ID_PROMOTED_APPS = "promoted_apps";

    public static final String CONFIG_ID_FEATURE = "feature";

    public static final String CONFIG_ID_SEARCH_CATEGORIES = "search_categories";

    /**
     * Contains a slash, so it fills two path segments after substitution.
     */
    public static final String CONFIG_ID_SEARCH = "search/tag_name";

    public static final String CONFIG_HOME_BOTTOM_ADS = "home_bottom_ads";

    private final static String URL = "http://api.example/coral_api/config/:configId";

    /**
     * Must be an array class, because the parsed result is returned as T[].
     */
    private final Class<T[]> clazz;

    private final String configId;

    private String fields;

    public ConfigShowListApi(Class<T[]> _clazz, String _configId) {
        this.clazz = _clazz;
        this.configId = _configId;
    }

    @Override
    public ApiCallResponse<T[]> call(Context context) {
        // configId must be non-null, since String.replace throws NullPointerException on a null
        // replacement.
        String realUrl = URL.replace(":configId", configId);
        TreeMap<String, String> params = new TreeMap<String, String>();
        // Null and empty strings are both skipped, so setField("") behaves the same as never
        // setting it.
        if (fields != null && !"".equals(fields)) {
            params.put("fields", fields);
        }

        HttpRequest request = new HttpRequest(ApiUtils.getApiUrl(context, realUrl, params));
        return ApiUtils.getApiCallResponseByHttpRequest(context, this, request, clazz);
    }

    /**
     * @return clazz
     */
    public Class<T[]> getClazz() {
        return clazz;
    }

    /**
     * @return configId
     */
    public String getConfigId() {
        return configId;
    }

    /**
     * @return fields
     */
    public String getField() {
        return fields;
    }

    /**
     * @param field 要设置的 fields
     */
    public void setField(String field) {
        this.fields = field;
    }
}
