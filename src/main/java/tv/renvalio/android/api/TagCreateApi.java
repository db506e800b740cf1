/*
 * Creates a tag under the given parent ids by sending a PUT request whose parameters carry the
 * name and an optional intro, and returns the created Tag.
 */
package tv.renvalio.android.api;

import android.content.Context;

import java.util.TreeMap;

import tv.renvalio.android.data.Tag;
import tv.renvalio.peterson.api.AbsApi;
import tv.renvalio.peterson.api.ApiCallResponse;
import tv.renvalio.peterson.network.HttpRequest;

public class TagCreateApi extends AbsApi<Tag> {

    private static final String URL = "http://app.example/coral_api/tag";

    private static final long serialVersionUID = 1L;

    private final String parentTagIds;
    private final String name;
    private final String intro;

    /**
     * The first argument becomes parentTagIds, which is the value sent as the parent list.
     */
    public TagCreateApi(String tagId, String tagName, String intro) {
        this.parentTagIds = tagId;
        this.name = tagName;
        this.intro = intro;
    }

    @Override
    public ApiCallResponse<Tag> call(Context context) {
        TreeMap<String, String> params = new TreeMap<String, String>();
        // String.valueOf turns a null name into the text "null" instead of dropping the parameter.
        // parentTagIds is put in as given, even when it is null.
        params.put("name", String.valueOf(this.name));
        params.put("parentTagIds", this.parentTagIds);
        // A null or empty intro is left out of the request.
        if (intro != null && !intro.equals("")) {
            params.put("intro", this.intro);
        }
        HttpRequest request = new HttpRequest(ApiUtils.getApiUrl(context, URL, params),
                "PUT");
        return ApiUtils.getApiCallResponseByHttpRequest(context, this,
                request, Tag.class);
    }

}
