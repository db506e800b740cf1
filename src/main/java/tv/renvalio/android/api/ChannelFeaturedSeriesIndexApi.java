/*
 * Loads the featured series of one channel. The channel given to the constructor, or set later
 * through setChannel, is substituted into the :channel path segment each time call runs, and the
 * reply is parsed into a ChannelFeaturedSeries array.
 */
package tv.renvalio.android.api;

import android.content.Context;

import tv.renvalio.android.data.ChannelFeaturedSeries;
import tv.renvalio.peterson.api.AbsListApi;
import tv.renvalio.peterson.api.ApiCallResponse;
import tv.renvalio.peterson.network.HttpRequest;

/**
 * 某一个频道的精选剧集
 *
 */
public class ChannelFeaturedSeriesIndexApi extends
		AbsListApi<ChannelFeaturedSeries> {

	private static final long serialVersionUID = 1L;

	private static String URL = "http://api.example/main_api/v1/channel/featured_series/:channel";

	private String channel;

	public ChannelFeaturedSeriesIndexApi(String channel) {
		this.channel = channel;
	}

	@Override
	public ApiCallResponse<ChannelFeaturedSeries[]> call(Context context) {
		// Because the substitution happens on every call, changing channel between calls changes
		// the requested path; a null channel makes String.replace throw NullPointerException.
		String url = URL.replace(":channel", channel);
		HttpRequest request = new HttpRequest(
				ApiUtils.getApiUrl(context, url, null));
		return ApiUtils.getApiCallResponseByHttpRequest(context, this,
				request, ChannelFeaturedSeries[].class);
	}

	/**
	 * @return channel
	 */
	public String getChannel() {
		return channel;
	}

	/**
	 * @param channel
	 *            要设置的 channel
	 */
	public void setChannel(String channel) {
		this.channel = channel;
	}

}
