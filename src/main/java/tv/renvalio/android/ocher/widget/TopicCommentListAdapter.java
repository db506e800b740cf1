/*
 * Renders a topic's comments from its own copy of the list given to setListData. getView rebinds
 * every part of a recycled row: the avatar and its click, the name, a floor number from the
 * position, the answered comment, the content with links, and a media strip rebuilt from scratch.
 * During getView it also installs its own item click listener on the parent list. That listener
 * forwards item taps to the single View.OnClickListener given through setOnItemClickListener,
 * which reads the row's tags to tell what was tapped. Video taps require the activity to be a
 * TopicActivity.
 */
package tv.renvalio.android.ocher.widget;

import android.content.Intent;
import android.text.Html;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import tv.renvalio.android.app.BaseActivity;
import tv.renvalio.android.data.Comment;
import tv.renvalio.android.data.TopicImage;
import tv.renvalio.android.data.TopicVideo;
import tv.renvalio.android.misc.DensityUtil;
import tv.renvalio.android.misc.ImageUtil;
import tv.renvalio.android.misc.StringUtils;
import tv.renvalio.android.misc.UnixTimestampUtils;
import tv.renvalio.android.peach.moviekb.ImageDetailActivity;
import tv.renvalio.android.peach.moviekb.R;
import tv.renvalio.android.peach.moviekb.TopicActivity;
import tv.renvalio.android.peach.moviekb.UserActivity;
import tv.renvalio.android.widget.IHHListAdapter;

/**
 * The comments of a topic, one row each: owner, floor and time, the comment it answers, content
 * (links open in the app), images (tap to enlarge) and videos (tap to play). A tap on a row goes to
 * the item click listener, with the row tagged R.id.Position and R.id.Comment; a tap on the list's
 * topic header (tagged R.id.Topic) goes there too.
 */
public class TopicCommentListAdapter extends BaseAdapter implements IHHListAdapter<Comment> {
    private final BaseActivity activity;
    private final String prefix;
    /**
     * setListData replaces this with a copy, so later changes to the caller's list do not reach
     * the adapter; getListData returns this internal list itself.
     */
    private List<Comment> commentList = new ArrayList<Comment>();
    private View.OnClickListener onItemClickListener;

    public TopicCommentListAdapter(BaseActivity activity, String prefix) {
        this.activity = activity;
        this.prefix = prefix;
    }

