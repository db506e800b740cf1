/*
 * Wraps a success notification so it can be passed anywhere a Runnable is accepted; run hands the
 * stored VideoUrlInfo to the callback's onSuccess.
 */
package com.youku.player.goplay;

import com.youku.player.module.VideoUrlInfo;

class VideoInfoSuccessRunnable implements Runnable
{
	final MyGoplayManager manager;
    private final IVideoInfoCallBack callback;
    private final VideoUrlInfo info;

    VideoInfoSuccessRunnable( MyGoplayManager goplaymanager, IVideoInfoCallBack ivideoinfocallback, VideoUrlInfo videourlinfo )
    {
    	this.manager = goplaymanager ;
        callback = ivideoinfocallback;
        info = videourlinfo;
    }

    @Override
    public void run()
    {
        callback.onSuccess(info);
    }
}
