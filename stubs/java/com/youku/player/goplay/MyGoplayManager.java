// Stand-in for the Youku player SDK's goplay manager (an SDK jar no registry serves): gets a
// video's ads (GetVideoAdvService), then its URL info, which it hands to the callback on the main
// thread. With no Youku servers here, the URL info names the video asked for.
package com.youku.player.goplay;

import android.os.Handler;
import android.os.Looper;

import com.youku.player.module.VideoUrlInfo;

public class MyGoplayManager {
    private final Handler handler = new Handler(Looper.getMainLooper());

    /** The ads first, then the URL info (AdvCallbackForVideoUrl goes on to getVideoUrl). */
    public void goplayer(String vid, String ccode, int quality, int format, boolean needAdv,
            String language, String vipCode, String extraParam, IVideoInfoCallBack callBack) {
        new GetVideoAdvService().getVideoAdv(vid, new AdvCallbackForVideoUrl(this, new VideoUrlInfo(), vid,
                ccode, quality, format, needAdv, language, vipCode, extraParam, callBack));
    }

    public void getVideoUrl(String vid, String ccode, int quality, int format, VideoUrlInfo info,
            boolean needAdv, String language, String vipCode, String extraParam, IVideoInfoCallBack callBack) {
        info.vid = vid;
        handler.post(new VideoInfoSuccessRunnable(this, callBack, info));
    }
}
