/*
 * Turns a list of Topic objects into list rows, using one of two layouts chosen by displayType.
 * The text layout shows an avatar, an HTML title, a meta line, thumbnails and a comment-count
 * badge. The image layout shows one scaled cover image, an image count, a title and the owner.
 * getView picks the builder and tags each row with its layout type and its topic. It also attaches
 * a click listener that opens TopicActivity and records tracking events. setListData replaces the
 * list with a filtered copy and advances currentPage; removeAll empties it and resets the page.
 */
package tv.renvalio.android.ocher.widget;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import tv.renvalio.android.app.BaseActivity;
import tv.renvalio.android.data.CachedData;
import tv.renvalio.android.data.Topic;
import tv.renvalio.android.data.TopicImage;
import tv.renvalio.android.data.TopicVideo;
import tv.renvalio.android.misc.CounterUtils;
import tv.renvalio.android.misc.DensityUtil;
import tv.renvalio.android.misc.ImageUtil;
import tv.renvalio.android.misc.StringUtils;
import tv.renvalio.android.misc.UnixTimestampUtils;
import tv.renvalio.android.peach.moviekb.R;
import tv.renvalio.android.peach.moviekb.TopicActivity;
import tv.renvalio.android.peach.moviekb.UserActivity;
import tv.renvalio.android.widget.IHHListAdapter;
import tv.renvalio.android.widget.RoundImageView;
import tv.renvalio.peterson.misc.DeviceUtils;

/**
 * Rows are recycled through holder objects stored as the view's tag, so each builder sets
 * visibility, images and listeners again on every bind instead of relying on the inflated
 * defaults.
 */
public class SeriesTopicListAdapter extends BaseAdapter implements IHHListAdapter<Topic> {
	public final static int DISPLAY_TYPE_TEXT = 0;
	public final static int DISPLAY_TYPE_IMAGE = 1;

	/**
	 * Built once from ImageUtil.ROOT_OPTIONS; user_default_image is shown while an avatar loads
	 * and when its URI is empty.
	 */
	public final static DisplayImageOptions AVATAR_DISPLAY_IMAGE_OPTIONS = ImageUtil.ROOT_OPTIONS.showImageForEmptyUri(R.drawable.user_default_image).showStubImage(R.drawable.user_default_image).displayer(new FadeInBitmapDisplayer(500)).displayer(new RoundedBitmapDisplayer(10)).build();

	private final BaseActivity activity;
	private List<Topic> topicList;
	private final String prefix;
	private boolean avatarClickable = true;
	/**
	 * Counts the pages added after the first nonempty load; setListData raises it and removeAll
	 * sets it back to 0.
	 */
	private int currentPage = 0;
	/**
	 * Ids of topics that setListData drops; setDisplayedTopicIds swaps in the caller's set as
	 * given.
	 */
	private Set<String> displayedTopicIds = new HashSet<String>();
	private int displayType = DISPLAY_TYPE_TEXT;
	private boolean showRelatedObjectPrefix = true;
	/**
	 * Used as the leading part of the click event names built in getView.
	 */
	private String topicGroup = "all";
	/**
	 * Only chooses the counter category, "ImageTopic" or "TextTopic", in the click handler; the
	 * layout is chosen by displayType.
	 */
	private boolean enableImageTopic;

	/**
	 * Pixel limits for the image layout: the cover height is capped at 500, and 300 is used when
	 * the image has no usable size.
	 */
	private static final int MAX_IMAGE_HEIGHT = 500;
	private static final int DEFAULT_IMAGE_HEIGHT = 300;

	public SeriesTopicListAdapter(BaseActivity activity, final String prefix) {
		super();
		this.activity = activity;
		this.prefix = prefix;
	}

	@Override
	public int getCount() {
		// topicList stays null until the first setListData, so the list shows no rows before then.
		return topicList == null ? 0 : topicList.size();
	}

	public int getCurrentPage() {
		return currentPage;
	}

	public int getDisplayType() {
		return displayType;
	}

