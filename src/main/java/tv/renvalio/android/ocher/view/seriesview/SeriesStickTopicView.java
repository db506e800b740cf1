/*
 * Shows the topics pinned to a series as rows inside a container on the series page. The
 * constructor points a TopicListApi at the series id. getView inflates the layout and starts that
 * request, and hides the container for app channels listed in SERIES_IMAGE_TOPIC_CHANNELS. onEvent
 * shows or hides the container by event code. onApiCallFinished inflates one row per returned
 * topic, fills in the avatar, title, marks, meta line, thumbnails and comment count, and appends
 * the row. getView must run before a response is handled, because it sets the container that rows
 * are added to.
 */
package tv.renvalio.android.ocher.view.seriesview;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

import tv.renvalio.android.api.TopicListApi;
import tv.renvalio.android.constant.ProjectSpecificConstants;
import tv.renvalio.android.data.CachedData;
import tv.renvalio.android.data.Series;
import tv.renvalio.android.data.Topic;
import tv.renvalio.android.data.TopicImage;
import tv.renvalio.android.data.TopicVideo;
import tv.renvalio.android.misc.DensityUtil;
import tv.renvalio.android.misc.ImageUtil;
import tv.renvalio.android.misc.StringUtils;
import tv.renvalio.android.misc.UnixTimestampUtils;
import tv.renvalio.android.ocher.widget.TopicListAdapter;
import tv.renvalio.android.peach.moviekb.R;
import tv.renvalio.android.peach.moviekb.TopicActivity;
import tv.renvalio.android.widget.RoundImageView;
import tv.renvalio.peterson.api.ApiCallResponse;
import tv.renvalio.peterson.network.NetworkMgr;

public class SeriesStickTopicView implements SeriesViewItem {

	/**
	 * One request object per item, started again by each getView call and recognised in responses
	 * by reference.
	 */
	private final TopicListApi topicStickApi = new TopicListApi() ;

	/**
	 * Set by getView; rows from responses are added to whichever container the latest getView
	 * created.
	 */
	private LinearLayout topicContainer ;

    private final Context context ;
	private final Series series ;
	private final SeriesViewListener listener ;
	private final String prefix ;

	private final LayoutInflater inflater ;

	private LinearLayout view ;

	public SeriesStickTopicView(Context mContext, Series mSeries, SeriesViewListener mListener, String mPrefix) {
		context = mContext ;
		series = mSeries ;
		listener = mListener ;
		prefix = mPrefix ;
		inflater = (LayoutInflater)context.getSystemService
				(Context.LAYOUT_INFLATER_SERVICE);
		topicStickApi.setStickOn(series.getId()) ;
	}

	@Override
	public void onDestroy() {
	}

	@Override
	public View getView() {
		// Each call inflates a fresh layout and starts another request.
		view = (LinearLayout)inflater.inflate(R.layout.series_sticky_topic, null);
		topicContainer = (LinearLayout) view.findViewById(R.id.TopicContainer) ;
		NetworkMgr.getInstance().startSync(topicStickApi);

		// 根据渠道显示帖子列表
		boolean enableImageTopic = false ;
		try {
			ApplicationInfo appInfo = context.getPackageManager()
					.getApplicationInfo(
							context.getPackageName(),
							PackageManager.GET_META_DATA);
			// String.valueOf turns a missing key into the text "null", which is not empty, so only
			// the channel-list lookup decides.
			String channel = String.valueOf(appInfo.metaData.get("UMENG_CHANNEL")) ;
			if (!TextUtils.isEmpty(channel) && ProjectSpecificConstants.SERIES_IMAGE_TOPIC_CHANNELS.contains(channel)) {
				enableImageTopic = true ;
			}
		}
		catch (PackageManager.NameNotFoundException e) {
		}

		// If the package lookup throws, the flag stays false and the container is shown.
		topicContainer.setVisibility(enableImageTopic ? View.GONE : View.VISIBLE);

		return view ;
	}

