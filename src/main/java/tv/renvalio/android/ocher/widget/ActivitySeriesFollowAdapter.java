/*
 * Shows followed series as rows and handles taps on them. getView takes the Series from either the
 * user or the device follow variant and fills in the title, the update state, the watched episode,
 * the star rating and the cover. It also stores the row position and the Activity on the view for
 * the shared click listener. In edit mode a tap removes the row and starts a SeriesUnfollowApi
 * sync; otherwise it opens SeriesActivity and tracks a fixed "series" event. Either way the series
 * id is removed from the updated-series set read from the "Notification.UpdatedSeriesList"
 * setting.
 */
package tv.renvalio.android.ocher.widget;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import tv.renvalio.android.api.SeriesUnfollowApi;
import tv.renvalio.android.app.BaseActivity;
import tv.renvalio.android.data.Activity;
import tv.renvalio.android.data.ActivityDeviceSeriesFollow;
import tv.renvalio.android.data.ActivityUserSeriesFollow;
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

public class ActivitySeriesFollowAdapter extends ImageAdapter implements IHHListAdapter<Activity> {
	
	private final BaseActivity activity;
	private final AdapterOnClickListener onClickListener;
	/**
	 * Rows shown; onClick and updateDate change this list in place, so it must be modifiable.
	 */
	private List<Activity> activityUserSeriesFollows;
	/**
	 * Null when the setting is absent or its value is not a Set; each use checks for null.
	 */
	private Set<String> updatedSeriesIds;
	
	private final String prefix;
	/**
	 * Changed only through setEdit; it switches taps between unfollowing and opening the series.
	 */
	private boolean isEdit=false;
	
	public ActivitySeriesFollowAdapter(final BaseActivity activity, final String prefix) {
		this.activity = activity;
		this.activityUserSeriesFollows = new ArrayList<Activity>();
		this.prefix = prefix;
		this.onClickListener = new AdapterOnClickListener();
		
		Setting setting = DataMgr.getInstance().getSetting("Notification.UpdatedSeriesList");
		if (setting != null && setting.getValue() instanceof Set) {
			this.updatedSeriesIds = (Set<String>)setting.getValue();
		}
	}
	
