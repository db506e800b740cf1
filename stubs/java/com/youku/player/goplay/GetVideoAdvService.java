// Stand-in for the Youku player SDK's ad service (an SDK jar no registry serves): the stand-in ad
// server has no ads, so every video gets an empty ad answer, stored in AdvResponseStore and parsed
// by GetVideoAdvHandler on the main thread.
package com.youku.player.goplay;

public class GetVideoAdvService {
    IGetAdvCallBack getAdvCallBack;

    public void getVideoAdv(String vid, IGetAdvCallBack callBack) {
        getAdvCallBack = callBack;
        AdvResponseStore.setResponseJson("{\"VAL\":[]}");
        new GetVideoAdvHandler(this).sendEmptyMessage(1);
    }
}
