/*
 * Sets up the whole process once when the app starts, before any activity runs. It keeps a static
 * reference to itself, configures Sina SSO for the Umeng social service, and initializes the
 * network and data managers. It then starts the download services and registers the route patterns
 * that OcherUtils.getIntentFromUrl resolves for its router scheme.
 */
package tv.renvalio.android.peach.moviekb;

import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;

import com.umeng.socialize.controller.RequestType;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.sso.SinaSsoHandler;
import com.usepropeller.routable.Router;

import tv.renvalio.android.ocher.download.VideoDownloadService;
import tv.renvalio.android.ocher.download.VideoDownloadUtils;
import tv.renvalio.hhdownloadmanager.constant.IntentKeyConstants;
import tv.renvalio.hhdownloadmanager.service.HHDownloadService;

public class OcherApplication extends Application {
    /**
     * Set only in onCreate, so getInstance returns null if called before the application object
     * has been created.
     */
    private static OcherApplication instance = null;

    @Override
    public void onCreate() {
        instance = this;

        // 授权信息
        UMSocialService controller = UMServiceFactory.getUMSocialService(this.getClass().getName(), RequestType.SOCIAL);
        controller.getConfig().setSinaSsoHandler(new SinaSsoHandler());

        OcherUtils.initManagers(getApplicationContext());

        // 启动下载服务
        Intent downloadServiceIntent = new Intent(getApplicationContext(), HHDownloadService.class);
        downloadServiceIntent.putExtra("type", IntentKeyConstants.Types.START);
        // The first intent starts the download service with at most two parallel download threads,
        // storing files under the base path from VideoDownloadUtils.
        downloadServiceIntent.putExtra("max_download_thread_count", 2);
        downloadServiceIntent.putExtra("root_path", VideoDownloadUtils.getBasePath(getApplicationContext()));
        startService(downloadServiceIntent);

        // 设置是否仅在WIFI下下载
        downloadServiceIntent = new Intent(getApplicationContext(), HHDownloadService.class);
        downloadServiceIntent.putExtra("type", IntentKeyConstants.Types.WIFI_ONLY);
        SharedPreferences sharedPreferences = getSharedPreferences("Setting", 0);
        // The "3G" preference means cellular downloads are allowed, so it is negated. With no
        // stored value it defaults to false, and downloads stay Wi-Fi only.
        downloadServiceIntent.putExtra("is_wifi_only", !sharedPreferences.getBoolean("3G", false));
        startService(downloadServiceIntent);

        // 启动视频缓存下载服务
        downloadServiceIntent = new Intent(getApplicationContext(), VideoDownloadService.class);
        downloadServiceIntent.putExtra("type", 1);
        startService(downloadServiceIntent);

        // 初始化Router
        Router.sharedRouter().setContext(getApplicationContext());
        // Each ":name" segment is a route parameter, so the route "topic/42" opens TopicActivity
        // with 42 bound to topicID.
        Router.sharedRouter().map("topic/:topicID", TopicActivity.class);
        Router.sharedRouter().map("series/:seriesId", SeriesActivity.class);
        Router.sharedRouter().map("tag/:tagId", TagActivity.class);
        Router.sharedRouter().map("user/:userId", UserActivity.class);
    }

    public static OcherApplication getInstance() {
        return instance;
    }
}
