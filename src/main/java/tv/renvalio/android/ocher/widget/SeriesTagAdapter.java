/*
 * Backs a list of series-tag rows: for each SeriesTag it shows the series name, up to five sorted
 * tag names, the vote button state and count, a poster, and either a star rating for movies or a
 * follower count for other series. setListData swaps in the list that getCount and getView read.
 * getView stores each row's position and SeriesTag as keyed view tags, and two shared click
 * listeners read them back. A row click opens SeriesActivity; the vote button toggles the vote
 * over the network, updates the count locally and redraws the list. The constructor's prefix
 * labels every tracked event and also picks the category keyword.
 */
package tv.renvalio.android.ocher.widget;

import android.content.Context;
import android.content.Intent;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.umeng.socialize.bean.MultiStatus;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.controller.RequestType;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.controller.listener.SocializeListeners;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import tv.renvalio.android.api.SeriesTagUnvoteApi;
import tv.renvalio.android.api.SeriesTagVoteApi;
import tv.renvalio.android.app.BaseActivity;
import tv.renvalio.android.data.Series;
import tv.renvalio.android.data.SeriesTag;
import tv.renvalio.android.data.Tag;
import tv.renvalio.android.peach.moviekb.Config;
import tv.renvalio.android.peach.moviekb.R;
import tv.renvalio.android.peach.moviekb.SeriesActivity;
import tv.renvalio.android.widget.IHHListAdapter;
import tv.renvalio.android.widget.ImageAdapter;
import tv.renvalio.peterson.network.NetworkMgr;

public class SeriesTagAdapter extends ImageAdapter implements IHHListAdapter<SeriesTag> {
	private final BaseActivity activity;
	private final SeriesTagListener seriesTagListener;
	/**
	 * One listener instance is shared by all rows; it learns which row was clicked from the view
	 * tags that getView sets, not from any field.
	 */
	private final SeriesTagBtnUpListener seriesTagBtnUpListener;
	private List<SeriesTag> seriesTags;
	/**
	 * Checked in this order against the prefix, so a prefix containing both "tvplay" and "movie"
	 * yields "tvplay".
	 */
	String[] allCategory = new String[] { "tvplay", "movie", "star", "anime", "variety", "documentary" };
	/**
	 * Kept when no entry of allCategory is contained in the prefix; sent as the "keyword" extra on
	 * row clicks.
	 */
	String category = "default";
	private final String prefix;
	private UMSocialService controller;
	/**
	 * Read once in the constructor from the "share" preferences, so a later change to that
	 * preference does not affect an existing adapter.
	 */
	private boolean isTencent=false;

	public SeriesTagAdapter(BaseActivity activity, String prefix) {
		this.activity = activity;
		seriesTags = new ArrayList<SeriesTag>();
		this.prefix = prefix;
		this.seriesTagBtnUpListener = new SeriesTagBtnUpListener();
		this.seriesTagListener = new SeriesTagListener();
		// The social service is keyed by the activity's class name. It is only used for the
		// Tencent post after a new vote.
		controller = UMServiceFactory.getUMSocialService(activity.getClass().getName(),RequestType.SOCIAL);

		isTencent = activity.getSharedPreferences("share", Context.MODE_PRIVATE).getBoolean("tencent", false);
		for (int i = 0; i < allCategory.length; i++) {
			if (prefix.contains(allCategory[i])) {
				category = allCategory[i];
				break;
			}
		}
	}

	@Override
	public int getCount() {
		return seriesTags.size();
	}

	@Override
	public int getDefaultImageResource() {
		return R.drawable.default_image;
	}

