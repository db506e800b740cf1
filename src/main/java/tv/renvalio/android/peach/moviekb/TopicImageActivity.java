package tv.renvalio.android.peach.moviekb;

import tv.renvalio.android.app.BaseActivity;

public class TopicImageActivity extends BaseActivity {
}
