/*
 * A Parcelable Creator for Stat: createFromParcel rebuilds a Stat through its Parcel constructor,
 * and newArray allocates a Stat array for the untyped interface.
 */
package com.youku.player.goplay;

import android.os.Parcel;

class StatCreator
    implements android.os.Parcelable.Creator
{

    public Stat createStat( Parcel parcel )
    {
        return new Stat( parcel );
    }

    public Stat[] newStatArray( int i )
    {
        return new Stat[i];
    }

    @Override
    public Object createFromParcel( Parcel parcel )
    {
        return createStat( parcel );
    }

    @Override
    public Object[] newArray( int i )
    {
        return newStatArray( i );
    }

}
