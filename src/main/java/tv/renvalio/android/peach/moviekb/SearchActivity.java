/*
 * Lists series for a keyword search, a tag, or a titled category. It can also show a row of
 * filter-tag buttons and, for keyword searches, a header with the best matching tag. onCreate
 * reads the intent extras, sets the tracking prefix and category, and builds the header views. For
 * a non-empty keyword it starts a TagSearchApi call, whose response onApiCallFinished matches by
 * identity; it then calls loadSeries. Each filter choice makes loadSeries rebuild the adapter and
 * loader, moving the NetworkMgr listener registration from the old loader to the new one. The
 * footer button shows load status and can become a link to a configured external search.
 */
package tv.renvalio.android.peach.moviekb;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import tv.renvalio.android.api.SeriesSearchApi;
import tv.renvalio.android.api.TagSearchApi;
import tv.renvalio.android.app.BaseActivity;
import tv.renvalio.android.data.Series;
import tv.renvalio.android.data.Tag;
import tv.renvalio.android.misc.UmengUtils;
import tv.renvalio.android.ocher.widget.SeriesAdapter;
import tv.renvalio.android.widget.HHApiListLoader;
import tv.renvalio.peterson.api.ApiCallResponse;
import tv.renvalio.peterson.misc.JavaLangUtils;
import tv.renvalio.peterson.network.NetworkMgr;
import tv.renvalio.peterson.network.NetworkUtils;

public class SearchActivity extends BaseActivity implements NetworkMgr.OnApiCallFinishedListener {
    /**
     * 1000 × 60 × 60 = 3,600,000 ms, which is one hour.
     */
    private static final long LIST_EXPIRE_TIME = 1000 * 60 * 60;
    /**
     * Static, so one value is shared by all instances; onCreate sets it to "seriesList" or
     * "search" depending on the entry mode.
     */
    private static String GA_PREFIX;
    /**
     * Stays "default" for keyword searches; title and tag entries replace it through getCategory.
     */
    private String category = "default";

    private ListView listView;

    private Button btnBottom;
    private HHApiListLoader<Series> seriesLoader;

    /**
     * tag, excludedTag and filterTagNames are comma-separated lists taken from the intent extras.
     */
    private String keyword, tag, excludedTag, filterTagNames, title;
    private SeriesAdapter seriesAdapter;
    /**
     * Kept so onApiCallFinished can pick out this call's response by reference among all
     * NetworkMgr responses.
     */
    private TagSearchApi searchApi;

    /**
     * searchTop holds the filter-tag buttons, tagTop shows the first tag result, and tagBtn is the
     * "more tags" button below it.
     */
    private View searchTop, tagTop, tagBtn;

    private TagOnClickListener tagOnClickListener;

    private TagListener tagListener;

    /**
     * Substrings are checked in a fixed order and the first match wins, so "影视剧" gives "tvplay"
     * because 剧 is tested before 影; a title that matches nothing also falls back to "tvplay".
     */
    private String getCategory(String title) {
        if (title.contains("综艺")) {
            return "variety";
        } else if (title.contains("动漫")) {
            return "anime";
        } else if (title.contains("纪录片")) {
            return "documentary";
        } else if (title.contains("剧")) {
            return "tvplay";
        } else if (title.contains("影")) {
            return "movie";
        } else if (title.contains("明星")) {
            return "star";
        }
        return "tvplay";
    }
    
