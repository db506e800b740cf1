/*
 * A TagAdapter that adds nothing of its own and only forwards the activity and prefix to its
 * constructor.
 */
package tv.renvalio.android.ocher.widget;

import tv.renvalio.android.app.BaseActivity;

/**
 * The tag lists of the home tab: tags as TagAdapter shows them, each opening TagActivity.
 */
public class HomeTagAdapter extends TagAdapter {

    public HomeTagAdapter(BaseActivity activity, String prefix) {
        super(activity, prefix);
    }
}
