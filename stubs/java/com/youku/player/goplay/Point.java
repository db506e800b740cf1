// Stand-in for the Youku player SDK's point of a video (a mark on its time line) (an SDK jar no registry
// serves): PointCreator makes it from a Parcel; it holds nothing, since the stand-in servers answer no such data.
package com.youku.player.goplay;

import android.os.Parcel;

public class Point {
    Point(Parcel parcel) {
    }
}
