// Stand-in for the Youku player SDK's base player activity (an SDK jar no registry serves). It
// shows one line of text for its player view; playVideo asks the SDK's goplay manager for the
// video's ads and then its URL info, as the SDK does, and shows the video as playing. There are no
// Youku servers here: the stand-in ad service has no ads and the URL info names the video asked for.
package com.youku.player.base;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

import com.youku.player.goplay.IVideoInfoCallBack;
import com.youku.player.goplay.MyGoplayManager;
import com.youku.player.module.VideoUrlInfo;

public abstract class YoukuBasePlayerActivity extends Activity {
    public static String versionName = "1.0";

    private TextView playerView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        playerView = new TextView(this);
        playerView.setText("正在载入...");
        setContentView(playerView);
    }

    /** Plays the Youku video vid. */
    public void playVideo(String vid) {
        new MyGoplayManager().goplayer(vid, null, 0, 0, true, null, null, null, new IVideoInfoCallBack() {
            @Override
            public void onSuccess(VideoUrlInfo info) {
                playerView.setText("正在播放 " + info.vid);
            }
        });
    }
}
