/*
 * Rebuilds AdvInfo objects from a Parcel for Android's Parcelable mechanism; the untyped Creator
 * methods delegate to the typed helpers that return AdvInfo.
 */
package com.youku.player.goplay;

import android.os.Parcel;
import android.os.Parcelable;

class AdvInfoCreator implements Parcelable.Creator
{
    public AdvInfo createAdvInfo( Parcel parcel )
    {
        return new AdvInfo( parcel );
    }

    public AdvInfo[] newAdvInfoArray( int i )
    {
        return new AdvInfo[i];
    }

    @Override
    public Object createFromParcel( Parcel parcel )
    {
        return createAdvInfo( parcel );
    }

    @Override
    public Object[] newArray( int i )
    {
        return newAdvInfoArray( i );
    }

}
