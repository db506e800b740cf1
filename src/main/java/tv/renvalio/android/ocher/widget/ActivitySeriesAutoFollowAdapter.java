/*
 * Turns a list of auto-follow Activity records into series rows and handles taps on them. getView
 * takes the Series from either the user or the device auto-follow variant and fills in the title,
 * the update state, the watched episode, the star rating and the cover. It also stores the row
 * position and the Activity on the view, and the shared AdapterOnClickListener reads both back. In
 * edit mode a tap removes the row, starts a PlayRecordDeleteApi sync and tracks a delete event.
 * Otherwise a tap opens SeriesActivity and tracks a click event. In both cases the series id is
 * removed from the updated-series set.
 */
package tv.renvalio.android.ocher.widget;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

import tv.renvalio.android.api.PlayRecordDeleteApi;
import tv.renvalio.android.app.BaseActivity;
import tv.renvalio.android.data.Activity;
import tv.renvalio.android.data.ActivityDeviceSeriesAutoFollow;
import tv.renvalio.android.data.ActivityUserSeriesAutoFollow;
import tv.renvalio.android.data.DataMgr;
import tv.renvalio.android.data.Series;
import tv.renvalio.android.data.Setting;
import tv.renvalio.android.data.Tag;
import tv.renvalio.android.data.Video;
import tv.renvalio.android.peach.moviekb.R;
import tv.renvalio.android.peach.moviekb.SeriesActivity;
import tv.renvalio.android.widget.IHHListAdapter;
import tv.renvalio.android.widget.ImageAdapter;
import tv.renvalio.peterson.network.NetworkMgr;

public class ActivitySeriesAutoFollowAdapter extends ImageAdapter implements IHHListAdapter<Activity> {
	
	private final BaseActivity activity;
	private final AdapterOnClickListener onClickListener;
	/**
	 * Backing rows; setListData swaps the reference and onClick removes from it in place, so the
	 * list handed in must support remove.
	 */
	private List<Activity> activityUserSeriesFollows; 
	/**
	 * Stays null when the setting is absent or its value is not a Set; every use checks for null
	 * first.
	 */
	private Set<String> updatedSeriesIds;
    /**
     * Category tag name to tracking key, filled once by initCateMap and read by getCategory.
     */
    private HashMap<String, String> cateMap ;
	private final String prefix;
	/**
	 * Set by notifyEdit and cancelEdit; it decides whether the delete icon shows and whether a tap
	 * deletes or opens the series.
	 */
	private boolean isEdit=false;
	
	public ActivitySeriesAutoFollowAdapter(final BaseActivity activity, final String prefix) {
		this.activity = activity;
		this.activityUserSeriesFollows = new ArrayList<Activity>();
		this.prefix = prefix;
		this.onClickListener = new AdapterOnClickListener();
		this.initCateMap();
		// The setting is read once here; rows and clicks then share this same set object.
		Setting setting = DataMgr.getInstance().getSetting("Notification.UpdatedSeriesList");
		if (setting != null && setting.getValue() instanceof Set) {
			this.updatedSeriesIds = (Set<String>)setting.getValue();
		}
	}
	
