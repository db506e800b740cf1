/*
 * An activity that passes its vid extra to the Youku base player as soon as it is created.
 */
package tv.renvalio.android.app;

import android.os.Bundle;

import com.youku.player.base.YoukuBasePlayerActivity;

/**
 * Plays a Youku video through the Youku SDK. The play selection's intent:// URL brings the video
 * as the extra "vid".
 */
public class YoukuVideoPlayerActivity extends YoukuBasePlayerActivity {
	public static String getPlayableUrlPrefixes() {
		// Returns the class's fully qualified name followed by _1.
		return YoukuVideoPlayerActivity.class.getName() + "_1";
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Android requires super.onCreate to run first. A missing vid passes null to playVideo.
		playVideo(getIntent().getStringExtra("vid"));
	}
}
