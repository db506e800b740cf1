/*
 * Contract for requesting a video URL, with the result delivered to the given callback.
 */
package com.youku.player.goplay;

public interface VideoUrlFetcher {

	void requestVideoUrl(String vid, String aid, int resolution, int defi, int source,
		boolean need_click_list, IVideoInfoCallBack callback);
}
