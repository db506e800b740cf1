/*
 * Holds a video URL request while the ad info is fetched, then resumes it by calling the manager's
 * getVideoUrl with the same saved arguments. The URL request goes ahead whether the ad lookup
 * fails or succeeds. Only success first attaches the ad data to the shared VideoUrlInfo, which
 * getVideoUrl then receives.
 */
package com.youku.player.goplay;

import com.baseproject.utils.Logger;
import com.youku.player.module.VideoUrlInfo;

class AdvCallbackForVideoUrl
    implements IGetAdvCallBack
{

    final MyGoplayManager manager;
    private final VideoUrlInfo info;
    private final String videoId;
    private final String ccode;
    private final int quality;
	private final int format;
	private final boolean needAdv;
	private final String language;
	private final String vipCode;
	private final String extraParam;
	private final IVideoInfoCallBack callBack;

    AdvCallbackForVideoUrl( MyGoplayManager goplaymanager, VideoUrlInfo videourlinfo, //
    			String vid_param, String ccode_param, int quality_param, int format_param, //
    			boolean needAdv_param, String language_param, String vipCode_param, String extraParam_param, //
    			IVideoInfoCallBack callBack_param)
    {
    	this.manager = goplaymanager ;
        this.info = videourlinfo;
        this.videoId = vid_param;
        this.ccode = ccode_param;
        this.quality = quality_param;
        this.format = format_param;
        this.needAdv = needAdv_param;
        this.language = language_param;
        this.vipCode = vipCode_param;
        this.extraParam = extraParam_param;
        this.callBack = callBack_param;
    }

    @Override
    public void onFailed( GoplayException goplayexception )
    {
        Logger.d("PlayFlow", "获取播放广告信息 GetVideoAdvService失败");
        
        // A failed ad lookup does not stop playback setup; the URL request continues and
        // info.videoAdvInfo is left as it was.
        manager.getVideoUrl(videoId, ccode, quality, format, info, needAdv, 
        		language, vipCode, extraParam, callBack);
    }

    @Override
    public void onSuccess( VideoAdvInfo videoadvinfo )
    {
        // This is set before getVideoUrl runs so the URL step finds the ad data on the same info
        // object it is given.
        info.videoAdvInfo = videoadvinfo;
        Logger.d("PlayFlow", "获取播放广告信息 GetVideoAdvService成功");
        
        manager.getVideoUrl(videoId, ccode, quality, format, info, needAdv, 
        		language, vipCode, extraParam, callBack);
    }
}
