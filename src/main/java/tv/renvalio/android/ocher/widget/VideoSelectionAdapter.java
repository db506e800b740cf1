/*
 * Shows video play choices as rows of a name and, when any choice has a bundled icon, an icon. The
 * constructor scans the items once to decide whether icons appear at all, and getView binds each
 * row from the list passed in, tagging the row with its position.
 */
package tv.renvalio.android.ocher.widget;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import tv.renvalio.android.app.BaseActivity;
import tv.renvalio.android.data.VideoPlaySelectionItem;
import tv.renvalio.android.peach.moviekb.R;

public class VideoSelectionAdapter extends BaseAdapter {
    private final BaseActivity activity;
    private List<VideoPlaySelectionItem> videoPlaySelectionItems;
    /**
     * True when at least one item's icon names a raw resource in the app's package; getIdentifier
     * returns 0 for a name that does not resolve.
     */
    private boolean isIconExist = false;

    public VideoSelectionAdapter (BaseActivity activity,
                                  List<VideoPlaySelectionItem> videoPlaySelectionItems) {
        this.activity = activity;
        this.videoPlaySelectionItems = videoPlaySelectionItems;
        for (VideoPlaySelectionItem item : videoPlaySelectionItems) {
            if (item.getIcon() != null && item.getIcon().length() != 0 && activity.getResources().getIdentifier(item.getIcon(),
                    "raw", activity.getPackageName()) != 0) {
                isIconExist = true;
                break;
            }
        }
    }

    @Override
    public int getCount() {
        return videoPlaySelectionItems.size();
    }

    @Override
    public VideoPlaySelectionItem getItem(int position) {
        return videoPlaySelectionItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = activity.getLayoutInflater().inflate(R.layout.video_selection_element, null);
        }
        VideoPlaySelectionItem item = getItem(position);
        convertView.setTag(R.id.Position, position);
        ((TextView)convertView.findViewById(R.id.Name)).setText(item.getName());
        // The icon string is looked up by name as a raw resource in the app's package.
        if (item.getIcon() != null && item.getIcon().length() > 0) {
            int id = activity.getResources().getIdentifier(item.getIcon(), "raw", activity.getPackageName());
            ((ImageView) convertView.findViewById(R.id.Image)).setImageResource(id);
        } else {
            // A recycled row must not keep the previous item's icon.
            ((ImageView) convertView.findViewById(R.id.Image)).setImageDrawable(null);
        }
        // When no item had a resolvable icon, the image view is hidden on every row.
        if (!isIconExist) {
            ((ImageView) convertView.findViewById(R.id.Image)).setVisibility(View.GONE);
        }

        return convertView;
    }
}
