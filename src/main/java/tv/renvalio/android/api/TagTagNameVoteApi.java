/*
 * Sends a PUT to the tag endpoint with a name, parent ids and an optional intro, the same
 * parameters TagCreateApi sends. The response is read as an Activity instead of a Tag.
 */
package tv.renvalio.android.api;

import android.content.Context;

import java.util.TreeMap;

import tv.renvalio.android.data.Activity;
import tv.renvalio.peterson.api.AbsApi;
import tv.renvalio.peterson.api.ApiCallResponse;
import tv.renvalio.peterson.network.HttpRequest;

public class TagTagNameVoteApi extends AbsApi<Activity> {
    private static final String URL = "http://app.example/coral_api/tag";

    private static final long serialVersionUID = 1L;

    private final String parentTagIds;
    private final String name;
    private final String intro;

    /**
     * The first argument becomes parentTagIds.
     */
    public TagTagNameVoteApi(String tagId, String tagName, String intro) {
        this.parentTagIds = tagId;
        this.name = tagName;
        this.intro = intro;
    }

    @Override
    public ApiCallResponse<Activity> call(Context context) {
        TreeMap<String, String> params = new TreeMap<String, String>();
        // String.valueOf sends a null name as the text "null". parentTagIds goes in unchanged,
        // including when it is null.
        params.put("name", String.valueOf(this.name));
        params.put("parentTagIds", this.parentTagIds);
        // A null or empty intro is left out of the request.
        if (intro != null && !intro.equals("")) {
            params.put("intro", this.intro);
        }
        HttpRequest request = new HttpRequest(ApiUtils.getApiUrl(context, URL, params),
                "PUT");
        return ApiUtils.getApiCallResponseByHttpRequest(context, this,
                request, Activity.class);
    }
}
