/*
 * Holds download progress records keyed by video id and renders them as list rows. updateItem is
 * the single entry point for incoming progress. A new id is appended and the whole list refreshes.
 * A known id has its record replaced, and only its visible row is rebound through the ListView
 * given by setList. Removal and edit mode trigger full refreshes. getView creates the ViewHolder
 * once per recycled row, and bind rewrites every field from the record at that position.
 */
package tv.renvalio.android.ocher.widget;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import tv.renvalio.android.ocher.download.VideoDownloadMessage.VideoDownloadProgress;
import tv.renvalio.android.peach.moviekb.R;

/**
 * Rows of the download manager, one per video id, in the order they first arrive. Each row view
 * carries its progress under the R.id.Url tag and its ViewHolder under R.id.list. The state codes
 * are those of VideoDownloadManager: 1 running, 2 paused, 3 waiting, 4 completed, 5 network error,
 * 6 no memory, 7 retrying, 8 other error.
 */
public class DownloadingAdapter extends BaseAdapter {
    /**
     * Indexed directly by state code, so index 0 is a blank filler.
     */
    private static final String[] STATE_TEXTS = {"", "正在离线", "任务暂停", "等待离线", "离线完成",
            "等待网络", "存储空间不足", "正在重试", "离线出错"};

    public static class ViewHolder {
        public TextView title;
        public TextView info;
        public ProgressBar progress;
        public ImageView icon;
    }

    private final LayoutInflater inflater;
    private final List<VideoDownloadProgress> data = new ArrayList<VideoDownloadProgress>();
    /**
     * Needed only for the in-place rebind in updateItem; without it, an update to a known id
     * changes the data but refreshes no row on screen.
     */
    private ListView list;
    /**
     * In edit mode, every row shows the delete icon whatever its state.
     */
    private boolean edit = false;

    public DownloadingAdapter(Context context) {
        inflater = LayoutInflater.from(context);
    }

    public void setList(ListView list) {
        this.list = list;
    }

    public void setEdit(boolean edit) {
        this.edit = edit;
        notifyDataSetChanged();
    }

    public List<VideoDownloadProgress> getData() {
        return data;
    }

    public void removeItem(int position) {
        data.remove(position);
        notifyDataSetChanged();
    }

    public void removeItem(VideoDownloadProgress progress) {
        // Matched by video id rather than by identity, so any record with the same id removes the
        // row.
        int position = indexOf(progress.getVideoId());
        if (position != -1) {
            removeItem(position);
        }
    }

    public void updateItem(VideoDownloadProgress progress) {
        int position = indexOf(progress.getVideoId());
        if (position == -1) {
            // New ids go to the end, which keeps the rows in order of first arrival.
            data.add(progress);
            notifyDataSetChanged();
        } else {
            data.set(position, progress);
            // only the row on screen is bound again
            View row = list == null ? null : list.getChildAt(position - list.getFirstVisiblePosition());
            // With position 5 at the top, position 7 is child 2; an off-screen position yields
            // null and is skipped until getView binds it later.
            if (row != null) {
                bind(row, position);
            }
        }
    }

    public void completeItem(VideoDownloadProgress progress) {
        // The caller's record itself is marked completed (4) before the update.
        progress.setState(4);
        updateItem(progress);
    }

    private int indexOf(String videoId) {
        for (int i = 0; i < data.size(); i++) {
            // TextUtils.equals treats two null ids as equal.
            if (TextUtils.equals(data.get(i).getVideoId(), videoId)) {
                return i;
            }
        }
        return -1;
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public VideoDownloadProgress getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // Inflated against the parent without attaching, so the row keeps its root's layout
            // params.
            convertView = inflater.inflate(R.layout.video_download_item, parent, false);
            ViewHolder holder = new ViewHolder();
            holder.title = (TextView) convertView.findViewById(R.id.Title);
            holder.info = (TextView) convertView.findViewById(R.id.Info);
            holder.progress = (ProgressBar) convertView.findViewById(R.id.Progress);
            holder.icon = (ImageView) convertView.findViewById(R.id.Icon);
            // Keyed by an id so it coexists with the R.id.Url tag set in bind.
            convertView.setTag(R.id.list, holder);
        }
        bind(convertView, position);
        return convertView;
    }

    private void bind(View row, int position) {
        VideoDownloadProgress progress = data.get(position);
        ViewHolder holder = (ViewHolder) row.getTag(R.id.list);
        // Re-tagged on every bind, so the tag always matches what the row shows.
        row.setTag(R.id.Url, progress);
        int state = progress.getState();
        // Scaled by 100 and truncated, so 0.425 becomes 42.
        int percent = (int) (progress.getPercent() * 100);
        holder.title.setText(TextUtils.isEmpty(progress.getSeriesName()) ? progress.getTitle()
                : progress.getSeriesName() + " " + progress.getTitle());
        // Completed rows show only their label. Other rows show the label, or nothing for an
        // unknown code, then the percent, so state 2 at 0.5 reads "任务暂停 50%".
        holder.info.setText(state == 4 ? STATE_TEXTS[4]
                : (state > 0 && state < STATE_TEXTS.length ? STATE_TEXTS[state] : "") + " " + percent + "%");
        // A completed download shows a full bar whatever its stored percent.
        holder.progress.setProgress(state == 4 ? 100 : percent);
        if (edit) {
            holder.icon.setImageResource(android.R.drawable.ic_delete);
        } else if (state == 1) {
            holder.icon.setImageResource(R.drawable.icon_pause);
        } else if (state == 2) {
            holder.icon.setImageResource(R.drawable.icon_download);
        } else if (state == 4) {
            holder.icon.setImageResource(R.drawable.icon_play);
        } else {
            // Other states get no icon, which clears any icon left from the recycled row.
            holder.icon.setImageDrawable(null);
        }
    }
}
