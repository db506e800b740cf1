/*
 * Lists series in a popup so the user can add each one to a given tag, and marks series the tag
 * already holds. The constructor seeds a set of series ids from the tag's series tags; getView
 * reads that set to show a disabled button for series already added and an enabled one otherwise.
 * One shared AddSeriesListener reads the series and position stored on the clicked button, adds
 * the id to the set, redraws, sends a SeriesTagVoteApi request through NetworkMgr and tracks the
 * click. Each row shows the name, up to four tag names ordered by type, and a follower count.
 */
package tv.renvalio.android.ocher.widget;

import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import tv.renvalio.android.api.SeriesTagVoteApi;
import tv.renvalio.android.app.BaseActivity;
import tv.renvalio.android.data.Series;
import tv.renvalio.android.data.SeriesTag;
import tv.renvalio.android.data.Tag;
import tv.renvalio.android.peach.moviekb.R;
import tv.renvalio.android.widget.IHHListAdapter;
import tv.renvalio.android.widget.ImageAdapter;
import tv.renvalio.peterson.network.NetworkMgr;

public class PopupAddSeriesToTagAdapter extends ImageAdapter implements IHHListAdapter<Series> {
    private final BaseActivity activity;
    private List<Series> serieses;
    private final AddSeriesListener addSeriesListener;
    private final Tag tag;
    /**
     * Holds the ids of series already in the tag or added from this popup; it only grows, so a
     * series once added stays shown as added for the adapter's life.
     */
    private final Set<String> seriesIds;
    private final String prefix;
    private static final String GA_PREFIX = "seriesList";

    public PopupAddSeriesToTagAdapter(BaseActivity activity, String prefix,
            Tag tag) {
        addSeriesListener = new AddSeriesListener();
        serieses = new ArrayList<Series>();
        this.activity = activity;
        this.tag = tag;
        seriesIds = new HashSet<String>();
        this.prefix = prefix;

        // A tag with no series tags leaves the set empty, so every row starts with its button
        // enabled.
        if (tag.getSeriesTags() != null) {
            for (SeriesTag seriesTag : tag.getSeriesTags()) {
                seriesIds.add(seriesTag.getSeriesId());
            }
        }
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
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = activity.getLayoutInflater().inflate(
                    R.layout.popup_series_element, null);

            holder.BtnAdd = (Button) convertView.findViewById(R.id.BtnAdd);
            holder.Title = (TextView) convertView.findViewById(R.id.Title);
            holder.Statics = (TextView) convertView.findViewById(R.id.Statics);
            holder.Tags = (TextView) convertView.findViewById(R.id.Tags);
            holder.Image = (ImageView) convertView.findViewById(R.id.Image);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        Series series = serieses.get(position);
        holder.Title.setText(series.getName());

        final StringBuilder tagsText = new StringBuilder();
        List<Tag> tags = series.getTags();
        if (tag != null) {
            // Orders tags by type: area first, then era, director and actor, and every other type
            // last; two tags in the same group compare equal. Example: actor A, area B, other C,
            // director D become B, D, A, C. Collections.sort reorders the list that getTags
            // returned, in place.
            Collections.sort(tags, new Comparator<Tag>() {
                @Override
                public int compare(Tag s1, Tag s2) {
                    if ((s1.getT() == Tag.TYPE_SERIES_AREA) && (s2.getT() != Tag.TYPE_SERIES_AREA)) {
                        return -1;
                    } else if ((s1.getT() != Tag.TYPE_SERIES_AREA) && (s2.getT() == Tag.TYPE_SERIES_AREA)) {
                        return 1;
                    } else if ((s1.getT() == Tag.TYPE_SERIES_ERA) && (s2.getT() != Tag.TYPE_SERIES_ERA)) {
                        return -1;
                    } else if ((s1.getT() != Tag.TYPE_SERIES_ERA) && (s2.getT() == Tag.TYPE_SERIES_ERA)) {
                        return 1;
                    } else if ((s1.getT() == Tag.TYPE_SERIES_DIRECTOR) && (s2.getT() != Tag.TYPE_SERIES_DIRECTOR)) {
                        return -1;
                    } else if ((s1.getT() != Tag.TYPE_SERIES_DIRECTOR) && (s2.getT() == Tag.TYPE_SERIES_DIRECTOR)) {
                        return 1;
                    } else if ((s1.getT() == Tag.TYPE_SERIES_ACTOR) && (s2.getT() != Tag.TYPE_SERIES_ACTOR)) {
                        return -1;
                    } else if ((s1.getT() != Tag.TYPE_SERIES_ACTOR) && (s2.getT() == Tag.TYPE_SERIES_ACTOR)) {
                        return 1;
                    }

                    return 0;
                };
            });
        }
        // Joins at most the first four tag names with single spaces, so the example above reads "B
        // D A C"; an empty tag list leaves the text empty.
        for (int i = 0; i < tags.size() && i < 4; ++i) {
            if (tagsText.length() > 0) {
                tagsText.append(' ');
            }
            tagsText.append(tags.get(i).getName());
        }

        holder.Tags.setText(tagsText.toString());

        // With no followers the count is made INVISIBLE, which hides it but keeps its space in the
        // row layout.
        if (series.getFollowCount() > 0) {
            holder.Statics.setVisibility(View.VISIBLE);
            holder.Statics.setText(Html
                    .fromHtml("<font color='#BF1313'>"
                            + series.getFollowCount() + "</font>&nbsp;人追看"));
        } else {
            holder.Statics.setVisibility(View.INVISIBLE);
        }

        // Already-added series get a disabled button with the added label, and all others get the
        // enabled add button; both states are set every time because rows are recycled.
        if (seriesIds.contains(series.getId())) {
            holder.BtnAdd.setText("已添加");
            holder.BtnAdd.setEnabled(false);
        } else {
            holder.BtnAdd.setText("添  加");
            holder.BtnAdd.setEnabled(true);
        }

        // Resets the image to the default first, so a recycled row never shows the previous
        // series' picture while the new one loads or when there is none.
        holder.Image.setImageResource(getDefaultImageResource());
        if (series.getImage() != null) {
            loadImage(series.getImage().getUrl(), holder.Image);
        }

        // The shared listener reads the series and position back from these button tags, so both
        // must be set on every bind.
        holder.BtnAdd.setTag(R.id.Series, series);
        holder.BtnAdd.setTag(R.id.Position, position);
        holder.BtnAdd.setOnClickListener(addSeriesListener);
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

    /**
     * Marks the series as added before the request goes out, so notifyDataSetChanged redraws its
     * button disabled at once; the tracked event name is seriesList_ plus the row position, e.g.
     * seriesList_3.
     */
    public class AddSeriesListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            int position = (Integer) v.getTag(R.id.Position);
            Series series = (Series) v.getTag(R.id.Series);
            seriesIds.add(series.getId());

            notifyDataSetChanged();

            NetworkMgr.getInstance().startSync(
                    new SeriesTagVoteApi(series.getId(), tag.getId()));
            activity.trackEvent(prefix, GA_PREFIX + "_" + position);
        }

    }
}
