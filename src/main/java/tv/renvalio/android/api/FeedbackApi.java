/*
 * Submits user feedback: content and an optional contact, set through the setters, are sent as
 * query parameters of an HTTP PUT, and the reply is parsed into a Feedback.
 */
package tv.renvalio.android.api;

import android.content.Context;
import android.text.TextUtils;

import java.util.TreeMap;

import tv.renvalio.android.data.Feedback;
import tv.renvalio.peterson.api.AbsApi;
import tv.renvalio.peterson.api.ApiCallResponse;
import tv.renvalio.peterson.network.HttpRequest;

public class FeedbackApi extends AbsApi<Feedback> {

    private static final long serialVersionUID = 1L;

    private final static String URL = "http://api.example/main_api/v1/feedback";

    private String contact;

    private String content;

    public FeedbackApi() {
        super();
    }

    @Override
    public ApiCallResponse<Feedback> call(Context context) {
        TreeMap<String, String> params = new TreeMap<String, String>();
        // Each field is added only when TextUtils.isEmpty finds it non-null and non-empty, so a
        // call with neither set still sends a PUT with no parameters.
        if (!TextUtils.isEmpty(content)) {
            params.put("content", content);
        }
        if (!TextUtils.isEmpty(contact)) {
            params.put("contact", contact);
        }
        // The method string passed to HttpRequest selects PUT; the URL, parameters included, comes
        // from ApiUtils.getApiUrl.
        HttpRequest request = new HttpRequest(ApiUtils.getApiUrl(context, URL, params), "PUT");
        return ApiUtils.getApiCallResponseByHttpRequest(context, this, request, Feedback.class);
    }

    /**
     * @return contact
     */
    public String getContact() {
        return contact;
    }

    /**
     * @return content
     */
    public String getContent() {
        return content;
    }

    /**
     * @param contact 要设置的 contact
     */
    public void setContact(String contact) {
        this.contact = contact;
    }

    /**
     * @param content 要设置的 content
     */
    public void setContent(String content) {
        this.content = content;
    }

}
