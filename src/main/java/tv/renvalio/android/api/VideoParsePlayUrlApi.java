/*
 * Requests play information for a set of video ids at a given quality and number and returns it as
 * a VideoPlayInformation. The ids, quality and number are sent as query parameters on each call;
 * quality starts at 1 and number at 0. clone builds a fresh instance through the copy constructor.
 */
package tv.renvalio.android.api;

import android.content.Context;

import java.util.TreeMap;

import tv.renvalio.android.data.VideoPlayInformation;
import tv.renvalio.peterson.api.AbsApi;
import tv.renvalio.peterson.api.ApiCallResponse;
import tv.renvalio.peterson.misc.JavaLangUtils;
import tv.renvalio.peterson.network.HttpRequest;

public class VideoParsePlayUrlApi extends AbsApi<VideoPlayInformation> {

	private static final long serialVersionUID = 1L;
	private final static String URL = "http://api.example/coral_api/video/parse_play_url";
	private String videoIds[];
	private int quality = 1;
	private int number;

	public VideoParsePlayUrlApi() {
		super();
	}

	public VideoParsePlayUrlApi(String[] videoIds) {
		super();
		this.videoIds = videoIds;
		this.number = 0;
	}

	public VideoParsePlayUrlApi(String[] videoIds, int number) {
		super();
		this.videoIds = videoIds;
		this.number = number;
	}

	/**
	 * Copies only the ids and the number. The copy gets the default quality of 1 whatever the
	 * source holds, and it refers to the same ids array as the source.
	 */
	public VideoParsePlayUrlApi(VideoParsePlayUrlApi that) {
		this(that.videoIds, that.number);
	}

	@Override
	public ApiCallResponse<VideoPlayInformation> call(Context context) {
		TreeMap<String, String> params = new TreeMap<String, String>();
		if (videoIds != null) {
			params.put("videoIds", JavaLangUtils.implode(videoIds, ","));
		}
		params.put("quality", String.valueOf(this.quality));
		params.put("number", String.valueOf(this.number));
		HttpRequest request = new HttpRequest(ApiUtils.getApiUrl(context, URL,
				params));
		return ApiUtils.getApiCallResponseByHttpRequest(context, this, request,
				VideoPlayInformation.class);
	}

	/**
	 * Returns a new instance from the copy constructor rather than from super.clone, with the
	 * return type narrowed to VideoParsePlayUrlApi.
	 */
	@Override
	public VideoParsePlayUrlApi clone() {
		return new VideoParsePlayUrlApi(this);
	}

	public int getNumber() {
		return number;
	}

	public int getQuality() {
		return quality;
	}

	public String[] getVideoIds() {
		return videoIds;
	}

	public void setNumber(int number) {
		this.number = number;
	}

	public void setQuality(int quality) {
		this.quality = quality;
	}

	public void setVideoIds(String[] videoIds) {
		this.videoIds = videoIds;
	}
}