	/**
	 * True when any category-type tag is named 电视剧, false otherwise, including for an empty tag
	 * list.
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
		// The position itself is the item; the Activity travels on the row's keyed tag.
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
		// The row is inflated on first use and its child views are cached in the holder stored as
		// the plain tag.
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
		Activity activity = this.activityUserSeriesFollows.get(position);
		// These keyed tags feed onClick and are rewritten on each bind, so a recycled row acts on
		// its current item.
		convertView.setTag(R.id.Position, position);
		convertView.setTag(R.id.Activity, activity);
		// Delete icon visibility follows edit mode on every bind, so a recycled row keeps no stale
		// state.
		if(isEdit){
			holder.deleteImage.setVisibility(View.VISIBLE);
		}else{
			holder.deleteImage.setVisibility(View.GONE);
		}
		Series s = null;
		// Only the user and device follow types give a Series; for others nothing on the row is
		// changed and taps are ignored.
		if (activity instanceof ActivityUserSeriesFollow) {
			s = ((ActivityUserSeriesFollow)activity).getRelatedObject();
		} else if (activity instanceof ActivityDeviceSeriesFollow){
			s = ((ActivityDeviceSeriesFollow)activity).getRelatedObject();
		}
		// Hidden by default, so the branch below only needs to show the tip.
		holder.UpdateTip.setVisibility(View.GONE);
		if (s != null) {
			holder.Title.setText(s.getName());
			
			holder.Statics.setVisibility(View.GONE);
			// A recycled row may have hidden the state line, so it is shown again up front.
			holder.UpdateState.setVisibility(View.VISIBLE);
			if (isTVSeries(s)) {
				Video video = s.getLatestVideo();
				if (video != null) {
					// Latest episode below the total shows progress, e.g. 8 of 30 gives "更新到8集";
					// at 30 it gives "30集全".
					if (video.getNumber() < s.getTotalEpisodeCount().intValue()) {
						holder.UpdateState.setText("更新到" + video.getNumber() + "集");
					} else {
						holder.UpdateState.setText(s.getTotalEpisodeCount() + "集全");
					}
					
					if (this.updatedSeriesIds != null && this.updatedSeriesIds.contains(s.getId())) {
						holder.UpdateTip.setVisibility(View.VISIBLE);
					}
				} else {
					holder.UpdateState.setVisibility(View.GONE);
				}
				
				// The watched line shows only for an episode number above 0, e.g. 5 gives
				// "我看到：第5集"; 0 hides it.
				if (activity.getWatchedLatestVideo() != null) {
					int watchedNumber=activity.getWatchedLatestVideo().getNumber();
					if(watchedNumber>0){
					holder.FollowerState.setText("我看到：第" + watchedNumber + "集");
					holder.FollowerState.setVisibility(View.VISIBLE);
					}else{
						holder.FollowerState.setVisibility(View.GONE);
					}
					
				}else{
					// So does a series with no watched episode, so a recycled row keeps no old line.
					holder.FollowerState.setVisibility(View.GONE);
				}
			} else {
				StringBuilder sb = new StringBuilder();
				List<Tag> tags = s.getTags();
				// A series that is not a TV drama lists up to its first four tag names, each
				// followed by a space.
				for (int i=0; i<4 && i<tags.size(); i++) {
					sb.append(tags.get(i).getName()).append(" ");
				}
				holder.UpdateState.setText(sb.toString());
				holder.FollowerState.setVisibility(View.GONE);
			}
			
			if (s.getScore() != null && s.getScore() > 0) {
				StringBuilder sb = new StringBuilder();
				// Draws score/2 stars rounded up, because the loop runs while i < score/2.0: score
				// 9 gives 4.5 and five stars.
				for (int i=0; i<s.getScore()/2.0; i++) {
					sb.append("★");
				}
				holder.Statics.setText(sb.toString());
				holder.Statics.setVisibility(View.VISIBLE);
			} else {
				holder.Statics.setVisibility(View.GONE);
			}
			
			final String url = s.getImageUrl(60, 80);
			// The default image is set before loading so the previous cover never lingers on a
			// reused row.
			holder.Image.setImageResource(this.getDefaultImageResource());
			this.loadImage(url, holder.Image);
		}
		convertView.setOnClickListener(this.onClickListener);
		return convertView;
	}
	@SuppressLint("UseValueOf")
	@Override
	public boolean setListData(final List<Activity> listData) {
		// Stores the caller's list itself and always returns false.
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
			final int position = (Integer)v.getTag(R.id.Position);
			final Activity activity = (Activity)v.getTag(R.id.Activity);
			final ViewHolder holder = (ViewHolder)v.getTag();
			Series s = null;
			if (activity instanceof ActivityUserSeriesFollow) {
				s = ((ActivityUserSeriesFollow)activity).getRelatedObject();
			} else if (activity instanceof ActivityDeviceSeriesFollow){
				s = ((ActivityDeviceSeriesFollow)activity).getRelatedObject();
			}
			
			if (s != null) {
				if(isEdit){
					// Removes the row at its last bound position and refreshes before the unfollow
					// request starts.
					ActivitySeriesFollowAdapter.this.activityUserSeriesFollows.remove(position);
					ActivitySeriesFollowAdapter.this.notifyDataSetChanged();
					NetworkMgr.getInstance().startSync(new SeriesUnfollowApi(s.getId()));
				}else{
					final Intent intent = new Intent(ActivitySeriesFollowAdapter.this.activity, SeriesActivity.class);
					intent.putExtra("series", s);
					ActivitySeriesFollowAdapter.this.activity.startActivity(intent);
					ActivitySeriesFollowAdapter.this.activity.trackEvent(ActivitySeriesFollowAdapter.this.prefix, "series");
				}
				// Clearing the id stops the tip from showing again on later binds; this row's tip
				// is hidden right away.
				if (ActivitySeriesFollowAdapter.this.updatedSeriesIds != null) {
					ActivitySeriesFollowAdapter.this.updatedSeriesIds.remove(s.getId());
				}
				holder.UpdateTip.setVisibility(View.GONE);
			}
		}
	}
	
	public void setEdit(boolean isEdit){
		// Redraws every row so the delete icons and tap behaviour follow the new mode.
		this.isEdit=isEdit;
		this.notifyDataSetChanged();
	}
	//清空数据
	public void updateDate(){
		// Empties the current list in place, so a list passed to setListData is cleared too.
		this.activityUserSeriesFollows.clear();
		this.notifyDataSetChanged();
	}

}