    /**
     * Adapts the AdapterView callback to a plain click listener; position and id are dropped, so
     * receivers depend on the tapped view's tags.
     */
    private final AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // When no listener is set, taps do nothing.
            if (onItemClickListener != null) onItemClickListener.onClick(view);
        }
    };

    public void setOnItemClickListener(View.OnClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    /**
     * Clears only the adapter's own copy; the list once passed to setListData is untouched.
     */
    public void removeAll() {
        commentList.clear();
        notifyDataSetChanged();
    }

    @Override
    public boolean setListData(List<Comment> list) {
        commentList = new ArrayList<Comment>(list);
        notifyDataSetChanged();
        return false;
    }

    @Override
    public List<Comment> getListData() {
        return commentList;
    }

    @Override
    public int getCount() {
        return commentList.size();
    }

    @Override
    public Object getItem(int position) {
        return commentList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(activity).inflate(R.layout.topic_comment_element, null);
        }
        final Comment comment = commentList.get(position);

        ImageView userImage = (ImageView) convertView.findViewById(R.id.UserImage);
        String avatarUrl = comment.getOwner().getAvatarUrl();
        ImageUtil.loadRoundBitmap(TextUtils.isEmpty(avatarUrl) ? "drawable://" + R.drawable.user_default_image : avatarUrl, userImage,
                TopicActivity.optionsUserImage);
        // Only user-owned comments link to a profile, and the listener is cleared otherwise so a
        // recycled row does not keep the previous owner's link.
        if (comment.getOwnerType() == Comment.OWNER_TYPE_USER) {
            userImage.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    Intent intent = new Intent(activity, UserActivity.class);
                    intent.putExtra("userId", comment.getOwnerId());
                    activity.startActivity(intent);
                    activity.trackEvent(prefix, "comment.avatar.click");
                }
            });
        } else {
            userImage.setOnClickListener(null);
        }

        ((TextView) convertView.findViewById(R.id.UserName)).setText(comment.getOwner().getNick());

        // Floors count from 1 by list position, so the third comment is "3楼"; a missing time
        // leaves only the floor.
        String meta = (position + 1) + "楼";
        if (comment.getInsertedTime() != null) {
            meta += " · " + UnixTimestampUtils.changeTimestampToStr(comment.getInsertedTime());
        }
        ((TextView) convertView.findViewById(R.id.MetaTextView)).setText(meta);

        TextView related = (TextView) convertView.findViewById(R.id.RelatedCommentTextView);
        Comment relatedComment = comment.getRelatedComment();
        if (relatedComment == null) {
            related.setVisibility(View.GONE);
        } else {
            related.setVisibility(View.VISIBLE);
            // If the answered comment's content is null, nothing follows the nick.
            related.setText("回复 " + relatedComment.getOwner().getNick() + "："
                    + (relatedComment.getContent() == null ? "" : relatedComment.getContent()));
        }

        TextView content = (TextView) convertView.findViewById(R.id.Content);
        if (TextUtils.isEmpty(comment.getContent())) {
            content.setVisibility(View.GONE);
        } else {
            content.setVisibility(View.VISIBLE);
            // The helper's output is parsed as HTML. When it returns the content unchanged, the
            // movement method is cleared, so a recycled row drops link handling set for an earlier
            // comment.
            String html = StringUtils.enableHyperlink(comment.getContent());
            content.setText(Html.fromHtml(html));
            content.setMovementMethod(html.equals(comment.getContent()) ? null : LinkMovementMethod.getInstance());
        }

        LinearLayout mediaContainer = (LinearLayout) convertView.findViewById(R.id.ImageContainer);
        // Emptied first, because a recycled row would otherwise keep the previous comment's images
        // and videos.
        mediaContainer.removeAllViews();
        LayoutInflater inflater = LayoutInflater.from(activity);
        // Every image and video tile is a 120dp square, converted to pixels for the layout params.
        int size = DensityUtil.dip2px(activity, 120);
        if (comment.getImages() != null) {
            for (final TopicImage image : comment.getImages()) {
                ImageView imageView = (ImageView) inflater.inflate(R.layout.image, null);
                mediaContainer.addView(imageView, new LinearLayout.LayoutParams(size, size));
                // The 120x120 variant fills the tile and is passed as the detail screen's image
                // URL, with the full URL as the raw one.
                final String thumbnailUrl = image.getUrl(120, 120);
                ImageUtil.loadRoundBitmap(thumbnailUrl, imageView, TopicActivity.optionsDefaultImage);
                imageView.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        Intent intent = new Intent(activity, ImageDetailActivity.class);
                        intent.putExtra(ImageDetailActivity.IMAGE_URL, thumbnailUrl);
                        intent.putExtra(ImageDetailActivity.RAW_IMAGE_URL, image.getUrl());
                        activity.startActivity(intent);
                        activity.trackEvent(prefix, "comment.image.click");
                    }
                });
            }
        }
        if (comment.getVideos() != null) {
            for (final TopicVideo video : comment.getVideos()) {
                View videoView = inflater.inflate(R.layout.video_view, null);
                mediaContainer.addView(videoView, new LinearLayout.LayoutParams(size, size));
                // A video without a cover image, or with an empty cover URL, shows the default
                // video drawable.
                String imageUrl = video.getImage() == null ? null : video.getImage().getUrl();
                ImageUtil.loadRoundBitmap(TextUtils.isEmpty(imageUrl) ? "drawable://" + R.drawable.default_video_image : imageUrl,
                        (ImageView) videoView.findViewById(R.id.videoView), TopicActivity.optionsDefaultImage);
                // The cast in the handler means the activity must be a TopicActivity, or a video
                // tap fails.
                videoView.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        ((TopicActivity) activity).playTopicVideo(video);
                        activity.trackEvent(prefix, "comment.video.click");
                    }
                });
            }
        }
        // The strip takes no space when the comment has neither images nor videos.
        mediaContainer.setVisibility(mediaContainer.getChildCount() == 0 ? View.GONE : View.VISIBLE);

        // These tags carry the position and the comment to the item click listener, which receives
        // only the view.
        convertView.setTag(R.id.Position, position);
        convertView.setTag(R.id.Comment, comment);
        // Taps on the list's items (these rows, and the topic header tagged R.id.Topic) go to the
        // item click listener.
        ((AdapterView<?>) parent).setOnItemClickListener(itemClickListener);
        return convertView;
    }
}
