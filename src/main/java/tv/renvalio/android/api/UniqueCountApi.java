/*
 * Batches key-to-value entries and sends them in one request as a JSON object whose keys map to
 * lists of values. add collects entries into the map, and call serializes it with the shared
 * Jackson mapper, clears it, then sends the request, so each collected batch goes out once.
 */
package tv.renvalio.android.api;

import android.content.Context;

import com.fasterxml.jackson.core.JsonProcessingException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.TreeMap;

import tv.renvalio.android.data.Activity;
import tv.renvalio.android.data.deserializer.DeserializerUtils;
import tv.renvalio.peterson.api.AbsApi;
import tv.renvalio.peterson.api.ApiCallResponse;
import tv.renvalio.peterson.network.HttpRequest;

public class UniqueCountApi extends AbsApi<Activity> {

	private static final long serialVersionUID = 1L;
	private final static String URL = "http://api.example/coral_api/counter/unique_count";
	private HashMap<String, List<String>> data = new HashMap<String, List<String>>();

	/**
	 * The list for a key is created on its first use, so add("k","1") then add("k","2") yields
	 * {"k":["1","2"]}. Repeated values are kept, not merged.
	 */
	public void add(String key, String value) {
		if (!data.containsKey(key)) {
			data.put(key, new ArrayList<String>());
		}
		data.get(key).add(value);
	}

	@Override
	public ApiCallResponse<Activity> call(Context context) {
		ApiCallResponse<Activity> rt = null;
		// An empty batch sends nothing and returns null. A serialization failure also returns
		// null, since rt is still unset when the exception is caught.
		if (data.size() == 0) {
			return rt;
		}
		TreeMap<String, String> params = new TreeMap<String, String>();
		try {
			params.put("data", DeserializerUtils.DEFAULT_OBJECT_MAPPER
					.writeValueAsString(data));
			// The map is cleared once serialization has succeeded and before the request is sent,
			// so these entries are not sent again by a later call whatever the request's outcome.
			data.clear();
			HttpRequest request = new HttpRequest(ApiUtils.getApiUrl(context,
					URL, params));
			rt = ApiUtils.getApiCallResponseByHttpRequest(context, this,
					request, Activity.class);
		} catch (JsonProcessingException e) {
		}
		return rt;
	}

	public HashMap<String, List<String>> getData() {
		return data;
	}

	public void setData(HashMap<String, List<String>> data) {
		this.data = data;
	}
}
