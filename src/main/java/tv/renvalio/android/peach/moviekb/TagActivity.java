package tv.renvalio.android.peach.moviekb;

import tv.renvalio.android.app.BaseActivity;

public class TagActivity extends BaseActivity {
}