	/**
	 * Builds or rebinds a row of the topic_image_element layout; it works from the first image
	 * only, and the other images only feed the count badge.
	 */
	private View getImageView(View convertView, final Topic topic) {
		ImageViewHolder holder;
		if (convertView == null) {
			LayoutInflater inflater = (LayoutInflater) activity.getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(R.layout.topic_image_element, null);
			holder = new ImageViewHolder();
			holder.mainImageView = (RoundImageView) convertView.findViewById(R.id.image);
			holder.mainImageView.setRectAdius(4f);
			holder.imagesCountTextView = (TextView) convertView.findViewById(R.id.imagesCountTextView);
			holder.titleTextView = (TextView) convertView.findViewById(R.id.titleTextView);
			holder.ownerAvaterImageView = (ImageView) convertView.findViewById(R.id.ownerAvaterImageView);
			holder.ownerNickNameTextView = (TextView) convertView.findViewById(R.id.ownerNickNameTextView);
			convertView.setTag(holder);
		} else {
			holder = (ImageViewHolder) convertView.getTag();
		}

		// Default URL, kept when the topic has no images.
		String imageUrl = "drawable://" + R.drawable.default_image;
		// 图片高度 - 控制太高或者太低
		int imageHeight = DEFAULT_IMAGE_HEIGHT;
		if (topic.getImages() != null && topic.getImages().length > 0) {
			// 图片宽度
			int imageWidth = activity.getResources().getDisplayMetrics().widthPixels / 2 - DensityUtil.dip2px(activity.getApplicationContext(), 10);
			TopicImage image = topic.getImages()[0];
			if (image.getWidth() > 0 && image.getHeight() > 0) {
				// Keeps the image's aspect ratio at the computed width, capped at 500. For
				// example, 1000x600 at width 510 gives 306, while 800x1200 gives 765, which is
				// capped to 500. Without a positive width and height, the height stays 300.
				imageHeight = Math.min(Math.round((float) image.getHeight() * imageWidth / image.getWidth()), MAX_IMAGE_HEIGHT);
			}
			imageUrl = image.getUrl(imageWidth, imageHeight);
			holder.mainImageView.getLayoutParams().width = imageWidth;
			holder.mainImageView.getLayoutParams().height = imageHeight;
		}
		
		// The placeholder is set before the asynchronous load, so a recycled row does not show the
		// previous topic's bitmap while the new one arrives.
		holder.mainImageView.setImageResource(R.drawable.default_series_image);
		ImageLoader.getInstance().displayImage(imageUrl, holder.mainImageView);

		// The count badge is shown only with two or more images. INVISIBLE keeps its layout space.
		if (topic.getImages() != null && topic.getImages().length > 1) {
			holder.imagesCountTextView.setVisibility(View.VISIBLE);
			holder.imagesCountTextView.setText(String.valueOf(topic.getImages().length));
		} else {
			holder.imagesCountTextView.setVisibility(View.INVISIBLE);
		}

		// Falls back to the content when there is no title; the title view is hidden only when
		// both are empty.
		String title = topic.getTitle();
		if (TextUtils.isEmpty(title)) {
			title = topic.getContent();
		}
		if (TextUtils.isEmpty(title)) {
			holder.titleTextView.setVisibility(View.GONE);
		} else {
			holder.titleTextView.setVisibility(View.VISIBLE);
			holder.titleTextView.setText(title);
		}

		String avatarUrl = null;
		if (topic.getOwner() != null && topic.getOwner().getAvatar() != null) {
			avatarUrl = topic.getOwner().getAvatar().getUrl();
		}
		// A missing owner, avatar or avatar URL all fall back to the default avatar drawable.
		if (TextUtils.isEmpty(avatarUrl)) {
			avatarUrl = "drawable://" + R.drawable.user_default_image;
		}
		ImageUtil.loadRoundBitmap(avatarUrl, holder.ownerAvaterImageView, AVATAR_DISPLAY_IMAGE_OPTIONS);
		holder.ownerNickNameTextView.setText(topic.getOwner() == null ? null : topic.getOwner().getNick());

		return convertView;
	}

	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public List<Topic> getListData() {
		return topicList;
	}

