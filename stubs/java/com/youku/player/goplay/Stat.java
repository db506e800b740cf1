// Stand-in for the Youku player SDK's ad statistics address (an SDK jar no registry serves): a Parcelable
// with nothing in it, since the stand-in servers answer no such data.
package com.youku.player.goplay;

import android.os.Parcel;
import android.os.Parcelable;

public class Stat implements Parcelable {
    public static final Parcelable.Creator CREATOR = new StatCreator();

    Stat(Parcel parcel) {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
    }
}
