// Stand-in for the Youku player SDK's ad answer of a video (an SDK jar no registry serves), a
// fastjson bean: the ads to play (VAL).
package com.youku.player.goplay;

import java.util.ArrayList;

public class VideoAdvInfo {
    public ArrayList<AdvInfo> VAL = new ArrayList<AdvInfo>();
}
