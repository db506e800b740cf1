// Stand-in for the Youku player SDK's URL info of a video (an SDK jar no registry serves): the
// video and its ads.
package com.youku.player.module;

import com.youku.player.goplay.VideoAdvInfo;

public class VideoUrlInfo {
    public String vid;
    public VideoAdvInfo videoAdvInfo;
}
