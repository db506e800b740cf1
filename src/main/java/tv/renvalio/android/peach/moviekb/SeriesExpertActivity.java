/*
 * Lists SeriesExpert entries (users with scores) for the series given in the "seriesId" intent
 * extra. For a logged-in user who is not in that list, it also shows the user's own score in the
 * footer. loadList builds the footer, the adapter and a load-once HHApiListLoader over
 * SeriesExpertIndexApi with a limit of 10, then initializes the loader. When the loader reports it
 * has finished, loadSelfScore starts a SeriesExpertMineApi call through NetworkMgr.
 * onApiCallFinishedListener, which onCreate registers, picks out that call's response by identity
 * and fills the self-score row.
 */
package tv.renvalio.android.peach.moviekb;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

import tv.renvalio.android.api.SeriesExpertIndexApi;
import tv.renvalio.android.api.SeriesExpertMineApi;
import tv.renvalio.android.app.AccountManager;
import tv.renvalio.android.app.BaseActivity;
import tv.renvalio.android.data.SeriesExpert;
import tv.renvalio.android.data.Topic;
import tv.renvalio.android.ocher.widget.SeriesExpertAdapter;
import tv.renvalio.android.widget.HHApiListLoader;
import tv.renvalio.android.widget.HHApiListLoader.OnLoadListener;
import tv.renvalio.peterson.api.ApiCallResponse;
import tv.renvalio.peterson.network.NetworkMgr;
import tv.renvalio.peterson.network.NetworkMgr.OnApiCallFinishedListener;
import tv.renvalio.peterson.network.NetworkUtils;

public class SeriesExpertActivity extends BaseActivity {
	private final String GA_PREFIX = "seriesExpert";
	
	private String seriesId;
	
	private SeriesExpertAdapter adapter;
	private SeriesExpertIndexApi seriesExpertIndexApi;		  
	private HHApiListLoader<SeriesExpert> listLoader;

	private SeriesExpertMineApi seriesExpertMineApi;

	/**
	 * The footer is kept in a field because the response listener fills its self-score views
	 * later.
	 */
	private View bottom;
	
	private void loadList() {
		final LayoutInflater inflater = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);  
		this.bottom = inflater.inflate(R.layout.series_expert_list_bottom, null);
		final TextView loadingTips = (TextView) bottom.findViewById(R.id.LoadingTips);
		
		// The footer's guide link opens TopicActivity on the score topic.
		bottom.findViewById(R.id.GuideTopic).setOnClickListener(new OnClickListener() {			
			@Override
			public void onClick(final View v) {
				 Intent intent = new Intent(SeriesExpertActivity.this.getApplicationContext(), TopicActivity.class);				 
				 intent.putExtra("topicID", Topic.SCORE_TOPIC_ID);
				 SeriesExpertActivity.this.startActivity(intent);	
			}
		});
				
		ListView list = (ListView) this.findViewById(R.id.List);
		list.setDivider(null);
		list.addFooterView(bottom);
		this.adapter = new SeriesExpertAdapter(this, this.GA_PREFIX);
		list.setAdapter(this.adapter);
					  		  		 
