/*
 * Binds a list of Series into series_element rows for a list view. getView reuses a recycled row
 * through its ViewHolder tag, then fills in the title, a line of tag names taken from the first
 * five sorted tags, a star rating, a follower count, a cover image and a tip for movies with no
 * episodes. Each row also carries its position and Series as keyed tags. The shared SeriesListener
 * reads those tags on click to open SeriesActivity and log a tracking event. setListData swaps in
 * a new list and refreshes, and unless isNewTopic is set every row is clickable.
 */
package tv.renvalio.android.ocher.widget;

import android.content.Intent;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import tv.renvalio.android.app.BaseActivity;
import tv.renvalio.android.data.Series;
import tv.renvalio.android.data.Tag;
import tv.renvalio.android.peach.moviekb.R;
import tv.renvalio.android.peach.moviekb.SeriesActivity;
import tv.renvalio.android.widget.IHHListAdapter;
import tv.renvalio.android.widget.ImageAdapter;

public class SeriesAdapter extends ImageAdapter implements IHHListAdapter<Series> {

    private final BaseActivity activity;
    private List<Series> serieses;
    private final String prefix;
    private final SeriesListener seriesListener;
    /**
     * When true, getView never attaches the click listener, so tapping a row does nothing.
     */
    private boolean isNewTopic = false;

    public SeriesAdapter(BaseActivity activity, String prefix) {
        this(activity, prefix, false);
    }

