/*
 * Shows notifications as rows of an icon and a text, and counts how many non-empty pages have been
 * loaded into the list. Callers hand each fetched page to setListData, which swaps in the new list
 * and bumps currentPage when a non-empty list replaces another non-empty one. removeAll empties
 * the list and puts the counter back to 0. getView binds each row through a cached ViewHolder,
 * loads the image with the shared Universal Image Loader instance and wires a click that opens the
 * notification's app link in the activity.
 */
package tv.renvalio.android.ocher.widget;

import android.content.Context;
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
import java.util.List;

import tv.renvalio.android.app.BaseActivity;
import tv.renvalio.android.data.Notification;
import tv.renvalio.android.misc.ImageUtil;
import tv.renvalio.android.peach.moviekb.OcherUtils;
import tv.renvalio.android.peach.moviekb.R;
import tv.renvalio.android.widget.IHHListAdapter;

public class NotificationAdapter extends BaseAdapter implements IHHListAdapter<Notification> {
    private final BaseActivity activity;
    private List<Notification> notificationList;
    /**
     * Shared avatar options built from ImageUtil.ROOT_OPTIONS: a missing URL and an image that has
     * not loaded yet both show the default user drawable.
     */
    public static final DisplayImageOptions AVATER_DISPLAY_IMAGE_OPTIONS = ImageUtil.ROOT_OPTIONS
            .showImageForEmptyUri(R.drawable.user_default_image)
            .showStubImage(R.drawable.user_default_image)
            .displayer(new FadeInBitmapDisplayer(500))
            .displayer(new RoundedBitmapDisplayer(10))
            .build();
    private final String prefix;
    /**
     * Counts page replacements since creation or the last removeAll; it starts at 0 and
     * setListData adds 1 each time it advances.
     */
    private int currentPage = 0;

    public NotificationAdapter(BaseActivity activity,  String prefix) {
        this.activity = activity;
        notificationList = new ArrayList<Notification>();
        this.prefix = prefix;
    }

    @Override
    public int getCount() {
        return notificationList.size();
    }

    public int getCurrentPage() {
        return currentPage;
    }

    /**
     * Returns the position itself, not the Notification; callers reach the items through
     * getListData.
     */
    @Override
    public Object getItem(int position) {
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public List<Notification> getListData() {
        return notificationList;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A fresh row is inflated once and its two child views are cached in a ViewHolder on the
        // row's tag, so recycled rows skip the lookups.
        if (convertView == null) {
            LayoutInflater vi = (LayoutInflater) activity.getApplicationContext()
                    .getSystemService(
                            Context.LAYOUT_INFLATER_SERVICE);
            convertView = vi.inflate(R.layout.notification_item, null);
            holder = new ViewHolder();
            holder.imageView = (ImageView) convertView
                    .findViewById(R.id.ImageView);
            holder.contentTextView = (TextView) convertView
                    .findViewById(R.id.ContentTextView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        final Notification notification = notificationList.get(position);
        String imageUrl = notification.getImageUrl();
        if (TextUtils.isEmpty(imageUrl)) {
            imageUrl = "drawable://" + R.drawable.ic_launcher;
        }
        // Cancels any load still pending for this recycled ImageView, so an image meant for an
        // older row cannot land after this one.
        ImageLoader.getInstance().cancelDisplayTask(holder.imageView);
        ImageLoader.getInstance().displayImage(imageUrl, holder.imageView, AVATER_DISPLAY_IMAGE_OPTIONS);
        holder.contentTextView.setText(notification.getContent());

        // A new listener per bind captures this row's notification, so a recycled row opens the
        // current item's link; rows with an empty app link do nothing on click.
        convertView.setOnClickListener(new View.OnClickListener() { //做跳转
            @Override
            public void onClick(View v) {
                if(notification!=null&&!TextUtils.isEmpty(notification.getAppUrl())) {
                    OcherUtils.openUrl(activity, notification.getAppUrl());
                }
            }
        });
        return convertView;
    }

    /**
     * Also resets the page counter, so the first non-empty page after a clear is not counted as a
     * further page.
     */
    public void removeAll() {
        notificationList.clear();
        notifyDataSetChanged();
        currentPage = 0;
    }

    public void setCurrentPage(int currentPage) {
        this.currentPage = currentPage;
    }

    @Override
    public boolean setListData(List<Notification> notificationList) {
        // Counts a page only when a non-empty list replaces another non-empty one: loading into an
        // empty adapter leaves currentPage at 0, and the next non-empty list makes it 1 and tracks
        // notification_page.1. The list passed in becomes the adapter's own list and the one
        // getListData returns.
        if (this.notificationList.size() > 0 && notificationList.size() > 0) {
            ++currentPage;
            activity.trackEvent(prefix, "notification_page." + currentPage);
        }
        this.notificationList = notificationList;
        notifyDataSetChanged();
        return false;
    }

    private class ViewHolder {
        public ImageView imageView;
        public TextView contentTextView;
    }
}
