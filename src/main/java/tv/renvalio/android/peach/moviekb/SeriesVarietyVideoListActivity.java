/*
 * Lists a series' videos under a row of source tabs, groups each source's videos into expandable
 * sections, and starts playback of a tapped video. onCreate reads the Series extra, initVideo
 * builds the ordered source list, and showVideoSources draws one tab per source and selects the
 * first. setSelectedSource and showEpisodes then group that source's videos and bind the single
 * shared adapter, which reads everything through selectedVideoSource. A tap goes through
 * requestForVideoPlay, which may warn about mobile data, to responsePlay, which sends a
 * play-selection request. apiCallFinishedListener filters the returned candidates and either plays
 * one at once through playUrl or opens a chooser.
 */
package tv.renvalio.android.peach.moviekb;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.DataSetObserver;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ek.pinnedheader.expandablelistview.PHExpandableListView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import tv.renvalio.android.api.VideoPlaySelectionApi;
import tv.renvalio.android.api.VideoWatchApi;
import tv.renvalio.android.app.BaseActivity;
import tv.renvalio.android.app.VideoPlayerActivity;
import tv.renvalio.android.app.WebVideoActivity;
import tv.renvalio.android.app.YoukuVideoPlayerActivity;
import tv.renvalio.android.data.AppInstallConfigItem;
import tv.renvalio.android.data.Series;
import tv.renvalio.android.data.VarietyVideoSet;
import tv.renvalio.android.data.Video;
import tv.renvalio.android.data.VideoPlaySelectionItem;
import tv.renvalio.android.misc.CounterUtils;
import tv.renvalio.android.misc.InfoQuery;
import tv.renvalio.android.misc.SeriesUtils;
import tv.renvalio.android.ocher.widget.VideoSelectionAdapter;
import tv.renvalio.peterson.api.ApiCallResponse;
import tv.renvalio.peterson.misc.ApplicationUtils;
import tv.renvalio.peterson.network.NetworkMgr;
import tv.renvalio.peterson.network.NetworkUtils;

public class SeriesVarietyVideoListActivity extends BaseActivity {

    private static final String GA_PREFIX = "series/variety";

    private Series series;
    private PHExpandableListView listView;
    private LayoutInflater inflater;
    private boolean is3GAllowed;
    private String category;

    /**
     * Maps each source name to its video set, as built by SeriesUtils.sortVarietyVideos in
     * initVideo; showEpisodes looks up the selected source here.
     */
    private Map<String, VarietyVideoSet> videoSetMap;
    /**
     * Caches one ExpandableListView per source, so switching back to a source reuses its view
     * instead of building a new one.
     */
    private Map<String, ExpandableListView> expandableListViewMap = new HashMap<String, ExpandableListView>();

    /**
     * The source whose tab is selected; every adapter method reads videoGroupMap and videoMap
     * under this key, so it must be set by setSelectedSource before the adapter is bound.
     */
    private String selectedVideoSource;