	@Override
	public Object getItem(int position) {
		// Returns the index itself rather than the SeriesTag; callers needing the data use
		// getListData.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public List<SeriesTag> getListData() {
		return this.seriesTags;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = activity.getLayoutInflater().inflate(R.layout.series_tag_element, null);
			holder = new ViewHolder();
			holder.btnIcon = (ImageView) convertView.findViewById(R.id.btnIcon);
			holder.btnText = (TextView) convertView.findViewById(R.id.btnText);
			holder.btnUp = convertView.findViewById(R.id.btnUp);
			holder.Image = (ImageView) convertView.findViewById(R.id.Image);
			holder.Line = convertView.findViewById(R.id.Line);
			holder.SeriesStatics = (TextView) convertView.findViewById(R.id.SeriesStatics);
			holder.Statics = (TextView) convertView.findViewById(R.id.Statics);
			holder.Tags = (TextView) convertView.findViewById(R.id.Tags);
			holder.Tips = (TextView) convertView.findViewById(R.id.Tips);
			holder.Title = (TextView) convertView.findViewById(R.id.Title);
			// The holder is stored as the view's plain tag. The keyed Position and SeriesTag tags
			// set later are stored separately, so getTag() still returns the holder on reuse.
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		final SeriesTag seriesTag = seriesTags.get(position);
		Series series = seriesTag.getSeries();
		// Group-tag lists hide the vote button and its divider.
		if (prefix.contains("groupTag")) {
			holder.btnUp.setVisibility(View.GONE);
			holder.Line.setVisibility(View.GONE);
		}
		holder.Title.setText(series.getName());
		boolean isMovie = false;
		StringBuilder builder = new StringBuilder();
		List<Tag> tags = series.getTags();
		// Tag types 10, 8, 7 and 3 come first, in that order
		Collections.sort(tags, new Comparator<Tag>() {
			public int compare(Tag arg0, Tag arg1) {
				int result = 0;
				if (arg0.getT() == Tag.TYPE_SERIES_AREA) {
					if (arg1.getT() == Tag.TYPE_SERIES_AREA)
						result = 0;
					else
						result = -1;
				}
				else if (arg1.getT() == Tag.TYPE_SERIES_AREA) {
					if (arg0.getT() == Tag.TYPE_SERIES_AREA)
						result = 0;
					else
						result = 1;
				}
				else if (arg0.getT() == Tag.TYPE_SERIES_ERA) {
					if (arg1.getT() == Tag.TYPE_SERIES_ERA)
						result = 0;
					else
						result = -1;
				}
				else if (arg1.getT() == Tag.TYPE_SERIES_ERA) {
					if (arg0.getT() == Tag.TYPE_SERIES_ERA)
						result = 0;
					else
						result = 1;
				}
				else if (arg0.getT() == Tag.TYPE_SERIES_DIRECTOR) {
					if (arg1.getT() == Tag.TYPE_SERIES_DIRECTOR)
						result = 0;
					else
						result = -1;
				}
				else if (arg1.getT() == Tag.TYPE_SERIES_DIRECTOR) {
					if (arg0.getT() == Tag.TYPE_SERIES_DIRECTOR)
						result = 0;
					else
						result = 1;
				}
				else if (arg0.getT() == Tag.TYPE_SERIES_ACTOR) {
					if (arg1.getT() == Tag.TYPE_SERIES_ACTOR)
						result = 0;
					else
						result = -1;
				}
				else if (arg1.getT() == Tag.TYPE_SERIES_ACTOR) {
					if (arg0.getT() == Tag.TYPE_SERIES_ACTOR)
						result = 0;
					else
						result = 1;
				}
				return result;
			}
		});
		// Only the first five sorted entries are looked at, and category tags among them are
		// skipped. Five entries that include one category tag therefore show only four names.
		for (int i = 0; i < tags.size() && i < 5; i++) {
			if (tags.get(i).getT() != Tag.TYPE_SERIES_CATEGORY) {
				if (builder.length() > 0)
					builder.append(' ');
				builder.append(tags.get(i).getName());
			}
		}
		for (Tag tag : tags) {
			// A series counts as a movie only if it has a category tag with exactly this name;
			// this choice decides between the star line and the follower line below.
			if (tag.getT() == Tag.TYPE_SERIES_CATEGORY && tag.getName().equals("电影")) {
				isMovie = true;
				break;
			}
		}

		holder.Tags.setText(builder.toString());

		if (seriesTag.isVoted())
			holder.btnIcon.setImageResource(R.drawable.digg_focus);
		else
			holder.btnIcon.setImageResource(R.drawable.digg);
		holder.btnText.setText(String.valueOf(seriesTag.getVoteCount()));
		// Resets the image to the placeholder first, so a recycled row does not keep the previous
		// series' poster while the new one loads or when there is no URL.
		holder.Image.setImageResource(getDefaultImageResource());
		String seriesImageUrl = series.getImageUrl(60, 80);
		if (!TextUtils.isEmpty(seriesImageUrl))
			loadImage(seriesImageUrl, holder.Image);

		if (isMovie) {
			if (series.getScore() != null && series.getScore() > 0) {
				SpannableStringBuilder starBuilder = new SpannableStringBuilder();
				// Emits one star per loop pass while the index is below half the score; for
				// example, a score of 8 gives 4 stars.
				for (int i = 0; i < series.getScore() / 2; i++) {
					starBuilder.append(Html.fromHtml("<font color='#BF1313'>" + String.valueOf('\u2605') + "</font>&nbsp;"));

				}
				holder.Statics.setText(starBuilder);
				holder.Statics.setVisibility(View.VISIBLE);
			}
			else
				holder.Statics.setVisibility(View.GONE);
			holder.SeriesStatics.setVisibility(View.GONE);
		}
		else {
			if (series.getFollowCount() != null && series.getFollowCount() > 0) {
				holder.SeriesStatics.setText(Html.fromHtml("<font color='#BF1313'>" + series.getFollowCount() + "</font>&nbsp;人追看"));
				holder.SeriesStatics.setVisibility(View.VISIBLE);
			}
			else
				holder.SeriesStatics.setVisibility(View.GONE);
			holder.Statics.setVisibility(View.GONE);
		}
		// The tip is shown only for movies whose episode count is null or 0. For any other series
		// it is hidden, so a recycled row cannot keep a stale tip.
		if (isMovie && (series.getTotalEpisodeCount() == null || series.getTotalEpisodeCount() == 0)) {
			holder.Tips.setText("暂无片源");
			holder.Tips.setVisibility(View.VISIBLE);
		}
		else
			holder.Tips.setVisibility(View.GONE);

		// These keyed tags must be refreshed on every bind because recycled views move between
		// positions; the listeners depend on them.
		convertView.setTag(R.id.Position, position);
		convertView.setTag(R.id.SeriesTag, seriesTag);

		holder.btnUp.setTag(R.id.Position, position);
		holder.btnUp.setTag(R.id.SeriesTag, seriesTag);
		holder.btnUp.setOnClickListener(seriesTagBtnUpListener);
		convertView.setOnClickListener(seriesTagListener);

		return convertView;
	}

