/*
 * Binds a list of Tag objects into tag_element rows. Each row shows the displayed name, a tip for
 * imperfect tags, the series names joined by " / ", a red vote count and an image loaded through
 * ImageAdapter.loadImage. setListData keeps only tags that have series names, and it reports a
 * stop when the last of several incoming tags has none. Each row carries its Tag and position as
 * view tags. Unless the adapter was built with isNewTopic, one shared TagListener reads those tags
 * on click to open TagActivity and record a "tag<n>" event.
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
import java.util.List;

import tv.renvalio.android.app.BaseActivity;
import tv.renvalio.android.data.Tag;
import tv.renvalio.android.peach.moviekb.R;
import tv.renvalio.android.peach.moviekb.TagActivity;
import tv.renvalio.android.widget.IHHListAdapter;
import tv.renvalio.android.widget.ImageAdapter;
import tv.renvalio.peterson.misc.JavaLangUtils;

public class TagAdapter extends ImageAdapter implements IHHListAdapter<Tag> {

    private List<Tag> tags;
    private final BaseActivity activity;
    private final String prefix;
    private final TagListener tagListener;
    /**
     * Passed unchanged as an extra to TagActivity; it starts as an empty array rather than null.
     */
    private String[] seriesCategories;
    private boolean isNewTopic ;

    public TagAdapter(BaseActivity activity, final String prefix) {
        this(activity, prefix, false);
    }
    
    public TagAdapter(BaseActivity activity, final String prefix, boolean isNewTopic) {
        this.seriesCategories = new String[] {};
        this.activity = activity;
        this.tags = new ArrayList<Tag>();
        this.prefix = prefix;
        // One listener serves every row, so it takes the tag and position from the clicked view
        // rather than from fields.
        this.tagListener = new TagListener();
        this.isNewTopic = isNewTopic;
    }

    @Override
    public int getCount() {
        return this.tags.size();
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
        return this.tags;
    }

    public String[] getSeriesCategories() {
        return this.seriesCategories;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;

        if (convertView == null) {
            holder = new ViewHolder();
            convertView = this.activity.getLayoutInflater().inflate(R.layout.tag_element, null);
            holder.titleText = (TextView) convertView.findViewById(R.id.Title);
            holder.seriesText = (TextView) convertView.findViewById(R.id.Series);
            holder.staticsText = (TextView) convertView.findViewById(R.id.Statics);
            holder.imageView = (ImageView) convertView.findViewById(R.id.Image);
            holder.tips = (TextView) convertView.findViewById(R.id.Tips);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        Tag tag = this.tags.get(position);
        holder.titleText.setText(tag.getDisplayedName());
        if(tag.isImperfect()) {
            holder.tips.setVisibility(View.VISIBLE);
        } else {
            holder.tips.setVisibility(View.GONE);
        }
        if (tag.getSeriesNames() != null) {
            holder.seriesText.setVisibility(View.VISIBLE);
            String[] seriesNames = tag.getSeriesNames().toArray(new String[0]);
            holder.seriesText.setText(JavaLangUtils.implode(seriesNames, " / "));
        } else {
            holder.seriesText.setVisibility(View.INVISIBLE);
        }

      // The vote count is shown in red, followed by "人顶".
      holder.staticsText.setText( Html.fromHtml("<font color='#BF1313'>"+tag.getVoteCount() + "</font>&nbsp;人顶"));

        // Prefers getImageUrl, then the image object's URL; when both are absent, the empty string
        // goes to loadImage.
        String imageUrl = "";
        // generate image url
        if (tag.getImageUrl() != null)
            imageUrl = tag.getImageUrl();
        if (TextUtils.isEmpty(imageUrl) && tag.getImage() != null)
            imageUrl = tag.getImage().getUrl();
        loadImage(imageUrl, holder.imageView);
        // These tags are what TagListener reads on click, so they must be set on every bind,
        // including recycled rows.
        convertView.setTag(R.id.Tag, tag);
        convertView.setTag(R.id.Position, Integer.valueOf(position));
        // With isNewTopic, rows get no click listener; since all rows come from this adapter, none
        // ever gets one.
        if(!this.isNewTopic){
            convertView.setOnClickListener(tagListener);
        }
        return convertView;
    }

    @Override
    public boolean setListData(List<Tag> data) {
        // Null input returns false and leaves the current list untouched.
        if (data == null)
            return false;
        boolean forceStop = false;
        Tag lastTag = null;
        // forceStop is set only when more than one tag arrives and the last one is non-null
        // without series names. For example, 3 tags whose last has null series gives true, while a
        // single tag never sets it.
        if (data.size() > 1) {
            lastTag = data.get(data.size() - 1);
        }
        if (lastTag != null && lastTag.getSeriesNames() == null) {
            forceStop = true;
        }
        List<Tag> mData = new ArrayList<Tag>();
        // Null tags and tags without series names are dropped, and the filtered copy replaces the
        // list.
        for (int i = 0; i < data.size(); i++) {
            Tag tag = data.get(i);
            if (tag != null && tag.getSeriesNames() != null) {
                mData.add(tag);
            }
        }
        this.tags = mData;
        notifyDataSetChanged();
        return forceStop;
    }

    public void setSeriesCategories(String[] seriesCategories) {
        this.seriesCategories = seriesCategories;
    }

    private class ViewHolder {
        public ImageView imageView;
        public TextView seriesText;
        public TextView titleText;
        public TextView staticsText;
        public TextView tips;
    }

    public class TagListener implements android.view.View.OnClickListener {

        @Override
        public void onClick(View view) {
            Tag tag = (Tag) view.getTag(R.id.Tag);
            Intent i = new Intent(TagAdapter.this.activity, TagActivity.class);
            Integer position = (Integer) view.getTag(R.id.Position);
            i.putExtra("tagId", tag.getId());
            i.putExtra("seriesCategories", TagAdapter.this.seriesCategories);
            TagAdapter.this.activity.startActivity(i);
            // The event uses a 1-based position, so the row at position 0 records "tag1".
            TagAdapter.this.activity.trackEvent(TagAdapter.this.prefix, "tag" + (position.intValue() + 1));
        }

    }

}
