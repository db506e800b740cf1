/*
 * Shows the auto-follow activity records as a list, for the logged-in user or, failing that, for
 * the device. An HHApiListLoader pulls pages from the chosen API into the adapter. A footer button
 * reports loading progress and errors. The loader is registered with NetworkMgr before init and
 * load, so it gets the API responses, and onDestroy unregisters it. An edit icon switches the
 * adapter between edit mode and normal mode.
 */
package tv.renvalio.android.peach.moviekb;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;

import tv.renvalio.android.api.DeviceActivityApi;
import tv.renvalio.android.api.UserActivityApi;
import tv.renvalio.android.app.AccountManager;
import tv.renvalio.android.app.BaseActivity;
import tv.renvalio.android.data.Activity;
import tv.renvalio.android.ocher.widget.ActivitySeriesAutoFollowAdapter;
import tv.renvalio.android.widget.HHApiListLoader;
import tv.renvalio.peterson.api.AbsListApi;
import tv.renvalio.peterson.network.NetworkMgr;
import tv.renvalio.peterson.network.NetworkUtils;

public class PlayRecordActivity extends BaseActivity {
    private final static String GA_PREFIX = "history";
    private ListView listView;

    private Button btnBottom;
    private ActivitySeriesAutoFollowAdapter activityAutoFollowAdapter;
    private HHApiListLoader<Activity> listLoader;
    
    private ImageView editImage;
    private boolean isEdit = false;
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The footer is inflated with no parent because it is attached only later, as the list
        // footer.
        View viewBottom = inflater.inflate(R.layout.list_btn, null);
        
        setContentView(R.layout.play_record);
        
        activityAutoFollowAdapter = new ActivitySeriesAutoFollowAdapter(this, GA_PREFIX);
        listView = (ListView) findViewById(R.id.List);
        // The bottom button lives in the footer view, so it is looked up there and not in the
        // activity layout.
        btnBottom = (Button) viewBottom.findViewById(R.id.Btn);
        viewBottom.findViewById(R.id.CopyRightText).setVisibility(View.GONE);
        editImage = (ImageView) findViewById(R.id.play_record_edit);
        
        // 设置隐藏list的分隔线
        listView.setDivider(null);
        // The footer is added before setAdapter, because older platform versions reject footer
        // views added after an adapter is set.
        listView.addFooterView(viewBottom);
        listView.setAdapter(activityAutoFollowAdapter);

        AbsListApi<Activity> listApi;
        // The user activity API is used only when logged in with a non-empty user id; in every
        // other case the device activity API is queried with "-" as its id.
        if (AccountManager.getInstance().isLogin() && !"".equals(AccountManager.getInstance().getUserId())) {
            listApi = new UserActivityApi(AccountManager.getInstance().getUserId(), 
                    new int[]{Activity.TYPE_USER_SERIES_AUTO_FOLLOW});
        } else {
            listApi = new DeviceActivityApi("-", 
                    new int[]{Activity.TYPE_DEVICE_SERIES_AUTO_FOLLOW});
        }
        listLoader = new HHApiListLoader<Activity>(activityAutoFollowAdapter, listView, listApi);
        
        // In every callback the footer button is only a status line and stays disabled, never
        // clickable.
        listLoader.setOnLoadListener(new HHApiListLoader.OnLoadListener() {

            @Override
            public void onStartLoading() {
                btnBottom.setEnabled(false);
                btnBottom.setVisibility(View.VISIBLE);
                btnBottom.setText("正在载入中，请稍候...");
            }
            
            @Override
            public void onLoadingSucceeded() {
            }
            
            @Override
            public void onLoadingFailed() {
                btnBottom.setEnabled(false);
                btnBottom.setVisibility(View.VISIBLE);
                // Network availability decides which failure message appears: the server message
                // when connected, the connectivity message when offline.
                if (NetworkUtils.isNetworkAvailable(getApplicationContext())) {
                    btnBottom.setText("服务器开小差了，稍等一会吧...");
                } else {
                    btnBottom.setText("您的网络好像不给力哦～");
                }
            }

            @Override
            public void onLoadingFinished() {
                // When loading finishes the status button is hidden; the footer view itself stays
                // attached.
                btnBottom.setEnabled(false);
                btnBottom.setVisibility(View.GONE);
            }
                       
        });
        
        editImage.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                // Each tap flips isEdit, swaps the icon and tells the adapter to enter or leave
                // edit mode; only entering edit mode is tracked.
                isEdit = !isEdit;
                if (isEdit) {
                    editImage.setImageResource(R.drawable.complete_btn);
                    activityAutoFollowAdapter.notifyEdit();
                    trackEvent("mine/" + GA_PREFIX, "edit");
                }
                else {
                    editImage.setImageResource(R.drawable.edit_btn);
                    activityAutoFollowAdapter.cancelEdit();
                }
            }
        });
        
        findViewById(R.id.BtnBack).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                finish();
            }
        });

        // Registration must come before load(), or the first response would not reach the loader.
        NetworkMgr.getInstance().addOnApiCallFinishedListener(listLoader);
        
        listLoader.init();
        listLoader.load();
        
        trackPageView("mine/" + GA_PREFIX);
    }
    
    @Override
    public void onDestroy() {
        super.onDestroy();
        NetworkMgr.getInstance().removeOnApiCallFinishedListener(listLoader);
    }
    
}