    private void loadSeries(String tagName) {
        // A fresh adapter on every call drops the results shown for the previous filter.
        seriesAdapter = new SeriesAdapter(this, GA_PREFIX);
        listView.setAdapter(seriesAdapter);
        SeriesSearchApi api = new SeriesSearchApi(keyword);
        if (this.tag != null) {
            // The base tags come from this.tag, and the selected filter tag is appended only when
            // a base tag exists, e.g. tag "a,b" with tagName "c" gives ["a","b","c"].
            List<String> tags = new ArrayList<String>(Arrays.asList(this.tag.split(",")));
            if (tagName != null) {
                tags.add(tagName);
            }
            api.setTags(tags.toArray(new String[tags.size()]));
        }
        if (!TextUtils.isEmpty(this.excludedTag)) {
            List<String> excludedTags = new ArrayList<String>(Arrays.asList(this.excludedTag.split(",")));
            api.setExcludedTags(excludedTags.toArray(new String[excludedTags.size()]));
        }
        // The previous loader is unregistered before it is replaced, so it stops reacting to
        // NetworkMgr responses.
        if (this.seriesLoader != null) {
            NetworkMgr.getInstance().removeOnApiCallFinishedListener(this.seriesLoader);
        }
        this.seriesLoader = new HHApiListLoader<Series>(seriesAdapter, listView, api);
        NetworkMgr.getInstance().addOnApiCallFinishedListener(this.seriesLoader);
        this.seriesLoader.setOnLoadListener(new HHApiListLoader.OnLoadListener() {

            @Override
            public void onStartLoading() {
                btnBottom.setVisibility(View.VISIBLE);
                btnBottom.setText("正在载入中，请稍候...");
                btnBottom.setEnabled(false);
            }
            
            @Override
            public void onLoadingSucceeded() {
            }
            
            @Override
            public void onLoadingFailed() {
                btnBottom.setVisibility(View.VISIBLE);
                if (NetworkUtils.isNetworkAvailable(getApplicationContext())) {
                    btnBottom.setText("服务器开小差了，稍等一会吧...");
                } else {
                    btnBottom.setText("您的网络好像不给力哦～");
                }
                btnBottom.setEnabled(false);
            }

            @Override
            public void onLoadingFinished() {
                // If a redirect URL is configured, %keyword and %tags are replaced with
                // URI-encoded values, or with empty text when null. For example, "x?q=%keyword"
                // with keyword "a b" becomes "x?q=a%20b". The footer then becomes an enabled
                // button that opens that URL.
                String url = UmengUtils.getStringValue(getApplicationContext(), 
                        Config.UMENG_KEY_SEARCH_REDIRECT_APP_URL, "");
                if (!TextUtils.isEmpty(url)) {
                    url = url.replace("%keyword", SearchActivity.this.keyword == null ? "" : Uri.encode(SearchActivity.this.keyword));
                    url = url.replace("%tags", SearchActivity.this.tag == null ? "" : Uri.encode(SearchActivity.this.tag));
                    btnBottom.setVisibility(View.VISIBLE);
                    btnBottom.setText(UmengUtils.getStringValue(getApplicationContext(), 
                            Config.UMENG_KEY_SEARCH_REDIRECT_APP_NAME, "搜索视频..."));
                    btnBottom.setEnabled(true);
                    // The anonymous listener can only capture a final local, so the rewritten url
                    // is copied here.
                    final String openUrl = url;
                    btnBottom.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            OcherUtils.openUrl(SearchActivity.this, openUrl);
                        }
                    });
                } else {
                    // With no redirect configured, the footer becomes a disabled end-of-list
                    // notice.
                    btnBottom.setVisibility(View.VISIBLE);
                    btnBottom.setText("没有更多了...");
                    btnBottom.setEnabled(false);
                }
                // An empty result for a non-empty keyword is tracked as "noResult_" plus the
                // keyword.
                if (seriesAdapter != null && seriesAdapter.getListData().size() == 0) {
                    if (SearchActivity.this.keyword != null && !"".equals(SearchActivity.this.keyword)) {
                        trackEvent(GA_PREFIX, "noResult_" + SearchActivity.this.keyword);
                    }
                }
            }
                       
        });
        
        this.seriesLoader.init();
        this.seriesLoader.load();
    }
    
    @Override
    public void onApiCallFinished(ApiCallResponse<?> response) {
        // NetworkMgr delivers every finished call to this listener, so only the response for
        // searchApi is handled.
        if (response.getApi() == this.searchApi) {
            if (response.isSucceeded() && response.getData() != null) {
                Tag[] tags = (Tag[]) response.getData();
                // With no tags returned, both tag headers are removed from the list.
                if (tags.length < 1) {
                    listView.removeHeaderView(tagTop);
                    listView.removeHeaderView(tagBtn);
                    return;
                } else {
                    // Only the first tag is shown; when it is the only one, the "more" button is
                    // disabled and its text changed.
                    Tag tag = tags[0];
                    trackEvent(GA_PREFIX, "tag_display");
                    if (tags.length == 1) {
                        ((Button) tagBtn.findViewById(R.id.Btn)).setText("没有更多标签搜索结果");
                        ((Button) tagBtn.findViewById(R.id.Btn)).setEnabled(false);
                    }
                    ((TextView) tagTop.findViewById(R.id.Title)).setText(tag.getDisplayedName());
                    
                    if (null == tag.getSeriesNames()) {
                        tagTop.findViewById(R.id.Series).setVisibility(View.GONE);
                    } else {
                        String[] seriesNameArray = tag.getSeriesNames().toArray(new String[tag.getSeriesNames().size()]);
                        ((TextView) tagTop.findViewById(R.id.Series)).setText(JavaLangUtils.implode(seriesNameArray, " / "));
                    } 
                    // A null vote count is set to 0 so the stats line shows a number.
                    if (tag.getVoteCount() == null) tag.setVoteCount(0);
                    ((TextView) tagTop.findViewById(R.id.Statics)).setText(Html.fromHtml("<font color='#BF1313'>" + tag.getVoteCount() + "</font>&nbsp;人顶"));
                    String imageUrl = tag.getImageUrl();
                    // If the tag has no direct image URL, the URL of its image object is used
                    // instead.
                    if (TextUtils.isEmpty(imageUrl) && tag.getImage() != null) {
                        imageUrl = tag.getImage().getUrl();
                    }
                    ImageLoader.getInstance().displayImage(imageUrl, 
                            (ImageView) tagTop.findViewById(R.id.Image));
                    // Tag and position are stored on the header view for TagListener to read when
                    // it is tapped.
                    tagTop.setTag(R.id.Tag, tag);
                    tagTop.setTag(R.id.Position, 0);
                    tagTop.setOnClickListener(tagListener);
                }
            } else {
                // A failed call or null data removes both tag headers, the same as an empty
                // result.
                listView.removeHeaderView(tagTop);
                listView.removeHeaderView(tagBtn);
            }
        }
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View viewBottomBtn = inflater.inflate(R.layout.list_btn, null);
        setContentView(R.layout.search);
        
        this.listView = (ListView) findViewById(R.id.List);
        this.btnBottom = (Button) viewBottomBtn.findViewById(R.id.Btn);
        // All of these extras may be null; the mode checks below depend on which ones are present.
        this.keyword = getIntent().getStringExtra("keyword");
        this.tag = getIntent().getStringExtra("tagName");
        excludedTag = getIntent().getStringExtra("excludedTagName");
        this.filterTagNames = getIntent().getStringExtra("filter[tagName]");
        this.title = getIntent().getStringExtra("title");
        this.tagOnClickListener = new TagOnClickListener();
        this.tagListener = new TagListener();
        this.searchTop = inflater.inflate(R.layout.search_top, null);
        
        this.tagTop = inflater.inflate(R.layout.tag_element, null);
        
        this.tagBtn = inflater.inflate(R.layout.list_btn, null);
        ((Button) tagBtn.findViewById(R.id.Btn)).setText("查看更多标签搜索结果...");
        ((Button) tagBtn.findViewById(R.id.Btn)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(SearchActivity.this, SearchTagActivity.class);
                intent.putExtra("keyword", SearchActivity.this.keyword);
                startActivity(intent);
                trackEvent(GA_PREFIX, "tag_more");
            }
        });
        
        tagBtn.findViewById(R.id.CopyRightText).setVisibility(View.GONE);
        
        NetworkMgr.getInstance().addOnApiCallFinishedListener(this);
        
        // Entry mode is picked by priority, title first, then keyword, then tag. It sets the
        // tracking prefix, the title text and the category.
        if (this.title != null) {
            GA_PREFIX = "seriesList";
            ((TextView) findViewById(R.id.Title)).setText(title);
            category = getCategory(title);
            trackPageView(GA_PREFIX + "/" + category);
        } else if (this.keyword != null) {
            GA_PREFIX = "search";
            ((TextView) findViewById(R.id.Title)).setText(this.keyword);
            trackPageView(GA_PREFIX);
        } else if (this.tag != null) {
            GA_PREFIX = "seriesList";            
            ((TextView) findViewById(R.id.Title)).setText(this.tag);
            category = getCategory(tag);
            trackPageView(GA_PREFIX + "/" + category);
        }
        
        findViewById(R.id.BtnBack).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                trackEvent(GA_PREFIX, "back"); 
                finish();
            }
        });
        
        // searchTop is always added as a header and is only hidden later when there are no filter
        // tags.
        this.listView.addHeaderView(this.searchTop);
        
        // The tag search runs only for a non-empty keyword. Both tag headers are added in advance
        // and removed in onApiCallFinished if nothing useful comes back.
        if (keyword != null && !"".equals(keyword)) {
            this.searchApi = new TagSearchApi(this.keyword, 0, 2);
            NetworkMgr.getInstance().startSync(this.searchApi);
            this.listView.addHeaderView(this.tagTop);
            this.listView.addHeaderView(this.tagBtn);
        }
        
        listView.setDivider(null);
        listView.addFooterView(viewBottomBtn);
        listView.setAdapter(seriesAdapter);
        
        if (filterTagNames == null) {
            this.searchTop.setVisibility(View.GONE);
        } else {
            // "全部" is put first and highlighted, and tapping it loads with no extra tag; for
            // example, "a,b" gives the buttons 全部, a, b.
            List<String> tags = new ArrayList<String>(Arrays.asList(this.filterTagNames.split(",")));
            tags.add(0, "全部");
            for (String tagName : tags) {
                TextView button = (TextView) inflater.inflate(R.layout.search_top_button, null);
                ((ViewGroup) searchTop.findViewById(R.id.Tags)).addView(button);
                button.setText(tagName);
                button.setOnClickListener(tagOnClickListener);
                if ("全部".equals(tagName)) {
                    //当前选中的，#C0270C
                    button.setTextColor(-4184308);
                }
            }
        }
        // The first load uses no filter tag, which builds the adapter and loader and starts
        // fetching.
        loadSeries(null);
    }
    
    @Override
    public void onDestroy() {
        super.onDestroy();
        // seriesLoader is removed only if one was created, and the activity's own registration
        // from onCreate is removed as well.
        if (seriesLoader != null) NetworkMgr.getInstance().removeOnApiCallFinishedListener(this.seriesLoader);
        NetworkMgr.getInstance().removeOnApiCallFinishedListener(this);
    }
    
    /**
     * Resets every filter button to the unselected colour, highlights the tapped one, and reloads
     * with its text as the extra tag, or with none for "全部". The event label is category, an
     * underscore, then the tag text.
     */
    private class TagOnClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            TextView button = (TextView) v;
            String tag = button.getText().toString();
            
            ViewGroup tagsContainer = (ViewGroup) searchTop.findViewById(R.id.Tags);
            for (int i = 0; i < tagsContainer.getChildCount(); i++) {
                TextView button1 = (TextView) tagsContainer.getChildAt(i);
                button1.setTextColor(-8947849);
            }
            button.setTextColor(-4184308);
            
            if ("全部".equals(tag)) {
                loadSeries(null);
            } else {
                loadSeries(tag);
            }
            trackEvent(GA_PREFIX, category + "_" + tag);
        }
    }

    /**
     * Opens TagActivity with the Tag stored on the tapped view, passing the search keyword as the
     * only entry of seriesCategories. The stored position is read but not passed on.
     */
    public class TagListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            int position = (Integer) view.getTag(R.id.Position);
            Tag tag = (Tag) view.getTag(R.id.Tag);
            
            Intent intent = new Intent(SearchActivity.this, TagActivity.class);
            intent.putExtra("tag", tag);
            intent.putExtra("seriesCategories", new String[]{SearchActivity.this.keyword});
            startActivity(intent);
            trackEvent(GA_PREFIX, "tag_click");
        }
    }
}
