/*
 * Fetches a page of comments on one topic as a Comment array. The topic id fills the URL template,
 * and the inherited offset and limit become query parameters. An imageSupported flag is kept
 * alongside them through a getter and a setter.
 */
package tv.renvalio.android.api;

import android.content.Context;

import java.util.TreeMap;

import tv.renvalio.android.data.Comment;
import tv.renvalio.peterson.api.AbsListApi;
import tv.renvalio.peterson.api.ApiCallResponse;
import tv.renvalio.peterson.network.HttpRequest;

public class TopicCommentListApi extends AbsListApi<Comment> {

    private static final String URL = "http://app.example/coral_api/topic/:topicId/comment";

    private static final long serialVersionUID = 1L;

    public static final int DEFAULT_LIMIT = 10;

    public static final int DEFAULT_OFFSET = 0;

    private String topicId;
    private boolean imageSupported;

    /**
     * The defaults are offset 0 and limit 10.
     */
    public TopicCommentListApi(String topicId) {
        this(topicId, DEFAULT_OFFSET, DEFAULT_LIMIT);
    }

    public TopicCommentListApi(String topicId, int offset) {
        this(topicId, offset, DEFAULT_LIMIT);
    }

    public TopicCommentListApi(String topicId, int offset, int limit) {
        super();
        this.topicId = topicId;
        this.offset = offset;
        this.limit = limit;
    }

    @Override
    public ApiCallResponse<Comment[]> call(Context context) {

        // topicId "t9" gives .../topic/t9/comment. A null topicId makes String.replace throw
        // NullPointerException.
        String url = URL.replace(":topicId", this.topicId);
        TreeMap<String, String> params = new TreeMap<String, String>();
        // new TopicCommentListApi("t9", 20) asks for limit=10 and offset=20, which is the third
        // page of ten.
        params.put("limit", String.valueOf(this.limit));
        params.put("offset", String.valueOf(this.offset));
        HttpRequest request = new HttpRequest(ApiUtils.getApiUrl(context, url, params));
        return ApiUtils.getApiCallResponseByHttpRequest(context, this,
                request, Comment[].class);

    }

    /**
     * @return the imageSupported
     */
    public boolean isImageSupported() {
        return imageSupported;
    }

    /**
     * @param imageSupported the imageSupported to set
     */
    public void setImageSupported(boolean imageSupported) {
        this.imageSupported = imageSupported;
    }
}
