// Stand-in for the Youku player SDK's ad info callback (an SDK jar no registry serves).
package com.youku.player.goplay;

public interface IGetAdvCallBack {
    void onSuccess(VideoAdvInfo videoAdvInfo);

    void onFailed(GoplayException exception);
}
