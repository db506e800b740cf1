/*
 * Single-method callback through which a dialog returns its result Bundle.
 */
package tv.renvalio.android.ocher.view;

import android.os.Bundle;

/**
 * What a dialog hands back when the user has chosen; OpenFileDialog puts the chosen "path" in it.
 */
public interface CallbackBundle {
	void callback(Bundle bundle);
}
