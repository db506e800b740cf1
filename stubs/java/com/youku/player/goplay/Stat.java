// Stand-in for the Youku player SDK's ad statistics address (an SDK jar no registry serves):
// StatCreator makes it from a Parcel; it holds nothing, since the stand-in servers answer no such data.
package com.youku.player.goplay;

import android.os.Parcel;

public class Stat {
    Stat(Parcel parcel) {
    }
}
