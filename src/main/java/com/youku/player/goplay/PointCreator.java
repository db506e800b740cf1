/*
 * A Parcelable Creator for Point: createFromParcel rebuilds one Point through its Parcel
 * constructor, and newArray allocates a Point array for the untyped interface.
 */
package com.youku.player.goplay;

import android.os.Parcel;

class PointCreator
    implements android.os.Parcelable.Creator
{

    public Point createPoint( Parcel parcel )
    {
        return new Point( parcel );
    }

    public Point[] newPointArray( int i )
    {
        return new Point[i];
    }

    @Override
    public Object createFromParcel( Parcel parcel )
    {
        return createPoint( parcel );
    }

    @Override
    public Object[] newArray( int i )
    {
        return newPointArray( i );
    }

}
