/*
 * Shows candidate SeriesTag entries for one Series, each row with a title, a vote-count message
 * and an add button. getView binds a row and stores the tag and its position on the button. On
 * click, the shared AddTagListener reads them back, sends a name vote for that tag on the series
 * through NetworkMgr, and logs a tracking event. It then notifies the optional OnTagAddedListener
 * and refreshes the list.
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
import tv.renvalio.android.data.SeriesTag;
import tv.renvalio.android.data.Tag;
import tv.renvalio.android.peach.moviekb.R;
import tv.renvalio.android.widget.IHHListAdapter;
import tv.renvalio.android.widget.ImageAdapter;
import tv.renvalio.peterson.network.NetworkMgr;

public class SeriesAddTagAdapter extends ImageAdapter implements IHHListAdapter<SeriesTag> {

    /**
     * Joined with an underscore to the row's zero-based position to form the tracking label, so
     * the first row logs SeriesFeaturedTag_0.
     */
    private String GA_PREFIX = "SeriesFeaturedTag";

    private BaseActivity activity = null;
    private AddTagListener addTagListener = new AddTagListener();
    private Series series = null;
    private List<SeriesTag> tags = new ArrayList<SeriesTag>();
    private String prefix;
    private PopupAddTagToSeriesAdapter.OnTagAddedListener onTagAddedListener = null;

    public SeriesAddTagAdapter(BaseActivity activity, String prefix, Series series){
        this.activity = activity;
        this.series = series;
        this.prefix = prefix;
    }

    @Override
    public int getCount() {
        return tags.size();
    }

    @Override
    public int getDefaultImageResource() {
        return 0;
    }

    @Override
    public Object getItem(int i) {
        // Returns null here and id 0 below for every row; row data reaches the click handler
        // through the button's tags instead.
        return null;
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @Override
    public List<SeriesTag> getListData() {
        return tags;
    }

    @Override
    public View getView(int i, View convertView, ViewGroup viewGroup) {
        ViewHolder viewHolder = null;
        if(convertView != null){
            viewHolder = (ViewHolder)convertView.getTag();
        }
        else{
            viewHolder = new ViewHolder();

            convertView = this.activity.getLayoutInflater().inflate(R.layout.popup_add_tag_to_series_element, null);
            viewHolder.BtnAdd = (Button) convertView.findViewById(R.id.BtnAdd);
            viewHolder.Desc = (TextView) convertView.findViewById(R.id.Desc);
            viewHolder.Title = (TextView) convertView.findViewById(R.id.Title);
            viewHolder.Line = convertView.findViewById(R.id.Line);

            convertView.setTag(viewHolder);
        }

        // Set on every bind so the Line view is visible whatever state a recycled row was left in.
        viewHolder.Line.setVisibility(View.VISIBLE);

        SeriesTag tag = this.tags.get(i);
        viewHolder.Title.setText(tag.getTag().getDisplayedName());
        // A count of zero or below shows the not-yet-added message; otherwise the count is
        // inserted into the text.
        if(tag.getVoteCount() > 0){
            viewHolder.Desc.setText("已被添加了 " + tag.getVoteCount() + " 次");
        }
        else{
            viewHolder.Desc.setText("尚未被添加过...");
        }

        // The tags go on the button because it is the click target, and they are reset on each
        // bind so a recycled button points at its current tag.
        viewHolder.BtnAdd.setTag(R.id.Tag, tag);
        viewHolder.BtnAdd.setTag(R.id.Position, i);
        viewHolder.BtnAdd.setOnClickListener(addTagListener);

        return convertView;
    }

    @Override
    public boolean setListData(List<SeriesTag> list) {
        this.tags = list;
        this.notifyDataSetChanged();
        return false;
    }

    public void setOnTagAddedListener(PopupAddTagToSeriesAdapter.OnTagAddedListener listener){
        this.onTagAddedListener = listener;
    }

    private class ViewHolder{
        public Button BtnAdd;
        public TextView Desc;
        public TextView Title;
        public View Line;
    }

    public class AddTagListener implements View.OnClickListener{

        @Override
        public void onClick(View view) {
            int position = (Integer)view.getTag(R.id.Position);
            SeriesTag tag = (SeriesTag)view.getTag(R.id.Tag);

            // The series passed to the constructor must be non-null by now, since its id is read
            // here; the vote always carries the brief-comment type, whatever the tag's own type
            // is.
            NetworkMgr.getInstance().startSync(new SeriesTagNameVoteApi(series.getId(), tag.getTag().getName(), Tag.TYPE_SERIES_BRIEF_COMMENT));

            activity.trackEvent(prefix, GA_PREFIX + "_" + position);

            // The listener is optional; with none set, the vote and the tracking event still
            // happen.
            if (onTagAddedListener != null){
                onTagAddedListener.onTagAdded(series, tag.getTag());
            }

            // Re-binds the visible rows from the current list; this handler does not change the
            // list itself.
            notifyDataSetChanged();
        }
    }
}