	/**
	 * Builds or rebinds a row of the topiclist_element layout: avatar, title, marks, meta line,
	 * thumbnails and comment badge.
	 */
	private View getTextView(View convertView, final Topic topic) {
		TextViewHolder holder;
		if (convertView == null) {
			LayoutInflater inflater = (LayoutInflater) activity.getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(R.layout.topiclist_element, null);
			holder = new TextViewHolder();
			holder.ownerAvaterImageView = (ImageView) convertView.findViewById(R.id.ownerAvaterImageView);
			holder.titleTextView = (TextView) convertView.findViewById(R.id.titleTextView);
			holder.metaTextView = (TextView) convertView.findViewById(R.id.metaTextView);
			holder.stickMark = convertView.findViewById(R.id.StickMark);
			holder.popularMark = convertView.findViewById(R.id.PopularMark);
			holder.selectedMark = convertView.findViewById(R.id.SelectedMark);
			holder.imageContainer = (ViewGroup) convertView.findViewById(R.id.ImageContainer);
			holder.commentCountTextView = (TextView) convertView.findViewById(R.id.commentCountTextView);
			convertView.setTag(holder);
		} else {
			holder = (TextViewHolder) convertView.getTag();
		}

		String avatarUrl = null;
		if (topic.getOwner() != null && topic.getOwner().getAvatar() != null) {
			avatarUrl = topic.getOwner().getAvatar().getUrl();
		}
		if (TextUtils.isEmpty(avatarUrl)) {
			avatarUrl = "drawable://" + R.drawable.user_default_image;
		}
		// Cancels any load still pending on this recycled ImageView, so a late bitmap for an
		// earlier topic cannot land on this row.
		ImageLoader.getInstance().cancelDisplayTask(holder.ownerAvaterImageView);
		ImageLoader.getInstance().displayImage(avatarUrl, holder.ownerAvaterImageView, AVATAR_DISPLAY_IMAGE_OPTIONS);

		StringBuilder titleBuilder = new StringBuilder();
		if (isShowRelatedObjectPrefix() && topic.getRelatedObject() != null) {
			// The related object's name is wrapped in # marks in red and placed before the title;
			// Html.fromHtml below turns this markup into styled text.
			titleBuilder.append("<font color='#BF1313'>#" + topic.getRelatedObject().getName() + "#</font>&nbsp;");
		}
		if (!TextUtils.isEmpty(topic.getTitle())) {
			titleBuilder.append(topic.getTitle());
		} else if (!TextUtils.isEmpty(topic.getContent())) {
			titleBuilder.append(topic.getContent());
		}
		// Empty only when there is no prefix and both title and content are empty.
		if (titleBuilder.length() == 0) {
			holder.titleTextView.setVisibility(View.GONE);
		} else {
			holder.titleTextView.setText(Html.fromHtml(titleBuilder.toString()));
			holder.titleTextView.setVisibility(View.VISIBLE);
		}

		// The stick mark is always hidden by this adapter; the popular and selected marks follow
		// the topic's flags.
		holder.stickMark.setVisibility(View.GONE);
		holder.popularMark.setVisibility(topic.isPopular() ? View.VISIBLE : View.GONE);
		holder.selectedMark.setVisibility(topic.isSelected() ? View.VISIBLE : View.GONE);

		// Builds a meta line such as "<time> · 12次浏览" from the last-commented time and the view
		// count; it is hidden when neither is present.
		List<String> metaStrings = new ArrayList<String>();
		if (topic.getLastCommentedTime() != null) {
			metaStrings.add(UnixTimestampUtils.changeTimestampToStr(topic.getLastCommentedTime()));
		}
		if (topic.getViewedCount() > 0) {
			metaStrings.add(topic.getViewedCount() + "次浏览");
		}
		if (metaStrings.size() > 0) {
			holder.metaTextView.setText(StringUtils.implode(metaStrings, " · "));
			holder.metaTextView.setVisibility(View.VISIBLE);
		} else {
			holder.metaTextView.setVisibility(View.GONE);
		}

		// Thumbnails are 60dp squares. Video thumbnails take precedence over images, and each
		// video yields one URL, falling back to default_video_image when its image URL is empty.
		List<String> imageUrls = new ArrayList<String>();
		boolean displayPlayIcon = false;
		int imageWidth = DensityUtil.dip2px(activity.getApplicationContext(), 60);
		int imageHeight = DensityUtil.dip2px(activity.getApplicationContext(), 60);
		if (topic.getVideos() != null) {
			for (TopicVideo video : topic.getVideos()) {
				imageUrls.add(TextUtils.isEmpty(video.getImage().getUrl()) ? "drawable://" + R.drawable.default_video_image : video.getImage().getUrl(imageWidth, imageHeight));
				displayPlayIcon = true;
			}
		}
		// Images are used only when no video produced a URL, and images with an empty URL are
		// skipped.
		if (imageUrls.size() == 0 && topic.getImages() != null) {
			for (TopicImage image : topic.getImages()) {
				if (!TextUtils.isEmpty(image.getUrl()))
					imageUrls.add(image.getUrl(imageWidth, imageHeight));
			}
		}
		if (imageUrls.size() == 0) {
			holder.imageContainer.setVisibility(View.GONE);
		} else {
			holder.imageContainer.setVisibility(View.VISIBLE);
			// Fills the container's children in order. With 3 children and 1 URL, children 2 and 3
			// become INVISIBLE, so they keep their space. With 5 URLs, only the first 3 are shown.
			for (int i = 0; i < holder.imageContainer.getChildCount(); i++) {
				View view = holder.imageContainer.getChildAt(i);
				if (i >= imageUrls.size()) {
					view.setVisibility(View.INVISIBLE);
				} else {
					view.setVisibility(View.VISIBLE);
					RoundImageView imageView = (RoundImageView) view.findViewById(R.id.ImageView);
					imageView.setRectAdius(5f);
					imageView.setImageResource(R.drawable.default_image);
					ImageLoader.getInstance().cancelDisplayTask(imageView);
					ImageLoader.getInstance().displayImage(imageUrls.get(i), imageView);

					View playIcon = view.findViewById(R.id.PlayIcon);
					// The play icon shows on every thumbnail when the URLs came from videos and on
					// none when they came from images.
					playIcon.setVisibility(displayPlayIcon ? View.VISIBLE : View.GONE);
				}
			}
		}

		// The badge shows the comment count. The number of comments already viewed is read from
		// the CachedData entry "TopicActivity.ViewedCommentCount:<id>".
		if (topic.getCommentCount() > 0) {
			holder.commentCountTextView.setVisibility(View.VISIBLE);
			holder.commentCountTextView.setText(String.valueOf(topic.getCommentCount()));
			CachedData cachedData = CachedData.readFromDatabase("TopicActivity.ViewedCommentCount:" + topic.get_id());
			if (cachedData != null && cachedData.getData() != null) {
				// Parsed through its string form; a non-numeric stored value makes Integer.valueOf
				// throw NumberFormatException.
				int viewedCommentCount = Integer.valueOf(String.valueOf(cachedData.getData()));
				// For example, with 8 comments a stored 8 gives a grey, disabled badge, while a
				// stored 5 gives a white, enabled one.
				if (viewedCommentCount >= topic.getCommentCount()) {
					holder.commentCountTextView.setEnabled(false);
					holder.commentCountTextView.setTextColor(Color.parseColor("#cbd0d3"));
				} else {
					holder.commentCountTextView.setEnabled(true);
					holder.commentCountTextView.setTextColor(Color.parseColor("#ffffff"));
				}
			} else {
				// No viewed count: unread, so a recycled row's grey badge is reset.
				holder.commentCountTextView.setEnabled(true);
				holder.commentCountTextView.setTextColor(Color.parseColor("#ffffff"));
			}
		} else {
			// INVISIBLE rather than GONE, so the row layout does not shift when there are no
			// comments.
			holder.commentCountTextView.setVisibility(View.INVISIBLE);
		}

		// Captured as final so the avatar listener can grey the badge of this row.
		final TextView commentCountTextView = holder.commentCountTextView;
		// The avatar links to UserActivity only for user-owned topics while avatarClickable is
		// true; the click also greys the comment badge.
		if (topic.getOwnerType() == Topic.OWNER_TYPE_USER && isAvatarClickable()) {
			holder.ownerAvaterImageView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					Intent intent = new Intent(activity, UserActivity.class);
					intent.putExtra("userId", topic.getOwnerId());
					activity.startActivity(intent);
					commentCountTextView.setEnabled(false);
					commentCountTextView.setTextColor(Color.parseColor("#cbd0d3"));
				}
			});
		} else {
			// A recycled row must not keep the previous topic's avatar link.
			holder.ownerAvaterImageView.setOnClickListener(null);
		}
		return convertView;
	}

	public String getTopicGroup() {
		return topicGroup;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		if (convertView != null) {
			Integer type = (Integer) convertView.getTag(R.id.TopicListView);
			if (type.intValue() != displayType)
				convertView = null;
		}

		// topicList is non-null here, because getCount returns 0 while it is null.
		final Topic topic = topicList.get(position);
		if (displayType == DISPLAY_TYPE_TEXT)
			convertView = getTextView(convertView, topic);
		else
			convertView = getImageView(convertView, topic);
		convertView.setTag(R.id.TopicListView, displayType);

		// A new listener is made on each bind. It reads the topic from the view tag at click time,
		// and that tag is set below, after the listener. position is the position at bind time.
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Topic data = (Topic) view.getTag(R.id.ConfigSearchCategory);
				Intent i = new Intent(activity, TopicActivity.class);
				i.putExtra("topicID", data.get_id());
				activity.startActivity(i);
				activity.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);

				// Sends three tracker events under prefix: title click, per-position click and
				// all-topic click.
				activity.trackEvent(prefix, data.getTitle() + ".click");
				activity.trackEvent(prefix, topicGroup + ".topic_" + position + ".click");
				activity.trackEvent(prefix, topicGroup + ".alltopic.click");
				CounterUtils.countEvent(enableImageTopic ? "ImageTopic" : "TextTopic", topicGroup + ".topic.click");
				// The unique counter key adds the current day as yyyyMMdd and is counted per
				// device id, so repeat clicks on the same day from one device count once.
				CounterUtils.countUniqueEvent(enableImageTopic ? "ImageTopic" : "TextTopic", topicGroup + ".topic.click:" + (new SimpleDateFormat("yyyyMMdd")).format(System.currentTimeMillis()), DeviceUtils.getDeviceId(activity.getApplicationContext()));
			}
		});
		convertView.setTag(R.id.ConfigSearchCategory, topic);
		return convertView;
	}

	public boolean isAvatarClickable() {
		return avatarClickable;
	}

	public boolean isShowRelatedObjectPrefix() {
		return showRelatedObjectPrefix;
	}

	/**
	 * Clears the shown list in place.
	 */
	public void removeAll() {
		// Requires an earlier setListData, because topicList starts null. It clears the adapter's
		// own filtered copy, not the caller's list.
		this.topicList.clear();
		notifyDataSetChanged();
		// With the list now empty, the next setListData does not raise the page, so counting
		// starts again from 0.
		this.currentPage = 0;
	}

	public void setAvatarClickable(boolean avatarClickable) {
		this.avatarClickable = avatarClickable;
	}

	public void setCurrentPage(int currentPage) {
		this.currentPage = currentPage;
	}

	public void setDisplayedTopicIds(Set<String> displayedTopicIds) {
		this.displayedTopicIds = displayedTopicIds;
	}

	public void setDisplayType(int displayType) {
		this.displayType = displayType;
	}

	@Override
	public boolean setListData(List<Topic> data) {
		// data must be non-null. The page rises only when a nonempty list is replaced by nonempty
		// data. The first load stays at page 0, and the next nonempty call gives 1 and tracks
		// "topic_page.1".
		if (topicList != null && topicList.size() > 0 && data.size() > 0) { // 新页的第一条数据
			this.currentPage++;
			activity.trackEvent(prefix, "topic_page." + this.currentPage);
		}

		// Topics whose ids are in the set given to setDisplayedTopicIds (the sticky ones) are
		// skipped.
		List<Topic> topics = new ArrayList<Topic>();
		for (int i = 0; i < data.size(); i++) {
			if (!displayedTopicIds.contains(data.get(i).get_id())) {
				topics.add(data.get(i));
			}
		}

		// This adapter never asks the loader to stop, so it always returns false.
		boolean forceStop = false;
		this.topicList = topics;
		notifyDataSetChanged();
		return forceStop;
	}

	public void setShowRelatedObjectPrefix(boolean showRelatedObjectPrefix) {
		this.showRelatedObjectPrefix = showRelatedObjectPrefix;
	}

	public void setTopicGroup(String topicGroup) {
		this.topicGroup = topicGroup;
	}

	public boolean isEnableImageTopic() {
		return enableImageTopic;
	}

	public void setEnableImageTopic(boolean enableImageTopic) {
		this.enableImageTopic = enableImageTopic;
	}

	/**
	 * Views of the text layout, found once per inflated row and stored as its tag.
	 */
	private class TextViewHolder {
		public ImageView ownerAvaterImageView;
		public TextView titleTextView;
		public TextView metaTextView;
		public View stickMark;
		public View popularMark;
		public View selectedMark;
		public ViewGroup imageContainer;
		public TextView commentCountTextView;
	}

	/**
	 * Views of the image layout, found once per inflated row and stored as its tag.
	 */
	private class ImageViewHolder {
		public RoundImageView mainImageView;
		public TextView imagesCountTextView;
		public TextView titleTextView;
		public ImageView ownerAvaterImageView;
		public TextView ownerNickNameTextView;
	}
}