    public SeriesAdapter(BaseActivity activity, String prefix, boolean isNewTopic) {
        this.activity = activity;
        this.serieses = new ArrayList<Series>();
        this.prefix = prefix;
        this.seriesListener = new SeriesListener();
        this.isNewTopic = isNewTopic;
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
    public Object getItem(int i) {
        // Returns the position itself, not the Series; the data is reached through getListData.
        return i;
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public List<Series> getListData() {
        return serieses;
    }

    @Override
    public View getView(int i, View convertView, ViewGroup viewGroup) {
        ViewHolder viewHolder;
        // A non-null convertView was inflated by this method earlier, so its default tag already
        // holds the ViewHolder and the findViewById lookups are skipped.
        if (convertView != null) {
            viewHolder = (ViewHolder)convertView.getTag();
        }
        else{
            viewHolder = new ViewHolder();

            convertView = this.activity.getLayoutInflater().inflate(R.layout.series_element, null);
            viewHolder.FolloerState = (TextView) convertView.findViewById(R.id.FollowerState);
            viewHolder.Image = (ImageView) convertView.findViewById(R.id.Image);
            viewHolder.Tips = (TextView) convertView.findViewById(R.id.Tips);
            viewHolder.Title = (TextView) convertView.findViewById(R.id.Title);
            viewHolder.Statics = (TextView) convertView.findViewById(R.id.Statics);
            viewHolder.UpdateState = (TextView) convertView.findViewById(R.id.UpdateState);
            convertView.setTag(viewHolder);
        }

        Series series = this.serieses.get(i);
        viewHolder.Title.setText(series.getName());
        boolean isMovie = false;

        StringBuilder stringBuilder = new StringBuilder();
        List<Tag> tags = series.getTags();
        // Order tags by type priority: 10, then 8, then 7, then 3, then the rest
        Collections.sort(tags, new Comparator<Tag>() {
            @Override
            public int compare(Tag o1, Tag o2) {
                if (o1.getT() == Tag.TYPE_SERIES_AREA && o2.getT() != Tag.TYPE_SERIES_AREA) return -1;
                if (o2.getT() == Tag.TYPE_SERIES_AREA && o1.getT() != Tag.TYPE_SERIES_AREA) return 1;
                if (o1.getT() == Tag.TYPE_SERIES_ERA && o2.getT() != Tag.TYPE_SERIES_ERA) return -1;
                if (o2.getT() == Tag.TYPE_SERIES_ERA && o1.getT() != Tag.TYPE_SERIES_ERA) return 1;
                if (o1.getT() == Tag.TYPE_SERIES_DIRECTOR && o2.getT() != Tag.TYPE_SERIES_DIRECTOR) return -1;
                if (o2.getT() == Tag.TYPE_SERIES_DIRECTOR && o1.getT() != Tag.TYPE_SERIES_DIRECTOR) return 1;
                if (o1.getT() == Tag.TYPE_SERIES_ACTOR && o2.getT() != Tag.TYPE_SERIES_ACTOR) return -1;
                if (o2.getT() == Tag.TYPE_SERIES_ACTOR && o1.getT() != Tag.TYPE_SERIES_ACTOR) return 1;
                return 0;
            }
        });
        // Only the first five sorted positions are examined, and category tags among them are
        // skipped rather than replaced, so the line can hold fewer than five names.
        for(int s = 0; s < 5 && s < tags.size(); s ++){
            if(tags.get(s).getT() != Tag.TYPE_SERIES_CATEGORY){
                stringBuilder.append(tags.get(s).getName()).append(" ");
            }
        }
        // Scans every tag, not just the first five, for a category tag whose name equals this
        // literal; a match drives the tip shown further down.
        for(Tag tag : tags){
            if(tag.getT() == Tag.TYPE_SERIES_CATEGORY && tag.getName().equals("电影")){
                isMovie = true;
                break;
            }
        }

        viewHolder.UpdateState.setText(stringBuilder.toString());
        if (series.getScore() != null && series.getScore() > 0){
            stringBuilder = new StringBuilder();
            // Adds one star per step while s stays below half the score, so a score of 8 shows
            // four stars.
            for(int s = 0; s < series.getScore()/2; s ++){
                stringBuilder.append("★");
            }
            viewHolder.Statics.setText(stringBuilder.toString());
            viewHolder.Statics.setVisibility(View.VISIBLE);
        }
        else{
            viewHolder.Statics.setVisibility(View.GONE);
        }
        // The count is wrapped in a colored font tag and Html.fromHtml turns the markup into
        // styled text; with no followers the text is cleared so a recycled row keeps no old count.
        if (series.getFollowCount() > 0) {
            viewHolder.FolloerState.setText(Html.fromHtml("<font color='#BF1313'>" + series.getFollowCount() + "</font>&nbsp;人追看"));
        } else {
            viewHolder.FolloerState.setText("");
        }


        String url = series.getImageUrl(60, 80);
        // TextUtils.isEmpty covers both null and empty URLs, which get the default drawable; this
        // also replaces a recycled row's previous image.
        if(TextUtils.isEmpty(url)) {
            viewHolder.Image.setImageResource(R.drawable.default_image);
        }
        else{
            loadImage(url, viewHolder.Image);
        }

        // The tip shows only for movies whose episode count is null or zero; both branches set
        // visibility so a recycled row never keeps a stale state.
        if (isMovie && (series.getTotalEpisodeCount() == null || series.getTotalEpisodeCount() == 0)) {
            viewHolder.Tips.setText("暂无片源");
            viewHolder.Tips.setVisibility(View.VISIBLE);
        } else {
            viewHolder.Tips.setVisibility(View.GONE);
        }


        // Keyed tags leave the default tag, which holds the ViewHolder, untouched; SeriesListener
        // reads these two keys.
        convertView.setTag(R.id.Position, i);
        convertView.setTag(R.id.Series, series);
        if (!isNewTopic)
            convertView.setOnClickListener(this.seriesListener);

        return convertView;
    }

    @Override
    public boolean setListData(List<Series> list) {
        // Keeps the caller's list by reference rather than copying it, and always returns false.
        this.serieses = list;
        this.notifyDataSetChanged();
        return false;
    }

    private class ViewHolder{
        public TextView FolloerState;
        public ImageView Image;
        public TextView Statics;
        public TextView Tips;
        public TextView Title;
        public TextView UpdateState;
    }

    public class SeriesListener implements View.OnClickListener{

        @Override
        public void onClick(View view) {
            // Position and Series come from the keyed tags getView set on this row, so no lookup
            // into the adapter's list is needed.
            int position = (Integer)view.getTag(R.id.Position);
            Series series = (Series)view.getTag(R.id.Series);

            Intent newIntent = new Intent(activity, SeriesActivity.class);
            newIntent.putExtra("series", series);
            activity.startActivity(newIntent);

            // The event label uses the one-based position, so the first row logs series1.
            activity.trackEvent(prefix, "series" + (position + 1));
        }
    }
}