		this.seriesExpertIndexApi = new SeriesExpertIndexApi(this.seriesId);
		// At most 10 entries are requested, and load-once mode is turned on for the loader.
		this.seriesExpertIndexApi.setLimit(10);
		this.listLoader = new HHApiListLoader<SeriesExpert>(this.adapter, list, this.seriesExpertIndexApi);
		this.listLoader.setLoadOnce(true);
		this.listLoader.setOnLoadListener(new OnLoadListener() {
			@Override
			public void onStartLoading() {
				loadingTips.setVisibility(View.VISIBLE);
				loadingTips.setText("正在载入中，请稍候...");
			}

			@Override
			public void onLoadingSucceeded() {
			}

			@Override
			public void onLoadingFailed() {
				loadingTips.setVisibility(View.VISIBLE);
				if (NetworkUtils.isNetworkAvailable(SeriesExpertActivity.this.getApplicationContext()))
					loadingTips.setText("服务器开小差了，稍等一会吧...");
				else
					loadingTips.setText("您的网络好像不给力哦～");
			}

			// Self-score is requested only after the list has finished loading. This order matters
			// because the alreadyListed check reads the entries already in the adapter.
			@Override
			public void onLoadingFinished() {
				loadingTips.setVisibility(View.GONE);
				SeriesExpertActivity.this.loadSelfScore();
			}
		});
		NetworkMgr.getInstance().addOnApiCallFinishedListener(this.listLoader);
		this.listLoader.init();
	}
	
	private void loadSelfScore() {		
		// Without a login no request is made, so seriesExpertMineApi stays null and the footer row
		// stays in its layout state.
		if (AccountManager.getInstance().isLogin()) { 
			this.seriesExpertMineApi = new SeriesExpertMineApi(this.seriesId);
			NetworkMgr.getInstance().startSync(this.seriesExpertMineApi);
		}
	}	
		
	private OnApiCallFinishedListener onApiCallFinishedListener = new OnApiCallFinishedListener() {		
		@Override
		public void onApiCallFinished(ApiCallResponse<?> resp) {
			// NetworkMgr sends every finished call to this listener, so the response is matched by
			// object identity with the stored request. Responses from the list loader and all
			// other calls are ignored.
			if (resp.getApi() == SeriesExpertActivity.this.seriesExpertMineApi) {
				 if (resp.isSucceeded() && resp.getData() != null) {
					 final SeriesExpert seriesExpert = (SeriesExpert) resp.getData();
					 
					 // Entries are matched by user id using equals. With list user ids 12 and 34
					 // and an own id of 34, alreadyListed becomes true and the row stays hidden; a
					 // null own id never matches.
					 boolean alreadyListed = false;
					 List<SeriesExpert> list = null;					 
					 if (SeriesExpertActivity.this.adapter != null)
						list = SeriesExpertActivity.this.adapter.getListData();	
					 
					 if (seriesExpert.getUser() != null) {		
						 // 自己已在榜单中显示时不再单独显示自己的积分
						 if (list != null) {
							 for (SeriesExpert s : list)					 
								 if (s.getUser() != null && seriesExpert.getUser().getId() != null
										 && seriesExpert.getUser().getId().equals(s.getUser().getId())) {
									 alreadyListed = true;
									 break;
								 }
						 }
						 
						 if (!alreadyListed) {
							 // The self-score row opens that user's UserActivity when tapped.
							 SeriesExpertActivity.this.bottom.findViewById(R.id.SelfScoreContainer).setVisibility(View.VISIBLE);
							 SeriesExpertActivity.this.bottom.findViewById(R.id.SelfScoreContainer).setOnClickListener(new View.OnClickListener() {								
								@Override
								public void onClick(View v) {
							        Intent intent = new Intent(SeriesExpertActivity.this, UserActivity.class);
							        intent.putExtra("userId", seriesExpert.getUser().getId());
							        SeriesExpertActivity.this.startActivity(intent);									
								}
							});					
							 
							((TextView) SeriesExpertActivity.this.bottom.findViewById(R.id.IndexTextView)).setText("?");
							((TextView) SeriesExpertActivity.this.bottom.findViewById(R.id.IndexTextView)).setBackgroundResource(R.drawable.main_bg_rounded_flat_background);
							// With an empty avatar URL no image is requested, and the image view
							// keeps its layout default.
							if (!TextUtils.isEmpty(seriesExpert.getUser().getAvatarUrl())) {
								ImageLoader.getInstance().displayImage(seriesExpert.getUser().getAvatarUrl(), 
									 (ImageView) SeriesExpertActivity.this.bottom.findViewById(R.id.AvatarImageView));	 
							}
							((TextView) SeriesExpertActivity.this.bottom.findViewById(R.id.NicknameTextView)).setText(seriesExpert.getUser() == null ? "" : seriesExpert.getUser().getNick());						 
							((TextView) SeriesExpertActivity.this.bottom.findViewById(R.id.ScoreTextView)).setText("在本剧获得 " + seriesExpert.getScore() + " 积分");							
						 }
					 }				 
				 }	 
			 }
		}
	};	

	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.series_expert_list);
		
		String seriesName = this.getIntent().getStringExtra("seriesName");
		this.seriesId = this.getIntent().getStringExtra("seriesId");
		
		if (TextUtils.isEmpty(this.seriesId))
			this.finish();
		
		TextView view = ((TextView) this.findViewById(R.id.Title));
		// With no series name, the header shows a generic back label instead.
		view.setText(TextUtils.isEmpty(seriesName) ? "返回" : seriesName);
		
		this.findViewById(R.id.BtnBack).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(final View v) {
				SeriesExpertActivity.this.finish();
			}
		});
		this.loadList();	
		NetworkMgr.getInstance().addOnApiCallFinishedListener(this.onApiCallFinishedListener);
	}
	
	@Override
	public void onDestroy() {
		// Both listeners registered on the NetworkMgr singleton are removed. The loader is
		// null-checked in case loadList never ran.
		super.onDestroy();
		NetworkMgr.getInstance().removeOnApiCallFinishedListener(this.onApiCallFinishedListener);
        if (this.listLoader != null)
            NetworkMgr.getInstance().removeOnApiCallFinishedListener(this.listLoader);
	}
}
