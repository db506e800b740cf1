/*
 * Lists promoted apps with a title, a description and an icon, and opens an app's URL when its row
 * is clicked. setListData replaces the list. getView binds each row by looking its views up
 * directly and stores the position and the app on the row's own tags. One shared
 * PromotedAppLisetener reads those tags back to open the URL in the activity and track the click.
 */
package tv.renvalio.android.ocher.widget;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import tv.renvalio.android.app.BaseActivity;
import tv.renvalio.android.data.PromotedApp;
import tv.renvalio.android.peach.moviekb.OcherUtils;
import tv.renvalio.android.peach.moviekb.R;
import tv.renvalio.android.widget.IHHListAdapter;
import tv.renvalio.android.widget.ImageAdapter;

public class PromotedAppAdapter extends ImageAdapter implements IHHListAdapter<PromotedApp>{
    private final BaseActivity activity;
    private List<PromotedApp> promotedApps;
    private final PromotedAppLisetener promotedAppLisetener;
    private final String prefix;
    /**
     * Tracked click events are named promotedAppList_ plus the row position, e.g.
     * promotedAppList_0 for the first row.
     */
    private final static String GA_PREFIX = "promotedAppList";

    public PromotedAppAdapter(BaseActivity activity, String prefix) {
        super();
        this.activity = activity;
        this.promotedApps = new ArrayList<PromotedApp>();
        this.prefix = prefix;
        this.promotedAppLisetener = new PromotedAppLisetener();
    }

    @Override
    public int getCount() {
        return promotedApps.size();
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
    public List<PromotedApp> getListData() {
        return promotedApps;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // No holder is kept, so every bind looks up the Title, Desc and Image views again.
        if (convertView == null) {
            convertView = activity.getLayoutInflater().inflate(
                    R.layout.promoted_app_element, null);
        }

        PromotedApp promotedApp = promotedApps.get(position);

        // A missing title or description is cleared and a missing icon shows the default image, so
        // a recycled row keeps nothing of the previous app.
        if (promotedApp.getTitle() != null) {
            ((TextView)convertView.findViewById(R.id.Title)).setText(promotedApp.getTitle());
        } else {
            ((TextView)convertView.findViewById(R.id.Title)).setText("");
        }

        if (promotedApp.getDesc() != null) {
            ((TextView)convertView.findViewById(R.id.Desc)).setText(promotedApp.getDesc());
        } else {
            ((TextView)convertView.findViewById(R.id.Desc)).setText("");
        }

        // A row with an icon URL loads it through loadImage; a row without one gets the default
        // image set directly.
        if (promotedApp.getIcon() != null) {
            ImageView imageView = (ImageView)convertView.findViewById(R.id.Image);
            loadImage(promotedApp.getIcon(), imageView);
        } else {
            ((ImageView)convertView.findViewById(R.id.Image)).setImageResource(getDefaultImageResource());
        }

        // The tags go on the row view itself, so the whole row is the click target and the
        // listener reads the current app and position from it, even after recycling.
        convertView.setTag(R.id.Position, position);
        convertView.setTag(R.id.PromtedApp, promotedApp);
        convertView.setOnClickListener(promotedAppLisetener);

        return convertView;
    }

    /**
     * The given list becomes the adapter's own list and is the one getListData returns.
     */
    @Override
    public boolean setListData(List<PromotedApp> newList) {
        promotedApps = newList;
        notifyDataSetChanged();
        return false;
    }

    public class PromotedAppLisetener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            int position = (Integer) v.getTag(R.id.Position);
            PromotedApp promotedApp = (PromotedApp) v.getTag(R.id.PromtedApp);

            OcherUtils.openUrl(activity, promotedApp.getUrl());

            activity.trackEvent(prefix, GA_PREFIX + "_" + position);
        }
    }
}
