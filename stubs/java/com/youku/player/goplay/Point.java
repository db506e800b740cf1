// Stand-in for the Youku player SDK's point of a video (a mark on its time line) (an SDK jar no registry serves): a Parcelable
// with nothing in it, since the stand-in servers answer no such data.
package com.youku.player.goplay;

import android.os.Parcel;
import android.os.Parcelable;

public class Point implements Parcelable {
    public static final Parcelable.Creator CREATOR = new PointCreator();

    Point(Parcel parcel) {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
    }
}
