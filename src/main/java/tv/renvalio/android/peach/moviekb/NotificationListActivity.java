/*
 * Shows the user's notifications in a paged list. An HHApiListLoader fills a NotificationAdapter
 * from a NotificationIndexApi and reports its progress through an OnLoadListener, which drives a
 * disabled footer button used as a status line. The loader is registered with the shared
 * NetworkMgr so it receives API results. It is unregistered in onDestroy so callbacks stop
 * reaching the finished activity.
 */
package tv.renvalio.android.peach.moviekb;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;

import tv.renvalio.android.api.NotificationIndexApi;
import tv.renvalio.android.app.BaseActivity;
import tv.renvalio.android.data.Notification;
import tv.renvalio.android.ocher.widget.NotificationAdapter;
import tv.renvalio.android.widget.HHApiListLoader;
import tv.renvalio.peterson.network.NetworkMgr;
import tv.renvalio.peterson.network.NetworkUtils;

public class NotificationListActivity extends BaseActivity {
    private final String GA_PREFIX = "notification_list";

    private HHApiListLoader<Notification> listLoader;
    private Button btnNotificationBottom;

    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.notification_list);

        // 初始化返回按钮事件
        findViewById(R.id.BtnBack).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    finish();
                }
            });

        // 初始化List View
        LayoutInflater inflater = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        final View topicBottom = inflater.inflate(R.layout.list_btn, null);
        btnNotificationBottom = (Button)topicBottom.findViewById(R.id.Btn);
        topicBottom.findViewById(R.id.CopyRightText).setVisibility(View.GONE);

        final ListView notificationListView = (ListView)findViewById(R.id.NotificationListView);
        notificationListView.setDivider(null);
        // The footer is added before setAdapter, which older Android releases require for ListView
        // footers.
        notificationListView.addFooterView(topicBottom);

        final NotificationAdapter notificationAdapter = new NotificationAdapter(this, GA_PREFIX);
        notificationListView.setAdapter(notificationAdapter);

        NotificationIndexApi listApi = new NotificationIndexApi();
        listApi.setNeedMarkAsRead(false);
        listLoader = new HHApiListLoader<Notification>(notificationAdapter, notificationListView, listApi);
        listLoader.setOnLoadListener(new HHApiListLoader.OnLoadListener() {
                @Override
                public void onStartLoading() {
                    // The button stays disabled in every state, so it only shows status text and
                    // never acts as a control.
                    btnNotificationBottom.setEnabled(false);
                    btnNotificationBottom.setVisibility(View.VISIBLE);
                    btnNotificationBottom.setText("正在载入中，请稍候...");
                }

                @Override
                public void onLoadingSucceeded() {
                }

                @Override
                public void onLoadingFailed() {
                    btnNotificationBottom.setEnabled(false);
                    btnNotificationBottom.setVisibility(View.VISIBLE);
                    // The message depends on connectivity: with a network available the failure is
                    // blamed on the server, otherwise on the user's connection.
                    if (NetworkUtils.isNetworkAvailable(getApplicationContext())) {
                        btnNotificationBottom.setText("服务器开小差了，稍等一会吧...");
                    } else {
                        btnNotificationBottom.setText("您的网络好像不给力哦～");
                    }
                }

                @Override
                public void onLoadingFinished() {
                    // Once the loader reports that loading has finished, the status footer is
                    // removed from the list entirely rather than hidden.
                    notificationListView.removeFooterView(topicBottom);
                }
            });

        // Registering before init means any API result triggered by init already reaches the
        // loader.
        NetworkMgr.getInstance().addOnApiCallFinishedListener(listLoader);
        listLoader.init();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        NetworkMgr.getInstance().removeOnApiCallFinishedListener(listLoader);
    }
}
