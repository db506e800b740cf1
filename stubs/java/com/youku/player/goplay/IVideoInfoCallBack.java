// Stand-in for the Youku player SDK's video info callback (an SDK jar no registry serves).
package com.youku.player.goplay;

import com.youku.player.module.VideoUrlInfo;

public interface IVideoInfoCallBack {
    void onSuccess(VideoUrlInfo info);
}
