/*
 * A Parcelable Creator for Language: createFromParcel rebuilds one Language through its Parcel
 * constructor, and newArray allocates a Language array, both returned through the untyped
 * interface methods.
 */
package com.youku.player.goplay;

import android.os.Parcel;

class LanguageCreator
    implements android.os.Parcelable.Creator
{

    public Language createLanguage( Parcel parcel )
    {
        return new Language( parcel );
    }

    public Language[] newLanguageArray( int i )
    {
        return new Language[i];
    }

    @Override
    public Object createFromParcel( Parcel parcel )
    {
        return createLanguage( parcel );
    }

    @Override
    public Object[] newArray( int i )
    {
        return newLanguageArray( i );
    }

}