	@Override
	public boolean setListData(List<SeriesTag> data) {
		seriesTags = data;
		notifyDataSetChanged();
		// Stores the caller's list reference instead of copying it, so later changes to that list
		// show up on the next redraw.
		return false;
	}

	private class ViewHolder {
		public TextView Title;
		public View Line;
		public TextView Tips;
		public TextView SeriesStatics;
		public TextView Statics;
		public TextView Tags;
		public ImageView Image;
		public ImageView btnIcon;
		public TextView btnText;
		public View btnUp;
	}

	public class SeriesTagListener implements View.OnClickListener {
		public SeriesTagListener() {
		}

		@Override
		public void onClick(View v) {			
			int position = (Integer) v.getTag(R.id.Position);
			SeriesTag seriesTag = (SeriesTag) v.getTag(R.id.SeriesTag);

			Intent intent = new Intent(activity, SeriesActivity.class);
			intent.putExtra("series", seriesTag.getSeries());
			intent.putExtra("keyword", category);
			activity.startActivity(intent);

			// The event label is 1-based: the row at position 0 is tracked as "click1".
			activity.trackEvent(prefix, "click" + (position + 1));
			
			
		}
	}

	public class SeriesTagBtnUpListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			int position = (Integer) v.getTag(R.id.Position);
			SeriesTag seriesTag = (SeriesTag) v.getTag(R.id.SeriesTag);

			// The request is chosen from the vote state before it is toggled below: a voted tag
			// sends an unvote, any other tag sends a vote.
			if (seriesTag.isVoted()) {
				NetworkMgr.getInstance().startSync(new SeriesTagUnvoteApi(seriesTag.getSeriesId(), seriesTag.getTagId()));
			}
			else {
				NetworkMgr.getInstance().startSync(new SeriesTagVoteApi(seriesTag.getSeriesId(), seriesTag.getTagId()));
				
				//add for tencent share
				if(isTencent)
				{
				 	  // The shared text comes from Umeng's online config parameters. The %name,
				 	  // %followCount and %id placeholders are replaced with this series' values
				 	  // before posting to Tencent.
				 	  String sharingText= MobclickAgent.getConfigParams(activity, Config.UMENG_KEY_WEIBO_SHARING_SERIES);
					
					sharingText=sharingText.replace("%name", seriesTag.getSeries().getName());					
					sharingText=sharingText.replace("%followCount", String.valueOf(seriesTag.getSeries().getFollowCount()));
					sharingText=sharingText.replace("%id", seriesTag.getSeries().getId());
					controller.setShareContent(sharingText);
				          
					controller.postShareMulti(activity.getApplicationContext(), new SocializeListeners.MulStatusListener() {
						
						@Override
						public void onStart() {
						}
						
						@Override
						public void onComplete(MultiStatus arg0, int arg1, SocializeEntity arg2) {
							
						}
					}, SHARE_MEDIA.TENCENT);	
				}
			}

			// The count must be adjusted before the flag flips, since both read the old state. For
			// example, unvoted with count 4 becomes count 5 and voted, and is tracked as "digg".
			seriesTag.setVoteCount(seriesTag.getVoteCount() + (seriesTag.isVoted() ? -1 : 1));
			seriesTag.setVoted(seriesTag.isVoted() ? false : true);

			if (seriesTag.isVoted())
				activity.trackEvent(prefix, "digg");
			else {
				activity.trackEvent(prefix, "undigg");
			}

			// Redraws every row so the button icon and count reflect the toggled SeriesTag, which
			// getView reads back from the list.
			notifyDataSetChanged();
		}
	}

}
