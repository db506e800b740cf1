/*
 * Lists series in a popup where the user can follow each one; each row shows the name, the first
 * four tag names, the follower count and an image. Follow state lives only in a set of series ids
 * that starts empty and grows as buttons are clicked; getView uses it to show the button disabled
 * for followed series. A single AddSeriesListener reads the series and position stored on the
 * clicked button, marks the id, redraws, sends a SeriesFollowApi request through NetworkMgr and
 * tracks the click as seriesList_ plus the position.
 */
package tv.renvalio.android.ocher.widget;

import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import tv.renvalio.android.api.SeriesFollowApi;
import tv.renvalio.android.app.BaseActivity;
import tv.renvalio.android.data.Series;
import tv.renvalio.android.data.Tag;
import tv.renvalio.android.peach.moviekb.R;
import tv.renvalio.android.widget.IHHListAdapter;
import tv.renvalio.android.widget.ImageAdapter;
import tv.renvalio.peterson.network.NetworkMgr;

public class PopupSelectSeriesAdapter extends ImageAdapter implements IHHListAdapter<Series> {
    private List<Series> serieses;
    private final AddSeriesListener addSeriesListener;
    /**
     * Holds the ids followed from this adapter only; it is never cleared, so after setListData a
     * series followed earlier is still shown as followed if it appears again.
     */
    private final Set<String> seriesIds;
    private final BaseActivity activity;
    private final String prefix;
    private static final String GA_PREFIX = "seriesList";

    public PopupSelectSeriesAdapter(BaseActivity activity, String prefix) {
        addSeriesListener = new AddSeriesListener();
        serieses = new ArrayList<Series>();
        this.activity = activity;
        this.prefix = prefix;
        this.seriesIds = new HashSet<String>();
    }

    @Override
    public int getCount() {
        return serieses.size();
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
    public List<Series> getListData() {
        return serieses;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        // A new row caches its five child views in a ViewHolder on its tag, and recycled rows
        // reuse that holder.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = activity.getLayoutInflater().inflate(
                    R.layout.popup_series_element, null);

            holder.Title = (TextView) convertView.findViewById(R.id.Title);
            holder.BtnAdd = (Button) convertView.findViewById(R.id.BtnAdd);
            holder.Statics = (TextView) convertView.findViewById(R.id.Statics);
            holder.Image = (ImageView) convertView.findViewById(R.id.Image);
            holder.Tags = (TextView) convertView.findViewById(R.id.Tags);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        Series series = serieses.get(position);
        // A null entry binds nothing, so the returned row keeps whatever its views last showed.
        if (series != null) {
            holder.Title.setText(series.getName());

            final StringBuilder tagsText = new StringBuilder();
            List<Tag> tags = series.getTags();
            // Tag names appear in the series' own order, at most four, joined by single spaces.
            for (int i = 0; i < tags.size() && i < 4; ++i) {
                if (tagsText.length() > 0) {
                    tagsText.append(' ');
                }
                tagsText.append(tags.get(i).getName());
            }

            holder.Tags.setText(tagsText.toString());

            // With no followers the count is hidden but keeps its space in the layout.
            if (series.getFollowCount() > 0) {
                holder.Statics.setVisibility(View.VISIBLE);
                holder.Statics.setText(Html
                        .fromHtml("<font color='#BF1313'>"
                                + series.getFollowCount()
                                + "</font>&nbsp;人追看"));
            } else {
                holder.Statics.setVisibility(View.INVISIBLE);
            }

            // Both button states are set on every bind because a recycled row may still carry the
            // other state.
            if (seriesIds.contains(series.getId())) {
                holder.BtnAdd.setText("已添加");
                holder.BtnAdd.setEnabled(false);
            } else {
                holder.BtnAdd.setText("添  加");
                holder.BtnAdd.setEnabled(true);
            }

            // The default image is set before loading, so a recycled row drops its old picture.
            holder.Image.setImageResource(getDefaultImageResource());
            if (series.getImage() != null) {
                loadImage(series.getImage().getUrl(), holder.Image);
            }

            holder.BtnAdd.setTag(R.id.Position, position);
            holder.BtnAdd.setTag(R.id.Series, series);
            holder.BtnAdd.setOnClickListener(addSeriesListener);
        }
        return convertView;
    }

    @Override
    public boolean setListData(List<Series> newList) {
        serieses = newList;
        notifyDataSetChanged();
        return false;
    }

    private class ViewHolder {
        public TextView Title;
        public TextView Statics;
        public Button BtnAdd;
        public ImageView Image;
        public TextView Tags;
    }

    public class AddSeriesListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            int position = (Integer) v.getTag(R.id.Position);
            Series series = (Series) v.getTag(R.id.Series);
            // The id is added before redrawing, so the clicked row's button turns disabled at
            // once. Example: clicking row 2 sends the follow request and tracks seriesList_2.
            seriesIds.add(series.getId());

            notifyDataSetChanged();

            NetworkMgr.getInstance().startSync(
                    new SeriesFollowApi(series.getId()));

            activity.trackEvent(prefix, GA_PREFIX + "_" + position);
        }

    }
}
