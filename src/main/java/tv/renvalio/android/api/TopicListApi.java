/*
 * Fetches a page of topics as a Topic array. Paging comes from the inherited offset and limit set
 * in the constructors. The optional filters are tags, related object, board, image-only,
 * video-only, tag names and stickOn; setters set them before call(), which adds each one only when
 * it holds a value. imageSupported and videoSupported are sent as true on every request.
 */
package tv.renvalio.android.api;

import android.content.Context;
import android.text.TextUtils;

import java.util.TreeMap;

import tv.renvalio.android.data.Topic;
import tv.renvalio.peterson.api.AbsListApi;
import tv.renvalio.peterson.api.ApiCallResponse;
import tv.renvalio.peterson.misc.JavaLangUtils;
import tv.renvalio.peterson.network.HttpRequest;

/**
 * Lists topics with optional filters. Unlike the tag APIs, it uses the renvalio_api v1 path.
 */
public class TopicListApi extends AbsListApi<Topic> {

    private static final String URL = "http://app.example/renvalio_api/v1/topic/";

    private static final long serialVersionUID = 1L;

    public static final int DEFAULT_LIMIT = 20;

    public static final int DEFAULT_OFFSET = 0;
    
    /**
     * When these flags are false, the matching imageOnly or videoOnly parameter is left out rather
     * than sent as false.
     */
    private boolean imageOnly;

    private boolean videoOnly;

    private String boardId;

    private String relatedObjectId;

    /**
     * tagNames is an array joined into one comma-separated parameter, while tags is a single
     * string sent as given.
     */
    private String[] tagNames;

    private String tags;

    private String stickOn;

    /**
     * The defaults are offset 0 and limit 20. new TopicListApi(40) asks for the third page of 20.
     */
    public TopicListApi() {
        this(DEFAULT_OFFSET, DEFAULT_LIMIT);
    }

    public TopicListApi(int offset) {
        this(offset, DEFAULT_LIMIT);
    }

    public TopicListApi(int offset, int limit) {
        super();
        this.offset = offset;
        this.limit = limit;
        // Starts with no related object, so relatedObjectId is left out until a non-empty value is
        // set.
        this.relatedObjectId = null;
    }

    @Override
    public ApiCallResponse<Topic[]> call(Context context) {

        TreeMap<String, String> params = new TreeMap<String, String>();
        params.put("limit", String.valueOf(this.limit));
        params.put("offset", String.valueOf(this.offset));
        // Only null leaves tags out; an empty string is sent as tags=.
        if (this.tags != null)
            params.put("tags", this.tags);
        // These are always true, whatever the imageOnly and videoOnly filters below are set to.
        params.put("imageSupported", "true");
        params.put("videoSupported", "true");
        if ((this.relatedObjectId != null) && !"".equals(relatedObjectId)) {
            params.put("relatedObjectId", this.relatedObjectId);
        }
        // TextUtils.isEmpty treats null and "" alike, which matches the explicit checks used for
        // relatedObjectId.
        if (!TextUtils.isEmpty(boardId)) {
            params.put("boardId", boardId);
        }
        if (isImageOnly()) {
            params.put("imageOnly", "true");
        }
        if (isVideoOnly()) {
            params.put("videoOnly", "true");
        }

        // Null and zero-length arrays are skipped. Otherwise JavaLangUtils.implode joins the names
        // with a comma separator.
        if (getTagNames() != null && getTagNames().length > 0) {
            params.put("tagNames", JavaLangUtils.implode(getTagNames(), ","));
        }
        
        if (!TextUtils.isEmpty(stickOn)) {
            params.put("stickOn", stickOn);
        }
        HttpRequest request = new HttpRequest(ApiUtils.getApiUrl(context, URL, params));
        return ApiUtils.getApiCallResponseByHttpRequest(context, this,
                request, Topic[].class);
    }

    public String getBoardId() {
        return boardId;
    }

    public String getRelatedObjectId() {
        return relatedObjectId;
    }

    public String getStickOn() {
        return stickOn;
    }

    /**
     * Returns the stored array itself, so a caller who changes it also changes the next request.
     */
    public String[] getTagNames() {
        return tagNames;
    }

    public String getTags() {
        return tags;
    }

    /**
     * @return the imageOnly
     */
    public boolean isImageOnly() {
        return imageOnly;
    }

    /**
     * @return the videoOnly
     */
    public boolean isVideoOnly() {
        return videoOnly;
    }

    /**
     * @param boardId the boardId to set
     */
    public void setBoardId(String boardId) {
        this.boardId = boardId;
    }

    /**
     * @param imageOnly the imageOnly to set
     */
    public void setImageOnly(boolean imageOnly) {
        this.imageOnly = imageOnly;
    }

    public void setRelatedObjectId(String relatedObjectId) {
        this.relatedObjectId = relatedObjectId;
    }

    public void setStickOn(String stickOn) {
        this.stickOn = stickOn;
    }

    /**
     * Keeps the caller's array reference rather than a copy.
     */
    public void setTagNames(String[] tagNames) {
        this.tagNames = tagNames;
    }

    public void setTags(String tags) {
        this.tags = tags;
    }

    /**
     * @param videoOnly the videoOnly to set
     */
    public void setVideoOnly(boolean videoOnly) {
        this.videoOnly = videoOnly;
    }
}
