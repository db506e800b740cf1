/*
 * Pages through the topics of a channel category. Constructors fix the paging window (offset 0 and
 * limit 20 by default), setters choose the category, an image-only filter and tag names, and call
 * turns these into the :category path segment plus query parameters before ApiUtils executes the
 * request and parses a Topic array. A second page of 20 would come from new
 * ChannelTopicIndexApi(20).
 */
package tv.renvalio.android.api;

import android.content.Context;

import java.util.TreeMap;

import tv.renvalio.android.data.Topic;
import tv.renvalio.peterson.api.AbsListApi;
import tv.renvalio.peterson.api.ApiCallResponse;
import tv.renvalio.peterson.misc.JavaLangUtils;
import tv.renvalio.peterson.network.HttpRequest;

public class ChannelTopicIndexApi extends AbsListApi<Topic> {

	public static final int DEFAULT_LIMIT = 20;

	public static final int DEFAULT_OFFSET = 0;

	private static final long serialVersionUID = 1L;

	private final static String URL = "http://api.example/main_api/v1/channel/topic/:category/";

	/**
	 * Equivalent to new ChannelTopicIndexApi(0, 20).
	 */
	public ChannelTopicIndexApi() {
		this(DEFAULT_OFFSET);
	}

	public ChannelTopicIndexApi(int offset) {
		this(offset, DEFAULT_LIMIT);
	}

	public ChannelTopicIndexApi(int offset, int limit) {
		this.offset = offset;
		this.limit = limit;
	}

	private String category;

	private boolean imageOnly;

	private String[] tagNames;

	@Override
	public ApiCallResponse<Topic[]> call(Context context) {
		TreeMap<String, String> params = new TreeMap<String, String>();

		params.put("limit", String.valueOf(limit));
		params.put("offset", String.valueOf(offset));
		// The filter is sent only when enabled, so false is expressed by leaving the parameter
		// out.
		if (isImageOnly()) {
			params.put("imageOnly", "true");
		}
		// Null and empty arrays both leave the parameter out; otherwise the names go to
		// JavaLangUtils.implode with a comma separator.
		if (getTagNames() != null && getTagNames().length > 0) {
			params.put("tagNames", JavaLangUtils.implode(getTagNames(), ","));
		}
		// category must be set before call, since a null replacement makes String.replace throw
		// NullPointerException.
		String formatUrl = URL.replace(":category", category);
		HttpRequest request = new HttpRequest(ApiUtils.getApiUrl(context,
				formatUrl, params));
		return ApiUtils.getApiCallResponseByHttpRequest(context, this,
				request, Topic[].class);
	}

	/**
	 * @return category
	 */
	public String getCategory() {
		return category;
	}

	/**
	 * @return the tagNames
	 */
	public String[] getTagNames() {
		return tagNames;
	}

	/**
	 * @return imageOnly
	 */
	public boolean isImageOnly() {
		return imageOnly;
	}

	/**
	 * @param category
	 *            要设置的 category
	 */
	public void setCategory(String category) {
		this.category = category;
	}

	/**
	 * @param imageOnly
	 *            要设置的 imageOnly
	 */
	public void setImageOnly(boolean imageOnly) {
		this.imageOnly = imageOnly;
	}

	/**
	 * @param tagNames
	 *            the tagNames to set
	 */
	public void setTagNames(String[] tagNames) {
		this.tagNames = tagNames;
	}

}
