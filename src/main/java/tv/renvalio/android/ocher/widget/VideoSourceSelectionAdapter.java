/*
 * Lists video source names, each row showing the name, an icon when the name is in iconMap and an
 * indicator marking the current source. iconMap turns a name into a raw resource named
 * video_source_ plus its suffix, and getView compares each name with the selected source by string
 * equality.
 */
package tv.renvalio.android.ocher.widget;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.HashMap;
import java.util.List;

import tv.renvalio.android.app.BaseActivity;
import tv.renvalio.android.peach.moviekb.R;

public class VideoSourceSelectionAdapter extends BaseAdapter {
    private final BaseActivity activity;
    private List<String> videoSources;
    /**
     * Source whose row gets the selected indicator; a null value matches no row.
     */
    private String selectedVideoSource;
    /**
     * Maps display names to icon suffixes, and several names may share one icon, e.g. "PPTV" and
     * "PPTV App". Names not in the map show no icon.
     */
    private final HashMap<String, String> iconMap = new HashMap<String, String>() {{
        put("优酷", "youku");
        put("贝瓦", "beiwa");
        put("CNTV", "cntv");
        put("风行", "funshion");
        put("乐视", "letv");
        put("PPTV", "pptv");
        put("PPTV App", "pptv");
        put("奇艺", "qiyi");
        put("搜狐", "sohu");
        put("腾讯", "tencent");
        put("土豆", "tudou");
    }};

    public VideoSourceSelectionAdapter(BaseActivity activity, List<String> videoSources,
                                       String selectedVideoSource) {
        this.activity = activity;
        this.videoSources = videoSources;
        this.selectedVideoSource = selectedVideoSource;
    }

    @Override
    public int getCount() {
        return videoSources.size();
    }

    @Override
    public String getItem(int position) {
        return videoSources.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = activity.getLayoutInflater().inflate(R.layout.video_source_selection_element, null);
        }
        String item = getItem(position);
        // Stores the row's position under the Position tag key.
        convertView.setTag(R.id.Position, position);
        ((TextView)convertView.findViewById(R.id.Name)).setText(item);
        // The icon resource name is built from the mapped suffix, e.g. a suffix s gives the raw
        // resource video_source_s.
        if (iconMap.containsKey(item)) {
            int id = activity.getResources().getIdentifier("video_source_" + iconMap.get(item), "raw",
                    activity.getPackageName());
            ((ImageView) convertView.findViewById(R.id.Image)).setImageResource(id);
        } else {
            // A recycled row must not keep the previous source's icon.
            ((ImageView) convertView.findViewById(R.id.Image)).setImageDrawable(null);
        }
        // Every row sets one of the two indicator images, so a recycled row never keeps a stale
        // selection.
        if (item.equals(selectedVideoSource)) {
            ((ImageView) convertView.findViewById(R.id.SelectionIndicator)).setImageResource(R.drawable.video_source_selected);
        } else {
            ((ImageView) convertView.findViewById(R.id.SelectionIndicator)).setImageResource(R.drawable.video_source_normal);
        }

        return convertView;
    }
}
