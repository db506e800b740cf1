package tv.renvalio.android.app;

public class YoukuVideoPlayerActivity extends BaseActivity {
	public static String getPlayableUrlPrefixes() {
		return YoukuVideoPlayerActivity.class.getName() + "_1";
	}
}