    /**
     * One adapter is shared by every source's list view; its data follows selectedVideoSource, and
     * showEpisodes fills the maps it reads before binding it.
     */
    private ExpandableListAdapter adapter = new ExpandableListAdapter() {
        @Override
        public boolean areAllItemsEnabled() {
            return true;
        }

        @Override
        public Object getChild(int groupPosition, int childPosition) {
            // Group titles double as keys into the selected source's title-to-videos map.
            final String groupKey = String.valueOf(getGroup(groupPosition));
            return videoMap.get(selectedVideoSource).get(groupKey).get(childPosition);
        }

        @Override
        public long getChildId(int groupPosition, int childPosition) {
            // Child ids start after the group count, so they never collide with group ids 0..n-1.
            // With 3 groups where group 0 holds 4 videos, child 2 of group 1 gets 3 + 4 + 2 = 9.
            int result = videoGroupMap.get(selectedVideoSource).size();
            for (int i = 0; i < groupPosition; i++) {
                result += getChildrenCount(i);
            }
            return result + childPosition;
        }

        @Override
        public int getChildrenCount(int groupPosition) {
            final String groupKey = String.valueOf(getGroup(groupPosition));
            return videoMap.get(selectedVideoSource).get(groupKey).size();
        }

        @Override
        public View getChildView(int groupPosition, int childPosition, boolean isLastChild,
                View convertView, ViewGroup parent) {
            final Video video = (Video) getChild(groupPosition, childPosition);
            if (convertView == null) {
                // The tag and click listener are set again on every bind below, so a recycled row
                // always opens the video it now shows.
                convertView = inflater.inflate(R.layout.variety_video_item, null);
            }
            final String title;
            // The published time is in seconds and is turned into milliseconds for Date. With it
            // the title reads month-day, a colon, then the name; without it the name is used, or
            // the numbered label when the name is empty.
            if (video.getPublishedTime() != null) {
                final Date date = new Date(video.getPublishedTime() * 1000);
                final SimpleDateFormat dateFormat = new SimpleDateFormat("MM-dd", new Locale("CN"));
                title = dateFormat.format(date) + ": " + video.getName();
            } else {
                if (!TextUtils.isEmpty(video.getName())) {
                    title = video.getName();
                } else {
                    title = "第 "+ video.getNumber() +" 期";
                }
            }
            ((TextView) convertView.findViewById(R.id.Title))
                    .setText(title);
            convertView.setOnClickListener(videoClickListener);
            convertView.setTag(video);
            return convertView;
        }

        @Override
        public long getCombinedChildId(long groupId, long childId) {
            // Group and child ids are already distinct (see getChildId), so they are passed
            // through unchanged as combined ids.
            return childId;
        }

        @Override
        public long getCombinedGroupId(long groupId) {
            return groupId;
        }

        @Override
        public Object getGroup(int groupPosition) {
            return videoGroupMap.get(selectedVideoSource).get(groupPosition);
        }

        @Override
        public int getGroupCount() {
            return videoGroupMap.get(selectedVideoSource).size();
        }

        @Override
        public long getGroupId(int groupPosition) {
            return groupPosition;
        }

        @Override
        public View getGroupView(int groupPosition, boolean isExpanded, View convertView,
                ViewGroup parent) {
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.variety_video_group, null);
            }
            ((TextView) convertView.findViewById(R.id.Title)).setText(String.valueOf(getGroup(groupPosition)));
            // The group position is kept as the row's tag.
            convertView.setTag(groupPosition);
            return convertView;
        }

        @Override
        public boolean hasStableIds() {
            return true;
        }

        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            return true;
        }

        @Override
        public boolean isEmpty() {
            // Always reports data, even for a source with no groups.
            return false;
        }

        @Override
        public void onGroupCollapsed(int groupPosition) {
        }

        @Override
        public void onGroupExpanded(int groupPosition) {
        }

        // No observers are kept, so the list never hears of data changes; new data shows only when
        // showEpisodes calls setAdapter again.
        @Override
        public void registerDataSetObserver(DataSetObserver observer) {
        }

        @Override
        public void unregisterDataSetObserver(DataSetObserver observer) {
        }
    };

    private VideoPlaySelectionApi playSelectionAPI;
    private ProgressDialog progressDialog;

    /**
     * NetworkMgr sends every finished call to each listener, so this one reacts only to the
     * request last stored in playSelectionAPI; replies to older requests are ignored.
     */
    private final NetworkMgr.OnApiCallFinishedListener apiCallFinishedListener = new NetworkMgr.OnApiCallFinishedListener() {
        @Override
        public void onApiCallFinished(ApiCallResponse<?> response) {
            if (response.getApi() == playSelectionAPI) {
                // The dialog shown by responsePlay is dismissed whether the call succeeded or
                // failed.
                progressDialog.dismiss();
                if (response.isSucceeded()) {
                    final VideoPlaySelectionItem[] items =
                            (VideoPlaySelectionItem[]) response.getData();

                    final AppInstallConfigItem[] configs =
                            OcherUtils.getAppInstallConfig(getApplicationContext());

                    // 筛选可用的片源
                    final List<VideoPlaySelectionItem> validItems = new ArrayList<VideoPlaySelectionItem>();
                    for (VideoPlaySelectionItem item : items) {
                        if (item.getUrl().startsWith("intent://")) {
                            final String url = item.getUrl();
                            int lastPosition = url.indexOf('/', 9);
                            if (lastPosition == -1) {
                                lastPosition = url.length();
                            }
                            final String appName = url.substring(9, lastPosition);

                            // A link is kept if its name resolves as an intent action, is an
                            // installed package, names one of the three in-app player activities,
                            // or matches an install config prefix, in which case playUrl can offer
                            // to install the app. Anything else is dropped.
                            if (ApplicationUtils.isIntentAvailable(getApplicationContext(), appName)) {
                                validItems.add(item);
                            } else if (ApplicationUtils.isPackageAvailable(
                                    getApplicationContext(), appName)) {
                                validItems.add(item);
                            } else if (appName.equals(WebVideoActivity.class.getName())) {
                                validItems.add(item);
                            } else if (appName.equals(VideoPlayerActivity.class.getName())) {
                                validItems.add(item);
                            } else if (appName.equals(YoukuVideoPlayerActivity.class.getName())) {
                                validItems.add(item);
                            } else if (null != configs) {
                                for (AppInstallConfigItem config : configs) {
                                    if (url.startsWith(config.getUrlPrefix())) {
                                        validItems.add(item);
                                        break;
                                    }
                                }
                            }
                        } else {
                            validItems.add(item);
                        }
                    }

                    // A single playable source starts at once. None shows the load failure, and
                    // more open the chooser.
                    if (validItems.size() == 1) {
                        // 只有一个播放源
                        playUrl(validItems.get(0).getVideoId(), validItems.get(0).getUrl());
                    } else if (validItems.isEmpty()) {
                        Toast.makeText(getApplicationContext(), "片源载入失败...", Toast.LENGTH_LONG).show();
                    } else {
                        // The chooser keeps validItems, so the tapped position maps straight to
                        // the item to play.
                        BaseAdapter adapter = new VideoSelectionAdapter(
                                SeriesVarietyVideoListActivity.this, validItems);
                        new AlertDialog.Builder(SeriesVarietyVideoListActivity.this)
                                .setAdapter(adapter, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        playUrl(validItems.get(which).getVideoId(), validItems
                                                .get(which).getUrl());
                                    }
                                })
                                .show();
                    }
                } else {
                    // Also shown when the request itself failed, as the success-case branch is
                    // skipped.
                    Toast.makeText(getApplicationContext(), "片源载入失败...", Toast.LENGTH_LONG).show();
                }
            }
        }
    };

    private View.OnClickListener videoClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // getChildView stores the Video as the row tag; a view without one is ignored.
            final Video video = (Video) view.getTag();
            if (null != video) {
                // The only play request sent from here carries a single video id and -1 as the
                // section number.
                requestForVideoPlay(new String[] { video.getId() }, -1);
                trackEvent(GA_PREFIX, category + "_play");
            }
        }
    };

    private void initVideo() {
        // Only sources named in the series' source order and present in the sorted map become
        // tabs, in that order; with no order list the tab row stays hidden and no episodes are
        // shown.
        videoSetMap = SeriesUtils.sortVarietyVideos(series.getVideos());
        if (series.getVideoSourceOrder() != null) {
            for (int i = 0; i < series.getVideoSourceOrder().size(); i++) {
                String videoSource = series.getVideoSourceOrder().get(i);
                if (videoSetMap.containsKey(videoSource)) {
                    videoSources.add(videoSource);
                }
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.series_variety_video_list);

        inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);

        // Without the series extra the activity closes right away and sets up none of its views or
        // listeners.
        series = (Series) getIntent().getSerializableExtra("series");
        if (null == series) {
            finish();
        } else {
            // The stored setting decides whether requestForVideoPlay warns before playing on a
            // mobile connection; it defaults to false, meaning warn.
            is3GAllowed = getSharedPreferences("Setting", MODE_PRIVATE).getBoolean("3G", false);
            category = SeriesUtils.getCategory(series);

            findViewById(R.id.BtnBack).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    finish();
                }
            });

            ((TextView) findViewById(R.id.Title)).setText(series.getName());

            // The pinned-header list must be added before initVideo and showVideoSources, since
            // showEpisodes hands it the selected source's view.
            listView = new PHExpandableListView(this);
            listView.setLayoutParams(new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

            ((LinearLayout) findViewById(R.id.ListContainer)).addView(listView);

            initVideo();
            showVideoSources();

            // Registered last; requests start only from user taps, so no reply can arrive before
            // this.
            NetworkMgr.getInstance().addOnApiCallFinishedListener(apiCallFinishedListener);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        if (null != listView) {
            listView.destroy();
        }

        NetworkMgr.getInstance().removeOnApiCallFinishedListener(apiCallFinishedListener);
    }

    @SuppressLint("InlinedApi")
    private void playUrl(String videoId, String url) {
        if (url.startsWith("intent://" + WebVideoActivity.class.getName())) {
            Map<String, List<String>> queryParams = NetworkUtils.getQueryParams(url);
            List<String> videoPageUrlParams = queryParams.get("url");
            // The web player needs both a page URL in the link's url parameter and a video id;
            // otherwise the failure toast is shown.
            if (videoPageUrlParams != null && videoPageUrlParams.size() > 0
                    && !TextUtils.isEmpty(videoId)) {
                Intent intent = new Intent(this, WebVideoActivity.class);
                intent.putExtra("videoId", videoId);
                intent.putExtra("videoPageUrl", videoPageUrlParams.get(0));
                // selectedNum is the value last stored by responsePlay, which is -1 for plays
                // started from this list.
                intent.putExtra("section", selectedNum);
                intent.putExtra("source", selectedVideoSource);
                intent.putExtra("seriesId", series.getId());
                intent.putExtra("seriesName", series.getName());
                intent.putExtra("type", 2);
                startActivity(intent);
            } else {
                Toast.makeText(this, "片源载入失败...", Toast.LENGTH_LONG).show();
            }
        } else if (url.startsWith("intent://" + YoukuVideoPlayerActivity.class.getName())) {
            Intent intent = new Intent(this, YoukuVideoPlayerActivity.class);
            Map<String, List<String>> queryParams = NetworkUtils.getQueryParams(url);
            // Only single-valued query parameters become string extras; parameters that repeat are
            // skipped.
            Iterator<Map.Entry<String, List<String>>> iterator = queryParams.entrySet().iterator();
            while (iterator.hasNext()) {
                Map.Entry<String, List<String>> pairs = iterator.next();
                if (pairs.getValue().size() == 1)
                    intent.putExtra(pairs.getKey(), pairs.getValue().get(0));
            }
            intent.putExtra("source", selectedVideoSource);
            trackEvent(GA_PREFIX, category + "_play_优酷SDK");
            startActivity(intent);
        } else if (url.startsWith("http://") || url.startsWith("https://")) {
            Intent it = new Intent(Intent.ACTION_VIEW);
            // Plain web links open in whatever browsable activity handles HTML.
            it.setDataAndType(Uri.parse(url), "text/html");
            it.addCategory(Intent.CATEGORY_BROWSABLE);
            startActivity(it);
        } else if (url.startsWith("intent://")) {
            // Same name extraction as in the filter: the text after the 9-character scheme up to
            // the next slash.
            int lastPosition = url.indexOf('/', 9);
            if (lastPosition == -1) {
                lastPosition = url.length();
            }
            final String appName = url.substring(9, lastPosition);

            Map<String, List<String>> params = NetworkUtils.getQueryParams(url);

            if (ApplicationUtils.isIntentAvailable(getApplicationContext(), appName)) {
                // When the name resolves as an action, it starts an intent for that action with
                // the link's single-valued parameters as extras.
                Intent startIntent = new Intent(appName);

                Iterator<Map.Entry<String, List<String>>> iterator = params.entrySet().iterator();
                while (iterator.hasNext()) {
                    Map.Entry<String, List<String>> pairs = iterator.next();
                    if (pairs.getValue().size() == 1)
                        startIntent.putExtra(pairs.getKey(), pairs.getValue().get(0));
                }

                startActivity(startIntent);
            } else if (ApplicationUtils.isPackageAvailable(getApplicationContext(), appName)) {
                // An installed package is opened with a view intent aimed at that package, using
                // the link's uri parameter as data when present. A missing handler is caught and
                // only logged, so nothing opens.
                Intent startIntent = new Intent(Intent.ACTION_VIEW);
                startIntent.setPackage(appName);
                List<String> uriString = params.get("uri");
                if (null != uriString && uriString.size() > 0) {
                    startIntent.setData(Uri.parse(uriString.get(0)));
                }
                startIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                try {
                    startActivity(startIntent);
                } catch (ActivityNotFoundException e) {
                    e.printStackTrace();
                }
            } else {
                // 我们知道该播放URL指向某个应用，应该引导用户安装该应用。
                AppInstallConfigItem[] configs =
                        OcherUtils.getAppInstallConfig(SeriesVarietyVideoListActivity.this);
                // The first install config whose prefix matches the link drives a confirm dialog
                // that opens its install URL; with no config or no match nothing opens.
                if (null != configs) {
                    for (AppInstallConfigItem config : configs) {
                        if (url.startsWith(config.getUrlPrefix())) {
                            AlertDialog.Builder alert = new AlertDialog.Builder(
                                    new ContextThemeWrapper(SeriesVarietyVideoListActivity.this, 
                                            android.R.style.Theme_DeviceDefault_Dialog));
                            alert.setTitle(config.getName());
                            alert.setMessage(config.getMessage());
                            alert.setPositiveButton("确认", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(config
                                            .getInstallUrl()));
                                    startActivity(intent);
                                }
                            });
                            alert.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            });
                            alert.show();
                            break;
                        }
                    }
                }
            }
        }

        // The count and the watch report below run after every branch, including when a failure
        // toast was shown or nothing was opened.
        CounterUtils.countEvent("series/variety", category
                + "_"
                + (TextUtils.isEmpty(selectedVideoSource) ? "N/A" : selectedVideoSource)
                + "_play");

        // Do remote video watch reporting
        NetworkMgr.getInstance().startSync(new VideoWatchApi(videoId));
    }

    /**
     * Section number passed to the web player; written by responsePlay before each request.
     */
    private int selectedNum;

    private void requestForVideoPlay(final String[] videoIds, final int selectedNum) {
        // On 2G/3G without the mobile-data setting, playback waits for the user to confirm;
        // cancelling drops the request.
        if (!is3GAllowed && InfoQuery.checkIs3Gand2G(this)) {
            new AlertDialog.Builder(this).setTitle("警告")
                    .setMessage("您正在使用2G/3G网络,继续播放会产生流量费用")
                    .setPositiveButton("继续", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            responsePlay(videoIds, selectedNum);
                        }
                    }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                        }
                    }).create().show();
        } else {
            responsePlay(videoIds, selectedNum);
        }
    }

    @SuppressLint("InlinedApi")
    private void responsePlay(String[] videoIds, int selectedNum) {
        this.selectedNum = selectedNum;
        // The progress dialog is created once and reused for later requests.
        if (null == progressDialog) {
            progressDialog = new ProgressDialog(new ContextThemeWrapper(this,
                    android.R.style.Theme_DeviceDefault_Dialog));
            progressDialog.setMessage("正在获取资源，请稍候...");
        }
        progressDialog.show();

        // A new API object is made for every request, and apiCallFinishedListener matches replies
        // to it by identity.
        playSelectionAPI = new VideoPlaySelectionApi(videoIds);
        List<String> prefixList = OcherUtils
                .checkInstalledAppsByUmengConfiguration(getApplicationContext());
        // The request lists installed apps' prefixes plus the two in-app players' prefixes, so the
        // server can return links the device can play.
        prefixList.add(VideoPlayerActivity.getPlayableUrlPrefixes());
        prefixList.add(YoukuVideoPlayerActivity.getPlayableUrlPrefixes());
        String[] prefixes = prefixList.toArray(new String[prefixList.size()]);
        playSelectionAPI.setPlayableUrlPrefixes(prefixes);

        NetworkMgr.getInstance().startSync(playSelectionAPI);
    }

    private LinearLayout videoSourceItemContainer;
    /**
     * Source names in display order, filled by initVideo; the first becomes the initial selection.
     */
    private List<String> videoSources = new ArrayList<String>();

    /**
     * Per source, the group titles in display order, which are the adapter's groups.
     */
    private Map<String, List<String>> videoGroupMap = new HashMap<String, List<String>>();
    /**
     * Per source, group title to videos; filled once by showEpisodes and then read by the adapter.
     */
    private Map<String, Map<String, List<Video>>> videoMap = new HashMap<String, Map<String, List<Video>>>();

    private void setSelectedSource(String title) {
        selectedVideoSource = title;
        // Each tab's text is its source name, so matching the text picks the tab to highlight in
        // the darker color; all others get the lighter one.
        for (int i = 0; i < videoSourceItemContainer.getChildCount(); i++) {
            TextView textView = (TextView) videoSourceItemContainer.getChildAt(i);
            int color = Color.parseColor("#e7e7e7");
            if (textView.getText().toString().equals(title)) {
                color = Color.parseColor("#696969");
            }
            textView.setTextColor(color);
        }
        showEpisodes();
    }

    private void showEpisodes() {
        // Groups are built once per source and cached.
        if (!videoMap.containsKey(selectedVideoSource)) {
            Map<String, List<Video>> videosTimeGroup = new HashMap<String, List<Video>>();
            List<String> videosTimeGroupTitle = new ArrayList<String>();
            // The key is always a name from videoSources, which initVideo took only from this map,
            // so the lookup finds a set.
            if (videoSetMap.get(selectedVideoSource).isShowWithTime()) {
                for (Video episode : videoSetMap.get(selectedVideoSource).getVideos()) {
                    // Time-grouped sources get one group per year-month of publication, titled in
                    // the order first seen. For example, videos from March, March, then February
                    // give groups in the order March then February.
                    Date date = new Date(episode.getPublishedTime() * 1000);
                    SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM", new Locale("CN"));
                    String dateString = dateFormat.format(date);
                    if (!videosTimeGroup.containsKey(dateString)) {
                        videosTimeGroup.put(dateString, new ArrayList<Video>());
                        videosTimeGroupTitle.add(dateString);
                    }
                    videosTimeGroup.get(dateString).add(episode);
                }
            } else {
                // Otherwise the whole list goes in one group titled 全部视频.
                videosTimeGroup.put("全部视频", videoSetMap.get(selectedVideoSource).getVideos());
                videosTimeGroupTitle.add("全部视频");
            }
            videoMap.put(selectedVideoSource, videosTimeGroup);
            videoGroupMap.put(selectedVideoSource, videosTimeGroupTitle);
        }
        if (!expandableListViewMap.containsKey(selectedVideoSource)) {
            expandableListViewMap.put(selectedVideoSource, new ExpandableListView(this));
            expandableListViewMap.get(selectedVideoSource).setDivider(null);
            expandableListViewMap.get(selectedVideoSource).setBackgroundResource(
                    R.drawable.flat_white_background);
            expandableListViewMap.get(selectedVideoSource).setGroupIndicator(null);
        }
        // The shared adapter is set again on each switch, which is how the view picks up the new
        // source's data.
        expandableListViewMap.get(selectedVideoSource).setAdapter(adapter);
        listView.setExpandableListView(expandableListViewMap.get(selectedVideoSource));
        // The first group starts expanded.
        expandableListViewMap.get(selectedVideoSource).expandGroup(0);
    }

    private void showVideoSources() {
        if (videoSources.size() == 0) {
            return;
        }
        findViewById(R.id.videoSourceContainer).setVisibility(View.VISIBLE);
        videoSourceItemContainer = (LinearLayout) findViewById(R.id.videoSourceItemContainer);
        videoSourceItemContainer.removeAllViews();
        for (int i = 0; i < videoSources.size(); i++) {
            final String videoSource = videoSources.get(i);
            TextView textView = new TextView(this.getApplicationContext());
            textView.setText(videoSource);
            // This grey is replaced by the highlight colors as soon as setSelectedSource runs
            // below.
            textView.setTextColor(Color.rgb(204, 204, 204));
            textView.setPadding(5, 0, 5, 0);
            textView.setTextSize(18);
            textView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    setSelectedSource(videoSource);
                    trackEvent(GA_PREFIX, "play.selection_change.source.to." + videoSource);
                }
            });
            videoSourceItemContainer.addView(textView);
        }
        // Selecting the first source draws its episodes right away.
        if (videoSources.size() > 0) {
            setSelectedSource(videoSources.get(0));
        }
    }

}
