/*
 * Shows a forum topic list for a board or a related object, with pinned topics drawn as a list
 * header above a paged list. onCreateView reads the host activity's intent extras, builds the
 * views, starts the pinned-topic request and registers for API results. When that request
 * finishes, onApiCallFinished draws any pinned rows and posts UPDATE_LIST, whose handler passes
 * the pinned ids to the adapter and calls loadData to build a fresh HHApiListLoader.
 * Pull-to-refresh clears firstPageLoaded and posts the same message, so each refresh replaces the
 * loader and empties the adapter without fetching pinned topics again. onDestroy unregisters the
 * fragment and the current loader.
 */
package tv.renvalio.android.ocher.view;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import tv.renvalio.android.api.TopicListApi;
import tv.renvalio.android.app.AccountManager;
import tv.renvalio.android.app.BaseActivity;
import tv.renvalio.android.data.CachedData;
import tv.renvalio.android.data.Topic;
import tv.renvalio.android.data.TopicImage;
import tv.renvalio.android.data.TopicVideo;
import tv.renvalio.android.misc.DensityUtil;
import tv.renvalio.android.misc.ImageUtil;
import tv.renvalio.android.misc.StringUtils;
import tv.renvalio.android.misc.UnixTimestampUtils;
import tv.renvalio.android.ocher.widget.TopicListAdapter;
import tv.renvalio.android.peach.moviekb.NewTopicActivity;
import tv.renvalio.android.peach.moviekb.R;
import tv.renvalio.android.peach.moviekb.TopicActivity;
import tv.renvalio.android.widget.HHApiListLoader;
import tv.renvalio.android.widget.RoundImageView;
import tv.renvalio.peterson.api.ApiCallResponse;
import tv.renvalio.peterson.network.NetworkMgr;
import tv.renvalio.peterson.network.NetworkUtils;

/**
 * Listens for API results only to catch the pinned-topic response; each list loader is registered
 * with NetworkMgr on its own in loadData.
 */
public class TopicFragment extends Fragment implements NetworkMgr.OnApiCallFinishedListener {

	private ImageView newTopicBtn;
	private ListView listView;
	private TopicListAdapter adapter;
	private Button btnBottom;
	private LinearLayout backBtn;
	private TextView titleTextView;
	private int currentCommitType;

	
	private static final String GA_PREFIX = "topiclist";	//google analytics
	/**
	 * Filled from the intent in onCreateView. For the pinned request relatedObjectId wins over
	 * boardId, while loadData sends both filters when both are set.
	 */
	private String boardId;
	private String relatedObjectId;
	private String relatedObjectName;
	private String relatedObjectType;
	private String title;
	private String[] tagNames;

	/**
	 * Replaced on every UPDATE_LIST; the previous instance is unregistered and its rows cleared
	 * first.
	 */
	private HHApiListLoader<Topic> topicListLoader;
	private TopicListApi topicListApi;
	/**
	 * Kept so onApiCallFinished can match its response by identity.
	 */
	private TopicListApi topicStickApi;

    
    /**
     * List header holding one row per pinned topic; stays invisible if no pinned topics arrive.
     */
    private ViewGroup stickViewGroup;
    
    private LayoutInflater inflater;

    private View view;
    
    /**
     * False at start and after each pull; set by the first successful load that follows.
     */
    private boolean firstPageLoaded = false;
    
    /**
     * Only ever incremented, never reset by refresh, so it counts successful loads over the
     * fragment's whole life.
     */
    private int pageCount = 0;
    
    private RefreshableView refreshableView;
    
    /**
     * Ids of topics shown in the pinned header, handed to the adapter on every list reload.
     */
    private Set<String> stickTopicIds = new HashSet<String>();
    
    private static final int UPDATE_LIST = 0;
    
    /**
     * A no-argument Handler is bound to the looper of the thread that creates it, so reloads asked
     * for from the refresh and API callbacks run there.
     */
    private Handler handler = new Handler() {
    	@Override
    	public void handleMessage(Message msg) {
    		if(msg.what == UPDATE_LIST) {
		        // Reset first, then re-add every pinned id, so each reload starts with only the
		        // header's topics recorded in the adapter.
		        adapter.resetDisplayedTopicId();
		        for(String topicId : stickTopicIds) {
		        	adapter.addDisplayedTopicId(topicId);
		        }
		        
		        loadData();
    		}
    	}
    };