	/**
	 * Returns true when any category-type tag is named 电视剧, and false when none is or the list is
	 * empty.
	 */
	private static boolean isTVSeries(final Series s) {
		List<Tag> tagList = s.getTagsOfType(Integer.valueOf(Tag.TYPE_SERIES_CATEGORY));
		for (Tag tag : tagList) {
			if ("电视剧".equals(tag.getName())) {
				return true;
			}
		}
		return false;
	}
	@Override
	public int getCount() {
		return this.activityUserSeriesFollows.size();
	}
	@Override
	public int getDefaultImageResource() {
		return R.raw.default_image_with_logo;
	}
	@Override
	public Object getItem(final int position) {
		// Returns the position, not the Activity; rows get their Activity from view tags instead.
		return position;
	}
	@Override
	public long getItemId(final int position) {
		return position;
	}
	@Override
	public List<Activity> getListData() {
		return this.activityUserSeriesFollows;
	}
	@SuppressLint("UseValueOf")
	@Override
	public View getView(final int position, View convertView, final ViewGroup parent) {
		ViewHolder holder = null;
		// A new row is inflated once and its child views are cached in a ViewHolder kept as the
		// plain tag; recycled rows reuse it.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = this.activity.getLayoutInflater().inflate(R.layout.series_record_element, null);
			
			holder.FollowerState = (TextView)convertView.findViewById(R.id.FollowerState);
			holder.Image = (ImageView)convertView.findViewById(R.id.Image);
			holder.UpdateTip = (TextView)convertView.findViewById(R.id.UpdateTip);
			holder.Title = (TextView)convertView.findViewById(R.id.Title);
			holder.Statics = (TextView)convertView.findViewById(R.id.Statics);
			holder.UpdateState = (TextView)convertView.findViewById(R.id.UpdateState);
			holder.deleteImage = (ImageView)convertView.findViewById(R.id.DeleteImage);
			
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder)convertView.getTag();
		}
		    // Set on every bind, because a recycled row keeps the visibility of whatever it showed
		    // last.
		    if(isEdit){
		    	holder.deleteImage.setVisibility(View.VISIBLE);
		    }else{
		    	holder.deleteImage.setVisibility(View.GONE);
		    }
		    
		final Activity activity = this.activityUserSeriesFollows.get(position);
		// onClick reads these two keyed tags, so they must be rewritten on each bind or a recycled
		// row would act on its old item.
		convertView.setTag(R.id.Position, position);
		convertView.setTag(R.id.Activity, activity);
		
		// For Activity types other than the two auto-follow variants s stays null; the row's
		// fields are then left as they are and taps do nothing.
		Series s = null;
		if (activity instanceof ActivityUserSeriesAutoFollow) {
			s = ((ActivityUserSeriesAutoFollow)activity).getRelatedObject();
		} else if (activity instanceof ActivityDeviceSeriesAutoFollow){
			s = ((ActivityDeviceSeriesAutoFollow)activity).getRelatedObject();
		}
		holder.UpdateTip.setVisibility(View.GONE);
		if (s != null) {
			holder.Title.setText(s.getName());
			
			holder.Statics.setVisibility(View.GONE);
			// A recycled row may have hidden the state line, so it is shown again up front.
			holder.UpdateState.setVisibility(View.VISIBLE);
			if (isTVSeries(s)) {
				Video video = s.getLatestVideo();
				if (video != null) {
					// The latest episode number is compared with the total, e.g. 12 of 40 gives
					// "更新到12集" while 40 of 40 gives "40集全".
					if (video.getNumber() < s.getTotalEpisodeCount().intValue()) {
						holder.UpdateState.setText("更新到" + video.getNumber() + "集");
					} else {
						holder.UpdateState.setText(s.getTotalEpisodeCount() + "集全");
					}
					
					// The new-episode tip shows only for a series whose id is still in the updated
					// set.
					if (this.updatedSeriesIds != null && this.updatedSeriesIds.contains(s.getId())) {
						holder.UpdateTip.setVisibility(View.VISIBLE);
					} else {
						holder.UpdateTip.setVisibility(View.GONE);
					}
				} else {
					holder.UpdateState.setVisibility(View.GONE);
				}
				
				// Hidden unless a watched episode above 0 shows, so a recycled row keeps no old line.
				holder.FollowerState.setVisibility(View.GONE);
				if (activity.getWatchedLatestVideo() != null) {
					int watchedNumber=activity.getWatchedLatestVideo().getNumber();
					if(watchedNumber>0){
						holder.FollowerState.setText("我看到：第" + watchedNumber + "集");
						holder.FollowerState.setVisibility(View.VISIBLE);
					}
					
				}
			} else {
				// A series that is not a TV drama shows its first four tag names at most, each
				// followed by a space, e.g. five tags A..E give "A B C D ".
				StringBuilder sb = new StringBuilder();
				List<Tag> tags = s.getTags();
				for (int i=0; i<4 && i<tags.size(); i++) {
					sb.append(tags.get(i).getName()).append(" ");
				}
				holder.UpdateState.setText(sb.toString());
				holder.FollowerState.setVisibility(View.GONE);
			}
			
			if (s.getScore() != null && s.getScore() > 0) {
				StringBuilder sb = new StringBuilder();
				// The loop runs while i < score/2.0, so it draws score/2 stars rounded up: score 7
				// gives 3.5 and four stars, score 8 gives four.
				for (int i=0; i<s.getScore()/2.0; i++) {
					sb.append("★");
				}
				holder.Statics.setText(sb.toString());
				holder.Statics.setVisibility(View.VISIBLE);
			} else {
				holder.Statics.setVisibility(View.GONE);
			}
			
			// The default image goes in first so that a recycled row does not show the old cover;
			// loading is skipped for an empty URL.
			holder.Image.setImageResource(this.getDefaultImageResource());
			final String url = s.getImageUrl(60, 80);
			if(!TextUtils.isEmpty(url)){
			this.loadImage(url, holder.Image);
			}
		}
		convertView.setOnClickListener(this.onClickListener);
		return convertView;
	}
	@SuppressLint("UseValueOf")
	@Override
	public boolean setListData(final List<Activity> listData) {
		// The given list is kept by reference, not copied, and false is always returned.
		this.activityUserSeriesFollows = listData;
		this.notifyDataSetChanged();
		return false;
	}
	private class ViewHolder {
	    public ImageView Image;
        public TextView Title;
        public TextView UpdateState;
        public TextView Statics;
        public TextView FollowerState;
        public TextView UpdateTip;
        public ImageView  deleteImage;
    }
	public class AdapterOnClickListener implements View.OnClickListener {
		@SuppressLint("UseValueOf")
		@Override
		public void onClick(final View v) {
			// Both tags were written by getView for the row that was last bound to this view.
			final int position = (Integer)v.getTag(R.id.Position);
			final Activity activity = (Activity)v.getTag(R.id.Activity);
			final ViewHolder holder = (ViewHolder)v.getTag();
			Series s = null;
			if (activity instanceof ActivityUserSeriesAutoFollow) {
				s = ((ActivityUserSeriesAutoFollow)activity).getRelatedObject();
			} else if (activity instanceof ActivityDeviceSeriesAutoFollow){
				s = ((ActivityDeviceSeriesAutoFollow)activity).getRelatedObject();
			}
			
			if (s != null) {
				if(isEdit){
					// The row is removed by its bound position and the list is refreshed before
					// the delete request is sent.
					ActivitySeriesAutoFollowAdapter.this.activityUserSeriesFollows.remove(position);
					ActivitySeriesAutoFollowAdapter.this.notifyDataSetChanged();
					NetworkMgr.getInstance().startSync(new PlayRecordDeleteApi(s.getId()));
					
					// No event is sent when the category is empty; otherwise, e.g. category
					// "tvplay" at position 2 gives "tvplayseries_delete3", with 1-based positions.
					if(!(ActivitySeriesAutoFollowAdapter.this.getCategory(s).equals(""))){
						ActivitySeriesAutoFollowAdapter.this.activity.trackEvent(ActivitySeriesAutoFollowAdapter.this.prefix, ActivitySeriesAutoFollowAdapter.this.getCategory(s)+"series_delete"+(position+1));
					}
				}else{
					
					final Intent intent = new Intent(ActivitySeriesAutoFollowAdapter.this.activity, SeriesActivity.class);
					intent.putExtra("series", s);
					ActivitySeriesAutoFollowAdapter.this.activity.startActivity(intent);
					if(!(ActivitySeriesAutoFollowAdapter.this.getCategory(s).equals(""))){
						ActivitySeriesAutoFollowAdapter.this.activity.trackEvent(ActivitySeriesAutoFollowAdapter.this.prefix, ActivitySeriesAutoFollowAdapter.this.getCategory(s)+"series_click"+(position+1));
					}
				}
				// The id is dropped from the shared set so the tip stays hidden on later binds;
				// the tip on this row is hidden at once.
				if (ActivitySeriesAutoFollowAdapter.this.updatedSeriesIds != null) {
					ActivitySeriesAutoFollowAdapter.this.updatedSeriesIds.remove(s.getId());
				}
				holder.UpdateTip.setVisibility(View.GONE);
			}
		}
	}
	
	public void notifyEdit(){
		// Turns edit mode on and redraws the rows so the delete icons appear; cancelEdit below
		// does the reverse.
		this.isEdit=true;
		this.notifyDataSetChanged();
	}
	public void cancelEdit(){
		this.isEdit=false;
		this.notifyDataSetChanged();
	}
	//初始化
	private void initCateMap(){
		// Only these six category names yield a tracking key; any other name maps to nothing.
		this.cateMap=new HashMap<String, String>();
		this.cateMap.put("电视剧", "tvplay");
		this.cateMap.put("电影", "movie");
		this.cateMap.put("明星", "star");
		this.cateMap.put("综艺", "variety");
		this.cateMap.put("动漫", "anime");
		this.cateMap.put("纪录片", "documentary");

	}
	//获取Category
	private String getCategory(Series series){
		// Mapped keys are joined with "_", e.g. tags 电视剧 and 动漫 give "tvplay_anime"; an unmapped
		// name still gets its separator, so 电视剧 and X give "tvplay_". A null series or an absent
		// or empty tag list gives "".
		StringBuilder category=new StringBuilder();
		if (series != null && series.getTagsOfType(Integer.valueOf(Tag.TYPE_SERIES_CATEGORY))!=null) {
			List<Tag> tags = series.getTagsOfType(Integer.valueOf(Tag.TYPE_SERIES_CATEGORY));
			if(series == null || tags == null || tags.size() == 0){
				
			}else{
				for(int i=0;i<tags.size();i++){
					// A name outside the map adds nothing, not "null".
					String cate = this.cateMap.get(tags.get(i).getName());
					category.append(cate == null ? "" : cate);
					if(i+1<tags.size()){
						category.append("_");
					}
				}
			}
		}
		return category.toString();

	}

}
