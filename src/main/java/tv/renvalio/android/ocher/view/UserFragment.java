/*
 * Builds the personal tab as a ListView whose header holds the account area and the entry rows,
 * with promoted apps as the list items. Those items come from an HHApiListLoader over
 * ConfigShowListApi. onCreateView wires the clicks, so each entry opens its screen and sends a
 * tracking event under the "mine" prefix, and it registers the loader with NetworkMgr; onDestroy
 * unregisters it. onResume refreshes the account area from the AccountManager singleton instead of
 * keeping login state here. The header field is shared with onResume, which relies on onCreateView
 * having run first.
 */
package tv.renvalio.android.ocher.view;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import tv.renvalio.android.api.ConfigShowListApi;
import tv.renvalio.android.app.AccountManager;
import tv.renvalio.android.app.BaseActivity;
import tv.renvalio.android.data.PromotedApp;
import tv.renvalio.android.misc.ImageUtil;
import tv.renvalio.android.ocher.widget.PromotedAppAdapter;
import tv.renvalio.android.ocher.widget.TopicListAdapter;
import tv.renvalio.android.peach.moviekb.FollowedSeriesActivity;
import tv.renvalio.android.peach.moviekb.LoginActivity;
import tv.renvalio.android.peach.moviekb.NotificationListActivity;
import tv.renvalio.android.peach.moviekb.OcherUtils;
import tv.renvalio.android.peach.moviekb.PlayRecordActivity;
import tv.renvalio.android.peach.moviekb.R;
import tv.renvalio.android.peach.moviekb.UserActivity;
import tv.renvalio.android.peach.moviekb.VideoDownloadManagerActivity;
import tv.renvalio.android.widget.HHApiListLoader;
import tv.renvalio.peterson.network.NetworkMgr;

/**
 * The mine tab: the account (or a login prompt), the user's own lists and the promoted apps.
 */
public class UserFragment extends Fragment {
    /**
     * Prefix for every tracking event from this tab; it is also handed to the promoted-app
     * adapter.
     */
    private static final String GA_PREFIX = "mine";

    private View header;
    private HHApiListLoader<PromotedApp> promotedAppLoader;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.home_tab_user, null);
        // Inflated separately so it can be added as the list's header view and scroll along with
        // the apps.
        header = inflater.inflate(R.layout.home_tab_user_header, null);

        header.findViewById(R.id.UserHeader).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Login is checked at tap time, so the same tap opens either the profile or the
                // login screen, depending on the current state.
                if (AccountManager.getInstance().isLogin()) {
                    Intent intent = new Intent(getActivity(), UserActivity.class);
                    intent.putExtra("userId", AccountManager.getInstance().getUserId());
                    startActivity(intent);
                } else {
                    startActivity(new Intent(getActivity(), LoginActivity.class));
                }
            }
        });
        openOnClick(R.id.FollowedSeriesEntry, FollowedSeriesActivity.class, "followed_series");
        openOnClick(R.id.PlayRecordEntry, PlayRecordActivity.class, "history");
        openOnClick(R.id.NotificationEntry, NotificationListActivity.class, "notification");
        openOnClick(R.id.DownloadEntry, VideoDownloadManagerActivity.class, "download");
        // The download entry keeps its click handler, but GONE hides it and takes no space when
        // downloads are disabled.
        header.findViewById(R.id.DownloadEntry).setVisibility(
                OcherUtils.enableDownload(getActivity()) ? View.VISIBLE : View.GONE);

        ListView listView = (ListView) view.findViewById(R.id.PromotedAppList);
        // Added before setAdapter, since older Android versions throw if a header view is added
        // after the adapter; the header also takes list position 0.
        listView.addHeaderView(header);
        // The cast requires this fragment to be hosted by a BaseActivity.
        PromotedAppAdapter adapter = new PromotedAppAdapter((BaseActivity) getActivity(), GA_PREFIX);
        listView.setAdapter(adapter);

        promotedAppLoader = new HHApiListLoader<PromotedApp>(adapter, listView,
                new ConfigShowListApi<PromotedApp>(PromotedApp[].class, ConfigShowListApi.CONFIG_ID_PROMOTED_APPS));
        promotedAppLoader.setLoadOnce(true);
        NetworkMgr.getInstance().addOnApiCallFinishedListener(promotedAppLoader);
        promotedAppLoader.init();
        return view;
    }

    /** The account may have changed while another screen was on top. */
    @Override
    public void onResume() {
        super.onResume();
        AccountManager account = AccountManager.getInstance();
        ((TextView) header.findViewById(R.id.UserNickTextView)).setText(account.isLogin() ? account.getNick() : "点击登录");
        ImageView avatar = (ImageView) header.findViewById(R.id.UserAvatarImageView);
        if (account.isLogin()) {
            ImageUtil.loadRoundBitmap(account.getAvatarUrl(), avatar, TopicListAdapter.AVATER_DISPLAY_IMAGE_OPTIONS);
        } else {
            // The default avatar is set explicitly so an avatar loaded earlier does not stay after
            // logout.
            avatar.setImageResource(R.drawable.user_default_image);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        NetworkMgr.getInstance().removeOnApiCallFinishedListener(promotedAppLoader);
    }

    /**
     * Each tap opens the given activity class and records the action under GA_PREFIX; the
     * play-record row, for example, sends ("mine", "history").
     */
    private void openOnClick(int entryId, final Class<?> screen, final String action) {
        header.findViewById(entryId).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getActivity(), screen));
                ((BaseActivity) getActivity()).trackEvent(GA_PREFIX, action);
            }
        });
    }
}
