/*
 * Binds a ranked list of SeriesExpert entries into series_expert_item rows. Each row shows a
 * one-based rank, the user's avatar, a mask shown only on the top row, the nickname and the score
 * earned on this series. Each row stores its expert as a keyed tag, which the single
 * onItemClickListener reads back to open UserActivity for that user. setListData replaces the list
 * by reference and refreshes the view.
 */
package tv.renvalio.android.ocher.widget;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

import tv.renvalio.android.app.BaseActivity;
import tv.renvalio.android.data.SeriesExpert;
import tv.renvalio.android.peach.moviekb.R;
import tv.renvalio.android.peach.moviekb.UserActivity;
import tv.renvalio.android.widget.IHHListAdapter;
import tv.renvalio.android.widget.ImageAdapter;
import tv.renvalio.android.widget.RoundImageView;

public class SeriesExpertAdapter extends ImageAdapter implements IHHListAdapter<SeriesExpert> {

    /**
     * Declared before the activity field, but it only reads that field when a click arrives, by
     * which time the constructor has assigned it.
     */
    private final View.OnClickListener onItemClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            SeriesExpert seriesExpert = (SeriesExpert)v.getTag(R.id.SeriesExpertContainer);
            // A row whose expert has no user or an empty user id does nothing on click.
            if (seriesExpert != null && seriesExpert.getUser() != null && !TextUtils.isEmpty(seriesExpert.getUser().getId())) {
                Intent intent = new Intent(activity, UserActivity.class);
                intent.putExtra("userId", seriesExpert.getUser().getId());
                activity.startActivity(intent);
            }
        }
    };

    private final BaseActivity activity;
    private List<SeriesExpert> seriesExperts;
    private final String prefix;

    public SeriesExpertAdapter(BaseActivity activity, String prefix) {
        this.activity = activity;
        this.seriesExperts = new ArrayList<SeriesExpert>();
        this.prefix = prefix;
    }

    @Override
    public int getCount() {
        return seriesExperts.size();
    }

    @Override
    public int getDefaultImageResource() {
        return R.drawable.default_image;
    }

    /**
     * Returns the position rather than the SeriesExpert; the data is reached through getListData.
     */
    @Override
    public Object getItem(int i) {
        return i;
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public List<SeriesExpert> getListData() {
        return seriesExperts;
    }

    @Override
    public View getView(int i, View convertView, ViewGroup viewGroup) {
        ViewHolder viewHolder = null;
        if (convertView != null) {
            viewHolder = (ViewHolder)convertView.getTag();
        } else {
            viewHolder = new ViewHolder();

            convertView = this.activity.getLayoutInflater().inflate(R.layout.series_expert_item, null);
            viewHolder.indexTextView = (TextView) convertView.findViewById(R.id.IndexTextView);
            viewHolder.avatarImageView = (RoundImageView) convertView.findViewById(R.id.AvatarImageView);
            viewHolder.championMaskView = convertView.findViewById(R.id.ChampionMaskView);
            viewHolder.nicknameTextView = (TextView) convertView.findViewById(R.id.NicknameTextView);
            viewHolder.scoreTextView = (TextView) convertView.findViewById(R.id.ScoreTextView);
            convertView.setTag(viewHolder);
        }

        SeriesExpert seriesExpert = this.seriesExperts.get(i);
        // The rank is the position plus one, so row 0 shows 1.
        viewHolder.indexTextView.setText(String.valueOf(i + 1));
        // Avatars load through Universal Image Loader's shared instance; a null user or an empty
        // avatar URL sets the default user drawable, which also clears a recycled row's old
        // avatar.
        if (seriesExpert.getUser() != null && !TextUtils.isEmpty(seriesExpert.getUser().getAvatarUrl())) {
            ImageLoader.getInstance().displayImage(seriesExpert.getUser().getAvatarUrl(), viewHolder.avatarImageView);
        } else {
            viewHolder.avatarImageView.setImageResource(R.drawable.user_default_image);
        }
        // Only row 0 shows the mask, and every other row hides it, so a recycled view never
        // carries it into a lower rank.
        viewHolder.championMaskView.setVisibility(i == 0 ? View.VISIBLE : View.GONE);
        // A null user yields an empty nickname instead of a null pointer error.
        viewHolder.nicknameTextView.setText(seriesExpert.getUser() == null ? "" : seriesExpert.getUser().getNick());
        viewHolder.scoreTextView.setText("在本剧获得 " + seriesExpert.getScore() + " 积分");

        convertView.setTag(R.id.Position, i);
        // Keyed tags keep the ViewHolder in the default tag; the click listener reads only this
        // expert key.
        convertView.setTag(R.id.SeriesExpertContainer, seriesExpert);
        convertView.setOnClickListener(onItemClickListener);

        return convertView;
    }

    @Override
    public boolean setListData(List<SeriesExpert> list) {
        // Stores the caller's list without copying it, and always returns false.
        this.seriesExperts = list;
        this.notifyDataSetChanged();
        return false;
    }

    private class ViewHolder{
        public RoundImageView avatarImageView;
        public View championMaskView;
        public TextView indexTextView;
        public TextView nicknameTextView;
        public TextView scoreTextView;
    }
}
