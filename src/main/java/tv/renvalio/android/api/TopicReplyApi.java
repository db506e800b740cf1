/*
 * Sends a PUT request that posts a reply to one topic, filling the topic id into the URL path and
 * adding only the fields that were set. Content and the related comment id go in as plain
 * parameters, while the image and video URL lists are each flattened into one comma-joined string.
 * Callers set the optional fields through the setters before call, which hands the request to
 * ApiUtils and returns its Comment response.
 */
package tv.renvalio.android.api;

import android.content.Context;

import java.util.TreeMap;
import java.util.Vector;

import tv.renvalio.android.data.Comment;
import tv.renvalio.peterson.api.AbsApi;
import tv.renvalio.peterson.api.ApiCallResponse;
import tv.renvalio.peterson.network.HttpRequest;

public class TopicReplyApi extends AbsApi<Comment> {
	/**
	 * The ":topicId" placeholder is replaced with the topic id in call, so each instance targets
	 * the one topic given to its constructor.
	 */
	private final static String URL = "http://api.example/coral_api/topic/:topicId/comment";
	private static final long serialVersionUID = 1L;
	private String content;
	private String relatedCommentId;
	private Vector<String> imageUrls;
	private Vector<String> videoUrls;
	private final String topicId;

	public TopicReplyApi(String topicId) {
		this.topicId = topicId;
	}

	@Override
	public ApiCallResponse<Comment> call(Context context) {
		String url = URL.replace(":topicId", this.topicId);
		TreeMap<String, String> params = new TreeMap<String, String>();
		if (content != null)
			params.put("content", content);
		if (relatedCommentId != null)
			params.put("relatedCommentId", relatedCommentId);
		// Every element but the last is appended with a trailing comma, then the last alone, so no
		// comma trails; for ["a","b","c"] the loop adds "a," and "b," and the final step adds "c",
		// giving "a,b,c". The size check keeps an empty list out, since get(size - 1) would fail
		// on it.
		if (imageUrls != null && imageUrls.size() > 0) {
			StringBuffer imageUrlsStr = new StringBuffer();
			int i;
			for (i = 0; i < imageUrls.size() - 1; i++)
				imageUrlsStr = imageUrlsStr.append(new StringBuffer(imageUrls
						.get(i))
						+ ",");
			imageUrlsStr = imageUrlsStr.append(new StringBuffer(imageUrls
					.get(imageUrls.size() - 1)));
			params.put("imageUrls", imageUrlsStr.toString());

		}
		// Joined the same way as the image URLs, so ["v1","v2"] becomes "v1,v2"; a null or empty
		// list leaves "videoUrls" out of the request.
		if (videoUrls != null && videoUrls.size() > 0) {
			StringBuffer videoUrlsStr = new StringBuffer();
			int i;
			for (i = 0; i < videoUrls.size() - 1; i++)
				videoUrlsStr = videoUrlsStr.append(new StringBuffer(videoUrls
						.get(i))
						+ ",");
			videoUrlsStr = videoUrlsStr.append(new StringBuffer(videoUrls
					.get(videoUrls.size() - 1)));
			params.put("videoUrls", videoUrlsStr.toString());
		}
		HttpRequest request = new HttpRequest(ApiUtils.getApiUrl(context, url,
				params), "PUT");
		return ApiUtils.getApiCallResponseByHttpRequest(context, this, request,
				Comment.class);
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getRelatedCommentId() {
		return relatedCommentId;
	}

	public void setRelatedCommentId(String relatedCommentId) {
		this.relatedCommentId = relatedCommentId;
	}

	public Vector<String> getImageUrls() {
		return imageUrls;
	}

	public void setImageUrls(Vector<String> imageUrls) {
		this.imageUrls = imageUrls;
	}

	public String getTopicId() {
		return topicId;
	}

	public Vector<String> getVideoUrls() {
		return videoUrls;
	}

	public void setVideoUrls(Vector<String> videoUrls) {
		this.videoUrls = videoUrls;
	}
}