	@Override
	public void onEvent(SeriesViewItemEvent event) {
		// Codes 1 and 3 show the container, 2 hides it, and any other code leaves it as it is.
		switch (event.getCode()) {
			case 1:
				// intended no break;
			case 3:
				topicContainer.setVisibility(View.VISIBLE);
				break ;
			case 2:
				topicContainer.setVisibility(View.GONE);
				break;
		}
	}

	@Override public void onApiCallFinished(ApiCallResponse<?> response) {
		if (response.getApi() == this.topicStickApi) {
			if (response.isSucceeded() && response.getData() != null) {
				Topic[] topics = (Topic[]) response.getData();
				for (Topic topic : topics) {
					View stickLinearLayout = inflater.inflate(R.layout.topiclist_element, null);
					ImageView ownerAvaterImageView = (ImageView)stickLinearLayout.findViewById(R.id.ownerAvaterImageView);
					TextView titleTextView = (TextView)stickLinearLayout.findViewById(R.id.titleTextView);
					TextView metaTextView = (TextView)stickLinearLayout.findViewById(R.id.metaTextView);
					View stickMark = stickLinearLayout.findViewById(R.id.StickMark) ;
					View popularMark = stickLinearLayout.findViewById(R.id.PopularMark) ;
					View selectedMark = stickLinearLayout.findViewById(R.id.SelectedMark) ;

					ViewGroup imageContainer = (ViewGroup) stickLinearLayout.findViewById(R.id.ImageContainer) ;

					final TextView commentCountTextView = (TextView)stickLinearLayout.findViewById(R.id.commentCountTextView);

					// The listener is told about each topic before its row is filled in.
					if (listener != null) {
						listener.stickTopicAdded(topic) ;
					}
					String avatarUrl = topic.getOwner().getAvatar().getUrl();
					if (TextUtils.isEmpty(avatarUrl)) {
						avatarUrl =  "drawable://" + R.drawable.user_default_image;
					}
					ImageUtil.loadRoundBitmap(avatarUrl, ownerAvaterImageView,
							TopicListAdapter.AVATER_DISPLAY_IMAGE_OPTIONS);

					StringBuilder titlePostfixStringBuilder = new StringBuilder() ;
					if (topic.getImages() != null && topic.getImages().length > 0) {
						titlePostfixStringBuilder.append(
								String.format("<img src=\"%s\"/>", "topic_image_indicator_icon")
						);
					}
					if (topic.getVideos() != null && topic.getVideos().length > 0) {
						titlePostfixStringBuilder.append(
								String.format("<img src=\"%s\"/>", "topic_video_indicator_icon")
						);
					}

					titleTextView.setText(Html.fromHtml(topic.getTitle()));

					// The stick mark is always shown, because every row built here comes from the
					// stick request.
					stickMark.setVisibility(View.VISIBLE);
					popularMark.setVisibility(topic.isPopular() ? View.VISIBLE : View.GONE);
					selectedMark.setVisibility(topic.isSelected() ? View.VISIBLE : View.GONE);

					// Up to two parts are joined with " · ": the last-commented time if present,
					// then the view count if positive, so a topic with no comment time and 120
					// views shows only the count.
					List<String> metaStrings = new ArrayList<String>() ;
					if (topic.getLastCommentedTime() != null) {
						metaStrings.add(
								UnixTimestampUtils.changeTimestampToStr(topic.getLastCommentedTime()));
					}
					if (topic.getViewedCount() > 0) {
						metaStrings.add(topic.getViewedCount() + "次浏览");
					}

					if (metaStrings.size() > 0) {
						metaTextView.setText(StringUtils.implode(metaStrings, " · "));
						metaTextView.setVisibility(View.VISIBLE);
					}
					else {
						metaTextView.setVisibility(View.GONE);
					}

					List<String> imageUrls = new ArrayList<String>() ;
					boolean displayPlayIcon = false ;

					// Thumbnails are requested as 60dp squares converted to pixels by DensityUtil.
					int width = DensityUtil.dip2px(this.context, 60) ;
					int height = DensityUtil.dip2px(this.context, 60) ;

					// Video cover images take priority, and the play icon is shown only when the
					// URLs come from videos; topic images are used only when no video cover was
					// found.
					if (topic.getVideos() != null) {
						for (TopicVideo topicVideo : topic.getVideos()) {
							if (topicVideo.getImage() != null &&
									!TextUtils.isEmpty(topicVideo.getImage().getUrl())) {
								imageUrls.add(
										TextUtils.isEmpty(topicVideo.getImage().getUrl()) ?
												"drawable://" + R.drawable.default_video_image :
												topicVideo.getImage().getUrl(width, height)
								);
								displayPlayIcon = true ;
							}
						}
					}

					if (imageUrls.size() == 0 && topic.getImages() != null) {
						for (TopicImage topicImage : topic.getImages()) {
							if (!TextUtils.isEmpty(topicImage.getUrl())) {
								imageUrls.add(topicImage.getUrl(width, height));
							}
						}
					}

					if (imageUrls.size() == 0) {
						imageContainer.setVisibility(View.GONE);
					}
					else {
						imageContainer.setVisibility(View.VISIBLE);
						// The number of slots is fixed by the layout; URLs beyond it are dropped,
						// and slots beyond the URLs become INVISIBLE so they keep their space. For
						// example, three slots and one URL leave slot 0 visible and slots 1 and 2
						// invisible.
						for (int i = 0; i < imageContainer.getChildCount(); i++) {
							View imageViewItem = imageContainer.getChildAt(i);
							if (i >= imageUrls.size()) {
								imageViewItem.setVisibility(View.INVISIBLE);
							}
							else {
								imageViewItem.setVisibility(View.VISIBLE);

								RoundImageView imageView = (RoundImageView) imageViewItem.findViewById(R.id.ImageView) ;
								imageView.setRectAdius(5);
								// The placeholder is set and any pending load on this view is
								// cancelled before the new image is displayed.
								imageView.setImageResource(R.drawable.default_image);
								ImageLoader.getInstance().cancelDisplayTask(imageView);

								ImageLoader.getInstance().displayImage(imageUrls.get(i), imageView);

								imageViewItem.findViewById(R.id.PlayIcon).setVisibility(
										displayPlayIcon ? View.VISIBLE : View.GONE
								);
							}
						}
					}

					if (topic.getCommentCount() > 0) {
						commentCountTextView.setVisibility(View.VISIBLE);
						commentCountTextView.setText(String.valueOf(topic.getCommentCount()));
						// The count of comments already viewed, cached under a per-topic key,
						// decides the colour: 5 viewed of 5 greys the count out, 5 of 7 makes it
						// white, and with no cache entry the layout's default colour stays.
						CachedData cachedData = CachedData
								.readFromDatabase("TopicActivity.ViewedCommentCount:"
										+ topic.get_id());
						if (cachedData != null && cachedData.getData() != null) {
							int viewedCount = Integer.valueOf(String.valueOf(cachedData.getData()));
							if (viewedCount >= topic.getCommentCount()) {
								commentCountTextView.setEnabled(false);
								commentCountTextView.setTextColor(Color.parseColor("#cbd0d3"));
							}
							else {
								commentCountTextView.setEnabled(true);
								commentCountTextView.setTextColor(Color.parseColor("#ffffff"));
							}
						}
					}
					else {
						// INVISIBLE rather than GONE, so the row keeps its layout.
						commentCountTextView.setVisibility(View.INVISIBLE);
					}

					// The topic id is kept on the row so the click listener reads it from the
					// clicked view.
					stickLinearLayout.setTag(topic.get_id());
					stickLinearLayout.setOnClickListener(new View.OnClickListener() {
						@Override public void onClick(View v) {
							if (listener != null) {
								Intent intent = new Intent(context, TopicActivity.class);
								intent.putExtra("topicID", (String) v.getTag());
								listener.startActivity(intent);

								// The count is greyed out at once on click, without waiting for
								// the cached viewed count to change; nothing happens when there is
								// no listener.
								commentCountTextView.setEnabled(false);
								commentCountTextView.setTextColor(Color.parseColor("#cbd0d3"));

							}
						}
					});
					topicContainer.addView(stickLinearLayout);
				}
			}
			// Sent for every matching response, including failed ones, so the listener always
			// learns that this item finished loading.
			if (listener != null) {
				listener.itemInitied(this) ;
			}
		}
	}
}