    @Override
    public View onCreateView(LayoutInflater mInflater, ViewGroup container, Bundle savedInstanceState) {
    	// Kept for initView and showStickView, which inflate rows after this method returns.
    	inflater = mInflater;
        view = inflater.inflate(R.layout.home_tab_topic, null);
        
        // Read from the activity's intent rather than fragment arguments; a missing extra leaves
        // the field null.
        Intent intent = getActivity().getIntent();
        boardId = intent.getStringExtra("board_id");
        relatedObjectId = intent.getStringExtra("topic_relatedObject_Id");
        relatedObjectName = intent.getStringExtra("topic_relatedObject_name");
        relatedObjectType = intent.getStringExtra("topic_relatedObject_type");
        tagNames = intent.getStringArrayExtra("topic_tag_names");
        title = intent.getStringExtra("title");
        
        adapter = new TopicListAdapter((BaseActivity)getActivity(), GA_PREFIX);
        
        // Must run before the header is added, because it assigns listView and adds the footer;
        // header and footer both go in before setAdapter, which older platform versions require.
        initView();
        
        //加入置顶view
        stickViewGroup = (ViewGroup)inflater.inflate(R.layout.topiclist_viewgroup, null);
        // Made visible only by showStickView, so with no pinned topics the empty header never
        // shows.
        stickViewGroup.setVisibility(View.INVISIBLE);
        listView.addHeaderView(stickViewGroup);
        
        listView.setAdapter(adapter);

        topicStickApi = new TopicListApi();
        // If neither id is set, the request is sent without setStickOn.
        if(!TextUtils.isEmpty(relatedObjectId)) {
        	topicStickApi.setStickOn(relatedObjectId);
        } else if(!TextUtils.isEmpty(boardId)) {
        	topicStickApi.setStickOn(boardId);
        } 
        NetworkMgr.getInstance().startSync(topicStickApi);
        
        /* Google Analytics */
		((BaseActivity)getActivity()).trackPageView("topiclist." + relatedObjectType 
				+ "_" + currentCommitType + "_" + ((AccountManager.getInstance().isLogin())?"login":"unlogin"));
		
		((BaseActivity)getActivity()).trackPageView(GA_PREFIX);	//google analytics
        
        // Receives every API completion; onApiCallFinished ignores all but the pinned-topic
        // response.
        NetworkMgr.getInstance().addOnApiCallFinishedListener(this);

        return view;
    }
    
	private void initView() {
		refreshableView = (RefreshableView)view.findViewById(R.id.RefreshableView);
		refreshableView.setOnRefreshListener(new RefreshableView.PullToRefreshListener(){

			@Override
			public void onRefresh() {
				// Cleared so onLoadingSucceeded closes the pull indicator on the next success.
				firstPageLoaded = false;
				// Goes through the same handler path as the first load, so the pinned header is
				// kept as it is and not fetched again.
				handler.sendEmptyMessage(UPDATE_LIST);
			}
			
		}, 0);
		
		listView = (ListView)view.findViewById(android.R.id.list);
		listView.setDivider(null);

		newTopicBtn = (ImageView)view.findViewById(R.id.NewTopicBtn);
		newTopicBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(), NewTopicActivity.class);
				// Each extra is passed only when non-empty, so NewTopicActivity sees absent keys
				// rather than blank values.
				if (relatedObjectName != null && !relatedObjectName.equals("")){
					intent.putExtra("related_object_name", relatedObjectName);
				}
				if (relatedObjectId != null && !relatedObjectId.equals("")){
					intent.putExtra("related_object_id", relatedObjectId);
				}
				if (relatedObjectType != null && !relatedObjectType.equals("")){
					intent.putExtra("related_object_type", relatedObjectType);
				}
				if(!TextUtils.isEmpty(boardId)) {
					intent.putExtra("board_id", boardId);
				}
				startActivity(intent);
				getActivity().overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
				
