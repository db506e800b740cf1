/*
 * Binds a growing, paged list of topics to list rows, drawing each row's author avatar, HTML
 * title, flag marks, meta line, thumbnails and a comment-count badge. Callers feed batches through
 * setListData, which appends only topics whose id is not yet in displayedTopicIds and counts
 * pages. removeAll empties the list without touching that id set. getView recycles rows through a
 * ViewHolder and resets every view it may have changed for an earlier topic. Row clicks open the
 * topic screen and grey the badge, and avatar clicks open the owner's screen when allowed.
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

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import tv.renvalio.android.app.BaseActivity;
import tv.renvalio.android.data.CachedData;
import tv.renvalio.android.data.Topic;
import tv.renvalio.android.data.TopicImage;
import tv.renvalio.android.data.TopicVideo;
import tv.renvalio.android.misc.DensityUtil;
import tv.renvalio.android.misc.ImageUtil;
import tv.renvalio.android.misc.StringUtils;
import tv.renvalio.android.misc.UnixTimestampUtils;
import tv.renvalio.android.peach.moviekb.R;
import tv.renvalio.android.peach.moviekb.TopicActivity;
import tv.renvalio.android.peach.moviekb.UserActivity;
import tv.renvalio.android.widget.IHHListAdapter;
import tv.renvalio.android.widget.RoundImageView;

public class TopicListAdapter extends BaseAdapter implements IHHListAdapter<Topic> {

    /**
     * Avatar loading options built on the ROOT_OPTIONS builder, showing the default user image
     * both for an empty URI and while the image loads.
     */
    public final static DisplayImageOptions AVATER_DISPLAY_IMAGE_OPTIONS = ImageUtil.ROOT_OPTIONS.showImageForEmptyUri(R.drawable.user_default_image)
                .showStubImage(R.drawable.user_default_image)
                .displayer(new FadeInBitmapDisplayer(500))
                .displayer(new RoundedBitmapDisplayer(5))
                .build();

    private final BaseActivity activity;
    /**
     * Event category passed to trackEvent for row clicks and page loads.
     */
    private final String prefix;

    /**
     * Number of batches appended after the first non-empty one; removeAll resets it to 0.
     */
    private int currentPage = 0;
    private boolean showRelatedObjectPrefix = true;
    private List<Topic> topicList;
    private boolean avatarClickable = true;
    /**
     * Ids of every topic appended so far; setListData skips incoming topics whose id is here, and
     * only resetDisplayedTopicId clears it.
     */
    private Set<String> displayedTopicIds = new HashSet<String>();

    /**
     * Keeps the row's child views in the row's tag so a recycled row skips findViewById.
     */
    private class ViewHolder {
        public TextView commentCountTextView;
        public ImageView ownerAvaterImageView;
        public TextView titleTextView;
        public TextView metaTextView;
        public View stickMark;
        public View popularMark;
        public View selectedMark;
        public ViewGroup imageContainer;
    }

    public int getCurrentPage() {
        return currentPage;
    }

    public TopicListAdapter(BaseActivity activity, String prefix) {
        this.activity = activity;
        topicList = new ArrayList<Topic>();
        this.prefix = prefix;
    }

    @Override
    public int getCount() {
        return topicList.size();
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

    @Override
    public View getView(final int position, View convertView, final ViewGroup parent) {
        ViewHolder holder;
        // Inflate and look up children only for a new row; a recycled row carries its holder in
        // its tag.
        if (convertView == null) {
            LayoutInflater vi = (LayoutInflater) activity.getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = vi.inflate(R.layout.topiclist_element, null);

            holder = new ViewHolder();
            holder.commentCountTextView = (TextView)convertView.findViewById(R.id.commentCountTextView);
            holder.ownerAvaterImageView = (ImageView)convertView.findViewById(R.id.ownerAvaterImageView);
            holder.titleTextView = (TextView)convertView.findViewById(R.id.titleTextView);
            holder.metaTextView = (TextView)convertView.findViewById(R.id.metaTextView);
            holder.stickMark = convertView.findViewById(R.id.StickMark);
            holder.popularMark = convertView.findViewById(R.id.PopularMark);
            holder.selectedMark = convertView.findViewById(R.id.SelectedMark);
            holder.imageContainer = (ViewGroup)convertView.findViewById(R.id.ImageContainer);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder)convertView.getTag();
        }

        final Topic topic = topicList.get(position);

        // [发帖人头像]
        String avaterUrl = null;
        if (topic.getOwner() != null && topic.getOwner().getAvatar() != null)
            avaterUrl = topic.getOwner().getAvatar().getUrl();
        if (TextUtils.isEmpty(avaterUrl))
            avaterUrl = "drawable://" + R.drawable.user_default_image;
        // Cancel any load still pending for this recycled view so an earlier row's avatar cannot
        // land after this one's.
        ImageLoader.getInstance().cancelDisplayTask(holder.ownerAvaterImageView);
        ImageLoader.getInstance().displayImage(avaterUrl,
                holder.ownerAvaterImageView, AVATER_DISPLAY_IMAGE_OPTIONS);

        // [正文]
        StringBuilder titleBuilder = new StringBuilder();
        // The title is built as HTML: a red #name# tag for the related object, then the title, or
        // the content if the title is empty; with the prefix off and both empty the text view is
        // hidden.
        if (isShowRelatedObjectPrefix() && topic.getRelatedObject() != null) {
            titleBuilder.append("<font color='#BF1313'>#" + topic.getRelatedObject().getName() + "#</font>&nbsp;");
        }
        if (!TextUtils.isEmpty(topic.getTitle())) {
            titleBuilder.append(topic.getTitle());
        } else if (!TextUtils.isEmpty(topic.getContent())) {
            titleBuilder.append(topic.getContent());
        }
        if (titleBuilder.length() == 0) {
            holder.titleTextView.setVisibility(View.GONE);
        } else {
            holder.titleTextView.setText(Html.fromHtml(titleBuilder.toString()));
            holder.titleTextView.setVisibility(View.VISIBLE);
        }

        // [标志]
        holder.stickMark.setVisibility(View.GONE);
        // The stick mark is hidden on every row, while the popular and selected marks follow the
        // topic's flags.
        holder.popularMark.setVisibility(topic.isPopular()? View.VISIBLE : View.GONE);
        holder.selectedMark.setVisibility(topic.isSelected()? View.VISIBLE : View.GONE);

        // [元信息]
        List<String> metaStrs = new ArrayList<String>();
        if (topic.getLastCommentedTime() != null)
            metaStrs.add(UnixTimestampUtils.changeTimestampToStr(topic.getLastCommentedTime()));
        if (topic.getViewedCount() > 0)
            metaStrs.add(topic.getViewedCount() + "次浏览");
        // Parts are joined with a middle dot, e.g. a time string and 30 views give the time, " ·
        // ", then 30 with the views label; with neither part the line is hidden.
        if (metaStrs.size() > 0) {
            holder.metaTextView.setText(StringUtils.implode(metaStrs, " · "));
            holder.metaTextView.setVisibility(View.VISIBLE);
        } else {
            holder.metaTextView.setVisibility(View.GONE);
        }

        // [主题视频/图片]
        List<String> imageUrls = new ArrayList<String>();
        boolean isVideo = false;
        // Thumbnails are requested at 60dp square, converted to pixels for the screen density.
        int width = DensityUtil.dip2px(activity.getApplicationContext(), 60);
        int height = DensityUtil.dip2px(activity.getApplicationContext(), 60);
        // Video thumbnails win: each video adds one URL, an empty thumbnail URL becoming the
        // default video drawable, and pictures are used only when no video gave a URL, skipping
        // pictures with an empty URL.
        if (topic.getVideos() != null) {
            for (TopicVideo video : topic.getVideos()) {
                imageUrls.add(TextUtils.isEmpty(video.getImage().getUrl())
                        ? "drawable://" + R.drawable.default_video_image : video.getImage().getUrl(width, height));
                isVideo = true;
            }
        }
        if (imageUrls.size() == 0 && topic.getImages() != null) {
            for (TopicImage image : topic.getImages())
                if (!TextUtils.isEmpty(image.getUrl()))
                    imageUrls.add(image.getUrl(width, height));
        }

        // 加载图片
        if (imageUrls.size() == 0) {
            holder.imageContainer.setVisibility(View.GONE);
        } else {
            holder.imageContainer.setVisibility(View.VISIBLE);
            // Fill the container's fixed children in order: with 3 children and 1 URL, child 0
            // shows the image and children 1 and 2 turn INVISIBLE, keeping their space; URLs
            // beyond the child count are not shown.
            for (int i=0;i<holder.imageContainer.getChildCount();i++) {
                View childView = holder.imageContainer.getChildAt(i);
                if (i >= imageUrls.size()) {
                    childView.setVisibility(View.INVISIBLE);
                    continue;
                } else {
                    childView.setVisibility(View.VISIBLE);
                }
                RoundImageView imageView = (RoundImageView) childView.findViewById(R.id.ImageView);
                imageView.setRectAdius(5);
                // Reset to the placeholder and cancel any pending load before starting the new
                // one, so a recycled cell does not show the previous topic's picture.
                imageView.setImageResource(R.drawable.default_image);
                ImageLoader.getInstance().cancelDisplayTask(imageView);
                ImageLoader.getInstance().displayImage(imageUrls.get(i), imageView);
                // The play icon appears on every visible thumbnail when the URLs came from videos.
                childView.findViewById(R.id.PlayIcon).setVisibility(isVideo? View.VISIBLE : View.GONE);
            }
        }

        // [评论数]
        if (topic.getCommentCount() > 0) {
            holder.commentCountTextView.setVisibility(View.VISIBLE);
            holder.commentCountTextView.setText(String.valueOf(topic.getCommentCount()));
            // The stored viewed-comment count for this topic decides the badge: with 12 comments
            // and 12 viewed it is greyed and disabled, with 15 comments and 12 viewed it stays
            // white and enabled.
            CachedData mCachedData = CachedData.readFromDatabase(
                    "TopicActivity.ViewedCommentCount:" + topic.get_id());
            if (mCachedData != null && mCachedData.getData() != null) {
                int viewedCommentCount = Integer.valueOf(String.valueOf(mCachedData.getData()));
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
            // INVISIBLE rather than GONE keeps the badge's space in the row.
            holder.commentCountTextView.setVisibility(View.INVISIBLE);
        }
        // Captured for the click listener so the badge greys at once on tap.
        final TextView commentCountTextView = holder.commentCountTextView;

        // 点击事件
        convertView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The topic is read from the row's tag at click time, which is set at the end of
                // getView, so a recycled row opens the topic it shows now; position is still the
                // one captured when this listener was made.
                Topic topic = (Topic) v.getTag(R.id.ConfigSearchCategory);
                Intent i = new Intent(activity, TopicActivity.class);
                i.putExtra("topicID", topic.get_id());
                activity.startActivity(i);
                activity.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                activity.trackEvent(prefix, topic.getTitle() + ".click");
                activity.trackEvent(prefix, "topic_" + position + ".click");
                commentCountTextView.setEnabled(false);
                commentCountTextView.setTextColor(Color.parseColor("#cbd0d3"));
            }
        });

        // Only user-owned topics get an avatar link, and only while avatarClickable is set.
        if (topic.getOwnerType() == Topic.OWNER_TYPE_USER && isAvatarClickable()) {
            // [个人头像]
            holder.ownerAvaterImageView.setOnClickListener(
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent i = new Intent(activity, UserActivity.class);
                            i.putExtra("userId", topic.getOwnerId());
                            activity.startActivity(i);
                        }
                    });
        } else {
            // 复用的视图不能保留上一个主题的头像点击事件
            holder.ownerAvaterImageView.setOnClickListener(null);
        }

        // The row click listener reads this same tag key, so the two must stay in step.
        convertView.setTag(R.id.ConfigSearchCategory, topic);

        return convertView;
    }

    public boolean isShowRelatedObjectPrefix() {
        return showRelatedObjectPrefix;
    }

    /**
     * Clears rows and page count but keeps displayedTopicIds, so reloading the same topics needs
     * resetDisplayedTopicId first or setListData skips them all.
     */
    public void removeAll() {
        topicList.clear();
        notifyDataSetChanged();
        currentPage = 0;
    }

    public void setCurrentPage(int currentPage) {
        this.currentPage = currentPage;
    }

    @Override
    public boolean setListData(List<Topic> topicList) {
        // A page is counted and tracked only when rows already exist and the batch is non-empty,
        // so the first load keeps page 0.
        if (this.topicList.size() > 0 && topicList.size() > 0) {
            currentPage ++;
            activity.trackEvent(prefix, "topic_page." + currentPage);
        }
        // Duplicates are dropped against earlier batches and within this one: with a and b shown,
        // a batch of b, c, c appends only c.
        for (int i=0;i<topicList.size();i++) {
            if (!displayedTopicIds.contains(topicList.get(i).get_id())) {
                this.topicList.add(topicList.get(i));
                displayedTopicIds.add(topicList.get(i).get_id());
            }
        }
        notifyDataSetChanged();
        return false;
    }

    public void resetDisplayedTopicId() {
        displayedTopicIds.clear();
    }

    /**
     * Marks an id as shown so setListData will skip any topic with that id.
     */
    public void addDisplayedTopicId(String id) {
        displayedTopicIds.add(id);
    }

    public void setShowRelatedObjectPrefix(boolean showRelatedObjectPrefix) {
        this.showRelatedObjectPrefix = showRelatedObjectPrefix;
    }

    public boolean isAvatarClickable() {
        return avatarClickable;
    }

    public void setAvatarClickable(boolean avatarClickable) {
        this.avatarClickable = avatarClickable;
    }

}
