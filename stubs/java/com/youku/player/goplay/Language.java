// Stand-in for the Youku player SDK's audio language of a video (an SDK jar no registry serves):
// LanguageCreator makes it from a Parcel; it holds nothing, since the stand-in servers answer no such data.
package com.youku.player.goplay;

import android.os.Parcel;

public class Language {
    Language(Parcel parcel) {
    }
}
