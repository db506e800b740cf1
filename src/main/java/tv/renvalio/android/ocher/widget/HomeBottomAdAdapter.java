/*
 * Adapter over bottom ad items, whose list setListData replaces by reference. getView binds each
 * row to the item at its position: the title, the image through ImageAdapter's loadImage, and a
 * click listener. The listener opens the item's URL through OcherUtils and records "bottomad_"
 * plus the position under the prefix given at construction.
 */
package tv.renvalio.android.ocher.widget;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import tv.renvalio.android.app.BaseActivity;
import tv.renvalio.android.data.HomeBottomAdItem;
import tv.renvalio.android.peach.moviekb.OcherUtils;
import tv.renvalio.android.peach.moviekb.R;
import tv.renvalio.android.widget.IHHListAdapter;
import tv.renvalio.android.widget.ImageAdapter;

/**
 * Lists the home tab's bottom ads, image and title. Tapping a row opens its URL.
 */
public class HomeBottomAdAdapter extends ImageAdapter implements IHHListAdapter<HomeBottomAdItem> {
    private final BaseActivity activity;
    private final String prefix;
    /**
     * Starts empty, so getCount is 0 before any data arrives.
     */
    private List<HomeBottomAdItem> homeBottomAdItems;

    public HomeBottomAdAdapter(BaseActivity activity, String prefix) {
        this.activity = activity;
        this.prefix = prefix;
        this.homeBottomAdItems = new ArrayList<HomeBottomAdItem>();
    }

    @Override
    public int getCount() {
        return homeBottomAdItems.size();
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
    public List<HomeBottomAdItem> getListData() {
        return homeBottomAdItems;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = activity.getLayoutInflater().inflate(R.layout.home_bottom_ad_element, null);
        }

        final HomeBottomAdItem item = homeBottomAdItems.get(position);
        ((TextView) convertView.findViewById(R.id.Title)).setText(item.getTitle());
        loadImage(item.getImageUrl(), (ImageView) convertView.findViewById(R.id.Image));
        // Set anew on every bind, so a recycled row opens the item now at its position; the third
        // row, for example, reports "bottomad_2".
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                OcherUtils.openUrl(activity, item.getUrl());
                activity.trackEvent(prefix, "bottomad_" + position);
            }
        });

        return convertView;
    }

    @Override
    public boolean setListData(List<HomeBottomAdItem> list) {
        // Kept by reference, not copied, so later changes the caller makes to the list show up
        // here.
        homeBottomAdItems = list;
        notifyDataSetChanged();
        return false;
    }
}