				/* GA start */
				((BaseActivity)getActivity()).trackEvent(GA_PREFIX, "new.topic" 
							+ ".click" 
							+ ((AccountManager.getInstance().isLogin())?".login":".unlogin"));
			}
		});
		
		titleTextView = (TextView)view.findViewById(R.id.topic_title);
		// A non-null relatedObjectName wins even when empty, so an empty extra shows a blank title
		// instead of the fallbacks.
		if(relatedObjectName != null) {
			titleTextView.setText(relatedObjectName);
		} else if(!TextUtils.isEmpty(title)) {
			titleTextView.setText(title);
		} else {
			titleTextView.setText("论坛");
		}
		
		// Footer button that shows loading and error text from the loader callbacks.
		View bottom = inflater.inflate(R.layout.list_btn, null);
		btnBottom = (Button)bottom.findViewById(R.id.Btn);
		listView.addFooterView(bottom);

		backBtn = (LinearLayout)view.findViewById(R.id.BtnBack);
		
		view.findViewById(R.id.BackIcon).setVisibility(View.VISIBLE);		
		backBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Finishes the whole host activity, not just this fragment.
				getActivity().finish();
			}
		});
	}
	
	private void loadData() {
        topicListApi = new TopicListApi(0, 20);
        // Filters combine: related object, board and tags are each set when present.
        if(relatedObjectId != null && !"".equals(relatedObjectId)) {
        	topicListApi.setRelatedObjectId(relatedObjectId);
        }
        if(!TextUtils.isEmpty(boardId)) {
        	topicListApi.setBoardId(boardId);
        }
        if ((tagNames != null) && (tagNames.length>0) ) {
        	topicListApi.setTagNames(tagNames);
        }
        
        // Skipped on the first load; later, the old loader stops receiving results and its rows
        // are dropped before the new one starts.
        if (topicListLoader != null){
    		NetworkMgr.getInstance().removeOnApiCallFinishedListener(topicListLoader);
    		adapter.removeAll();
        }
        // Listener and registration follow init, so results for the new api reach this loader only
        // once it is set up.
        topicListLoader = new HHApiListLoader<Topic>(adapter, listView, topicListApi);
        topicListLoader.init();
        topicListLoader.setOnLoadListener(new HHApiListLoader.OnLoadListener() {

            @Override
            public void onStartLoading() {
                btnBottom.setEnabled(false);
                btnBottom.setVisibility(View.VISIBLE);
                btnBottom.setText("正在载入中，请稍候...");
            }

            @Override
            public void onLoadingFailed() {
                btnBottom.setEnabled(false);
                btnBottom.setVisibility(View.VISIBLE);
                // Picks the message by connectivity: with a network the server is blamed, without
                // one the network is.
                if (NetworkUtils.isNetworkAvailable(getActivity().getApplicationContext())){
                	btnBottom.setText("服务器开小差了，稍等一会吧...");
                }else{
                	btnBottom.setText("您的网络好像不给力哦～");
                }
            }

            @Override
            public void onLoadingFinished() {
                btnBottom.setEnabled(true);
                // Hidden again once a load ends, so the footer shows only during loading or after
                // a failure.
                btnBottom.setVisibility(View.GONE);
            }
            
            @Override
            public void onLoadingSucceeded() {
                // onRefresh clears firstPageLoaded, so the pull-to-refresh indicator is closed only
                // on the first success after each refresh. Later page loads leave it alone.
                if(!firstPageLoaded){
                    firstPageLoaded = true;
                    refreshableView.finishRefreshing();
                }

                ((BaseActivity)getActivity()).trackEvent(GA_PREFIX, "load.more.data." + pageCount);
                // The event is sent before the increment, so the first success is logged as
                // load.more.data.0, the next as load.more.data.1.
                pageCount ++;
            }

        });
        NetworkMgr.getInstance().addOnApiCallFinishedListener(topicListLoader);
	}

    @Override
    public void onApiCallFinished(ApiCallResponse<?> response) {
        // Identity check: the list loader's responses also arrive here and are skipped.
        if(response.getApi() == topicStickApi) {
        	if(response.isSucceeded() && response.getData() != null) {
            	// Assumes the pinned-topic api returns a Topic array; any other type would throw
            	// ClassCastException.
            	Topic[] topicSticks = ((Topic[])response.getData());
            	if(topicSticks != null && topicSticks.length > 0) {
            		showStickView(topicSticks);
            	}
            }
            
            // Sent on success and failure alike, so the list still loads when the pinned request
            // fails or returns nothing.
            handler.sendEmptyMessage(UPDATE_LIST);
            
        }
    }     
    
    private void showStickView(Topic[] topicStick) {
    	int count = topicStick.length;
    	for(int i = 0; i < count; i++) {
    		
    		// Each pinned topic gets its own row inflated from the list item layout and added to
    		// the header, not recycled.
    		View stickLinearLayout = inflater.inflate(R.layout.topiclist_element, null);
    		
    		ImageView ownerAvaterImageView = (ImageView)stickLinearLayout.findViewById(R.id.ownerAvaterImageView);
    		TextView titleTextView = (TextView)stickLinearLayout.findViewById(R.id.titleTextView);
    		TextView metaTextView = (TextView)stickLinearLayout.findViewById(R.id.metaTextView);
    		View stickMark = stickLinearLayout.findViewById(R.id.StickMark);
            View popularMark = stickLinearLayout.findViewById(R.id.PopularMark);
            View selectedMark = stickLinearLayout.findViewById(R.id.SelectedMark);
            ViewGroup imageContainer = (ViewGroup)stickLinearLayout.findViewById(R.id.ImageContainer);
    		
    		final TextView commentCountTextView = (TextView)stickLinearLayout.findViewById(R.id.commentCountTextView);
    		
    		Topic topic = topicStick[i];
    		// Recorded before the row is drawn, so the next UPDATE_LIST passes it to the adapter.
    		stickTopicIds.add(topic.get_id());
    		
    		/** 加载头像 */
            String avatarUrl = topic.getOwner().getAvatar().getUrl();
            if(TextUtils.isEmpty(avatarUrl)){
            	avatarUrl = "drawable://" + R.drawable.user_default_image;
            }
            ImageUtil.loadRoundBitmap(avatarUrl,ownerAvaterImageView, TopicListAdapter.AVATER_DISPLAY_IMAGE_OPTIONS);
            
            /** 文章内容 */
            titleTextView.setText(Html.fromHtml(topic.getTitle()));
            // Always shown here, since every row in this header is a pinned topic.
            stickMark.setVisibility(View.VISIBLE);
            popularMark.setVisibility(topic.isPopular() ? View.VISIBLE : View.GONE);
            selectedMark.setVisibility(topic.isSelected() ? View.VISIBLE : View.GONE);
            
            /** 最后评论时间 */
            List<String> metaStrings = new ArrayList<String>();
            // Pieces are joined with a middle dot, e.g. a time string and 12次浏览 become "time ·
            // 12次浏览"; with neither, the meta line is hidden.
            if (topic.getLastCommentedTime() != null) {
                metaStrings.add(UnixTimestampUtils.changeTimestampToStr(topic.getLastCommentedTime().longValue()));
            }
            
            /** 文章阅读量 */
            if (topic.getViewedCount()>0){
            	metaStrings.add(topic.getViewedCount() + "次浏览");
            }
            if (metaStrings.size()>0) {
            	metaTextView.setText(StringUtils.implode(metaStrings, " \u00b7 "));  
            	metaTextView.setVisibility(View.VISIBLE);
            } else {
            	metaTextView.setVisibility(View.GONE);
            }
            
            /** 文章图片 */
            List<String> imageUrls = new ArrayList<String>();
            boolean displayPlayIcon = false;
            // Thumbnails are requested at 60dp, converted to pixels for the current screen
            // density.
            int width = DensityUtil.dip2px(getActivity().getApplicationContext(),60.0f);
    		int height = DensityUtil.dip2px(getActivity().getApplicationContext(),60.0f);
            if (topic.getVideos() != null) {
            for (TopicVideo video : topic.getVideos()) {
                // Only videos with a non-empty image URL contribute; any such thumbnail turns on
                // the play icon for every slot.
                if (video.getImage() != null && !TextUtils.isEmpty(video.getImage().getUrl())) {
                	String videoImage = TextUtils.isEmpty(video.getImage().getUrl()) ? "drawable://" + R.drawable.default_video_image
                			: video.getImage().getUrl(width, height);
                    imageUrls.add(videoImage);
                    displayPlayIcon = true;
                }
            	}
            }
            // Topic images are used only when no video thumbnail was found, so the two are never
            // mixed.
            if (imageUrls.size() == 0 && topic.getImages() != null) {
            	for (TopicImage image : topic.getImages()) {
            		if (!TextUtils.isEmpty(image.getUrl())) {
            			imageUrls.add(image.getUrl(width,height));
            		}
            	}
            }
            if (imageUrls.size() == 0) {
                imageContainer.setVisibility(View.GONE);
            } else {
                imageContainer.setVisibility(View.VISIBLE);
                // Walks the container's fixed slots: with 2 URLs and 3 slots the third is
                // INVISIBLE, keeping its space; URLs beyond the slot count are not shown.
                for (int j = 0; j < imageContainer.getChildCount(); j++) {
                    View imageViewItem = imageContainer.getChildAt(j);
                    if (j >= imageUrls.size()) {
                        imageViewItem.setVisibility(View.INVISIBLE);
                    } else {
                        imageViewItem.setVisibility(View.VISIBLE);

                        RoundImageView imageView = (RoundImageView)imageViewItem.findViewById(R.id.ImageView);
        				imageView.setRectAdius(5.0f);
        				// Placeholder first, then any earlier task on this view is cancelled
        				// before the new image is requested.
        				imageView.setImageResource(R.drawable.default_image);
        				ImageLoader.getInstance().cancelDisplayTask(imageView);  
        				ImageLoader.getInstance().displayImage(imageUrls.get(j), imageView);
        				
        				imageViewItem.findViewById(R.id.PlayIcon).setVisibility(displayPlayIcon ? View.VISIBLE : View.GONE);
                    }


                }
            }

            /** 读帖数，评论数 */
    		if(topic.getCommentCount() > 0) {
    			commentCountTextView.setVisibility(View.VISIBLE);
    			commentCountTextView.setText(String.valueOf(topic.getCommentCount()));
    			
    			/** 读帖数数据读取本地数据库 */
    	        CachedData cachedData = CachedData.readFromDatabase("TopicActivity.ViewedCommentCount:" + topic.get_id());
    	        
    	        // The cache holds the comment count last seen for this topic. With cached 5 and
    	        // current 5 the badge is greyed and disabled; with current 7 it is white. With no
    	        // cache entry the layout's default styling stays.
    	        if (cachedData != null && cachedData.getData() != null) {
    	            // A cached value that is not a plain integer makes Integer.valueOf throw
    	            // NumberFormatException.
    	            int lastViewedCommentCount = Integer.valueOf(String.valueOf(cachedData.getData()));
    	            if (lastViewedCommentCount >= topic.getCommentCount()) {
    	            	commentCountTextView.setEnabled(false);
    	            	commentCountTextView.setTextColor(Color.parseColor("#cbd0d3"));
    	            } else {
    	            	commentCountTextView.setEnabled(true);
    	            	commentCountTextView.setTextColor(Color.parseColor("#ffffff"));
    	            }
    	        }
    		} else {
    			// INVISIBLE rather than GONE, so rows keep the same layout with or without
    			// comments.
    			commentCountTextView.setVisibility(View.INVISIBLE);
    		}
            
            // The click handler reads the topic id back from this tag.
            stickLinearLayout.setTag(topicStick[i].get_id());
            stickLinearLayout.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(getActivity(),
							TopicActivity.class);
					intent.putExtra("topicID", (String)v.getTag());
					startActivity(intent);
					getActivity().overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
					
					// Greys the badge at once on open, without waiting for the cache to be
					// updated.
					commentCountTextView.setEnabled(false);
	            	commentCountTextView.setTextColor(Color.parseColor("#cbd0d3"));
				}
			});
            
            stickViewGroup.addView(stickLinearLayout);
    	}
    	stickViewGroup.setVisibility(View.VISIBLE);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Both are removed, since each was added separately to the NetworkMgr singleton.
        NetworkMgr.getInstance().removeOnApiCallFinishedListener(this);
        NetworkMgr.getInstance().removeOnApiCallFinishedListener(topicListLoader);
    }

	public String getRelatedObjectName() {
		return relatedObjectName;
	}

	public void setRelatedObjectName(String relatedObjectName) {
		this.relatedObjectName = relatedObjectName;
	}

	public String getRelatedObjectId() {
		return relatedObjectId;
	}

	/**
	 * onCreateView overwrites this from the intent; a value set afterwards affects later reloads
	 * and new-topic clicks, but not the pinned request or the title already shown.
	 */
	public void setRelatedObjectId(String relatedObjectId) {
		this.relatedObjectId = relatedObjectId;
	}
	
	/** 渐变动画 */
	public static final DisplayImageOptions options = ImageUtil.ROOT_OPTIONS
			.showImageForEmptyUri(R.drawable.default_image)
			.showStubImage(R.drawable.default_image)
			.displayer(new FadeInBitmapDisplayer(500))
			.displayer(new RoundedBitmapDisplayer(15))
			.build();
}
