// Stand-in for the Youku player SDK's ad of a video (an SDK jar no registry serves): an element of
// VideoAdvInfo.VAL (fastjson makes it with the empty constructor) that AdvInfoCreator makes from a
// Parcel; it holds nothing, since the stand-in servers answer no such data.
package com.youku.player.goplay;

import android.os.Parcel;

public class AdvInfo {
    public AdvInfo() {
    }

    AdvInfo(Parcel parcel) {
    }
}
