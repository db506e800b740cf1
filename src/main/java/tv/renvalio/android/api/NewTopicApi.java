/*
 * Sends a PUT request that creates a topic and parses the reply as a Topic. The constructor takes
 * the title, and setters add content, a related object, a source, image and video URL lists and a
 * board id. call(Context) turns every field that is set into a query parameter, builds the URL
 * with ApiUtils.getApiUrl and hands the request to ApiUtils.getApiCallResponseByHttpRequest.
 * Setters must run before call, because call reads the fields only at that moment.
 */
package tv.renvalio.android.api;

import android.content.Context;
import android.text.TextUtils;

import java.util.TreeMap;
import java.util.Vector;

import tv.renvalio.android.data.Topic;
import tv.renvalio.peterson.api.AbsApi;
import tv.renvalio.peterson.api.ApiCallResponse;
import tv.renvalio.peterson.network.HttpRequest;

public class NewTopicApi extends AbsApi<Topic> {
    private static final long serialVersionUID = 1L;
    private static final String URL = "http://renvalio.in/renvalio_api/v1/topic/";
    
    private String title;
    private String content;
    /**
     * -1 marks the type as unset: call sends relatedObjectType only when the value differs from
     * -1, so 0 is still sent.
     */
    private int relatedObjectType = -1;
    private String relatedObjectId;
    private String source;
    /**
     * The setters store the caller's Vector by reference, so changes the caller makes after
     * setImageUrls or setVideoUrls still reach call.
     */
    private Vector<String> imageUrls;
    private Vector<String> videoUrls;
    private String boardId;
    
    public NewTopicApi(String title) {
        this.title = title;
    }
    
    @Override
    public ApiCallResponse<Topic> call(Context context) {
        // A TreeMap keeps its keys sorted, so the order of the checks below does not change the
        // parameter order handed to getApiUrl.
        TreeMap<String, String> params = new TreeMap<String, String>();
        if (title != null) {
            params.put("title", title);
        }
        if (content != null) {
            params.put("content", content);
        }
        if (relatedObjectType != -1) {
            params.put("relatedObjectType", String.valueOf(relatedObjectType));
        }
        
        if (relatedObjectId != null) {
            params.put("relatedObjectId", relatedObjectId);
        }
        
        if (source != null) {
            params.put("source", source);
        }
        
        // Joins the list with commas and no trailing comma: every element but the last is appended
        // with a comma, then the last is appended bare. For [a, b, c] the loop adds "a," and "b,",
        // then "c" follows, giving "a,b,c"; a one-element list skips the loop. A null or empty
        // list sends no imageUrls key.
        if (imageUrls != null && imageUrls.size() > 0) {
            StringBuffer strImages = new StringBuffer();
            int size = imageUrls.size();
            for (int i = 0; i < size - 1; i++) {
                strImages = strImages.append((new StringBuffer(imageUrls.get(i))) + ",");
            }
            strImages.append(new StringBuffer(imageUrls.get(imageUrls.size() - 1)));
            params.put("imageUrls", strImages.toString());
        }
        
        // Same comma join as the image list, sent under videoUrls.
        if (videoUrls != null && videoUrls.size() > 0) {
            StringBuffer strVideos = new StringBuffer();
            int size = videoUrls.size();
            for (int i = 0; i < size - 1; i++) {
                strVideos = strVideos.append((new StringBuffer(videoUrls.get(i))) + ",");
            }
            strVideos.append(new StringBuffer(videoUrls.get(videoUrls.size() - 1)));
            params.put("videoUrls", strVideos.toString());
        }
        
        // The other string fields are skipped only when null, but TextUtils.isEmpty also skips a
        // zero-length board id.
        if (!TextUtils.isEmpty(this.boardId)) {
            params.put("boardId", this.boardId);
        }
        
        String url = ApiUtils.getApiUrl(context, URL, params);
        // Every field travels in the URL query; the PUT request is built with no form map.
        HttpRequest request = new HttpRequest(url, "PUT");
        return ApiUtils.getApiCallResponseByHttpRequest(context, this, request, Topic.class);
    }

    public String getBoardId() {
        return boardId;
    }

    public String getContent() {
        return content;
    }

    public Vector<String> getImageUrls() {
        return imageUrls;
    }

    public String getRelatedObjectId() {
        return relatedObjectId;
    }

    public int getRelatedObjectType() {
        return relatedObjectType;
    }

    public String getSource() {
        return source;
    }

    public String getTitle() {
        return title;
    }

    public Vector<String> getVideoUrls() {
        return videoUrls;
    }

    public void setBoardId(String boardId) {
        this.boardId = boardId;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setImageUrls(Vector<String> imageUrls) {
        this.imageUrls = imageUrls;
    }

    public void setRelatedObjectId(String relatedObjectId) {
        this.relatedObjectId = relatedObjectId;
    }

    public void setRelatedObjectType(int relatedObjectType) {
        this.relatedObjectType = relatedObjectType;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setVideoUrls(Vector<String> videoUrls) {
        this.videoUrls = videoUrls;
    }
}
