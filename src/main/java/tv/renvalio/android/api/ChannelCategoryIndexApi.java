/*
 * Loads the channel categories: ApiUtils builds the URL with no extra parameters, executes the
 * request and parses the reply into a ChannelCategory array.
 */
package tv.renvalio.android.api;

import android.content.Context;

import tv.renvalio.android.data.ChannelCategory;
import tv.renvalio.peterson.api.AbsListApi;
import tv.renvalio.peterson.api.ApiCallResponse;
import tv.renvalio.peterson.network.HttpRequest;

public class ChannelCategoryIndexApi extends AbsListApi<ChannelCategory> {

	private static final long serialVersionUID = 1L;

	private final static String URL = "http://api.example/main_api/v1/channel/category/";

	@Override
	public ApiCallResponse<ChannelCategory[]> call(Context context) {
		// null stands for no extra query parameters here.
		HttpRequest request = new HttpRequest(ApiUtils.getApiUrl(context, URL, null));
		return ApiUtils.getApiCallResponseByHttpRequest(context, this, request, ChannelCategory[].class);
	}

}
