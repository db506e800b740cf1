/*
 * Reports usage counts by building keys of the form AppName/AppVersion/page#action from string
 * resources and handing a count request to NetworkMgr. The single-action overload wraps its action
 * in an array and delegates to the array form, which batches every action into one CountApi
 * request. countUniqueEvent instead sends one key paired with a uniqueId through UniqueCountApi.
 */
package tv.renvalio.android.misc;

import android.content.Context;

import tv.renvalio.android.api.CountApi;
import tv.renvalio.android.api.UniqueCountApi;
import tv.renvalio.android.peach.moviekb.OcherApplication;
import tv.renvalio.android.peach.moviekb.R;
import tv.renvalio.peterson.network.NetworkMgr;

public class CounterUtils {

    /**
     * 调用已存在api，抽取公共业务部分
     */
    public static void countEvent(String page, String action) {
        countEvent(page, new String[] { action});
    }

    /**
     * 模块事件计数。
     * API: count
     */
    public static synchronized void countEvent(String page, String[] actions) {
        Context context = OcherApplication.getInstance().getApplicationContext();
        CountApi countApi = new CountApi();
        // An empty array adds no counts but still sends the empty CountApi.
        for (String action : actions) {
            // For example, page "home" and action "play", with app name A and version 1, give the
            // key "A/1/home#play".
            countApi.addCount(context.getString(R.string.AppName) + "/" +
                               context.getString(R.string.AppVersion) + "/" + page + "#" + action);
        }
        NetworkMgr.getInstance().startSync(countApi);

    }

    /**
     * 模块事件计数。
     * API: uniquecount
     */
    public static synchronized void countUniqueEvent(String page, String action, String uniqueId) {
        Context context = OcherApplication.getInstance().getApplicationContext();
        UniqueCountApi countApi = new UniqueCountApi();
        countApi.add(context.getString(R.string.AppName) + "/" +
                     context.getString(R.string.AppVersion) + "/" + page + "#" + action, uniqueId);
        NetworkMgr.getInstance().startSync(countApi);
    }

}
