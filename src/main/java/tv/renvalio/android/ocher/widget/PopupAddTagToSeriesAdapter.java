/*
 * Lists tags in a popup so the user can add them to one series; each row shows the tag's name and
 * how often it has been added. addItem appends a tag unless one with the same name is already
 * listed, and setListData replaces the whole list. A single AddTagListener reads the tag stored on
 * the clicked button, sends a SeriesTagNameVoteApi request for the series and tag name, tracks the
 * click and then tells the optional OnTagAddedListener.
 */
package tv.renvalio.android.ocher.widget;

import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import tv.renvalio.android.api.SeriesTagNameVoteApi;
import tv.renvalio.android.app.BaseActivity;
import tv.renvalio.android.data.Series;
import tv.renvalio.android.data.Tag;
import tv.renvalio.android.peach.moviekb.R;
import tv.renvalio.android.widget.IHHListAdapter;
import tv.renvalio.android.widget.ImageAdapter;
import tv.renvalio.peterson.network.NetworkMgr;

public class PopupAddTagToSeriesAdapter extends ImageAdapter implements
        IHHListAdapter<Tag> {
    private final BaseActivity activity;
    private List<Tag> tags;
    private final AddTagListener addTagListener;
    private final Series series;
    private OnTagAddedListener onTagAddedListener;
    private final String prefix;
    private static final String GA_PREFIX = "tagList";

    /**
     * Called after a tag's add request has been sent, with the series this adapter was built for.
     */
    public interface OnTagAddedListener {
        void onTagAdded(Series series, Tag tag);
    }

    public PopupAddTagToSeriesAdapter(BaseActivity activity, String prefix, Series series) {
        addTagListener = new AddTagListener();
        tags = new ArrayList<Tag>();
        this.activity = activity;
        this.series = series;
        this.prefix = prefix;
    }

    /**
     * Skips a tag whose name equals one already listed, compared case-sensitively; only a new name
     * is appended and redrawn.
     */
    public void addItem(Tag tag) {
        for (int i = 0; i < tags.size(); ++i) {
            if (tags.get(i).getName().equals(tag.getName())) {
                return;
            }
        }

        tags.add(tag);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return tags.size();
    }

    @Override
    public int getDefaultImageResource() {
        return R.drawable.default_image;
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
    public List<Tag> getListData() {
        return tags;
    }

    public OnTagAddedListener getOnTagAddedListener() {
        return onTagAddedListener;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Rows keep no holder, so each bind looks its views up again with findViewById.
        if (convertView == null) {
            convertView = activity.getLayoutInflater().inflate(
                    R.layout.popup_add_tag_to_series_element, null);
        }

        Button btnAdd = (Button) convertView.findViewById(R.id.BtnAdd);

        Tag tag = tags.get(position);

        convertView.findViewById(R.id.Line).setVisibility(View.VISIBLE);

        ((TextView)convertView.findViewById(R.id.Title)).setText(tag.getDisplayedName());
        // Prefers the vote count, then the series count, else the not-yet-added text. Example: a
        // null vote count and a series count of 3 show the added text with 3.
        if (tag.getVoteCount() != null && tag.getVoteCount() > 0) {
            ((TextView)convertView.findViewById(R.id.Desc)).setText("已被添加了 " + tag.getVoteCount() + " 次");
        } else if (tag.getSeriesCount() != null && tag.getSeriesCount() > 0) {
            ((TextView)convertView.findViewById(R.id.Desc)).setText("已被添加了 " + tag.getSeriesCount() + " 次");
        } else {
            ((TextView)convertView.findViewById(R.id.Desc)).setText("尚未被添加过...");
        }

        // The shared listener reads the tag back from this button tag.
        btnAdd.setTag(R.id.Tag, tag);
        btnAdd.setTag(R.id.Position, position);
        btnAdd.setOnClickListener(addTagListener);
        return convertView;
    }

    @Override
    public boolean setListData(List<Tag> newList) {
        tags = newList;
        notifyDataSetChanged();
        return false;
    }

    public void setOnTagAddedListener(OnTagAddedListener onTagAddedListener) {
        this.onTagAddedListener = onTagAddedListener;
    }

    public class AddTagListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            int position = (Integer) v.getTag(R.id.Position);
            Tag tag = (Tag) v.getTag(R.id.Tag);

            // The vote sends the tag's name, not an id, together with the brief-comment tag type.
            NetworkMgr.getInstance().startSync(
                    new SeriesTagNameVoteApi(series.getId(), tag.getName(),
                            Tag.TYPE_SERIES_BRIEF_COMMENT));

            activity.trackEvent(prefix, tag.getDisplayedName() + "_add");

            // The callback is optional; with none set, only the request, the tracking and the
            // redraw happen.
            if (onTagAddedListener != null) {
                onTagAddedListener.onTagAdded(series, tag);
            }

            notifyDataSetChanged();
        }
    }
}
