// Stand-in for the pinned-header expandable list library (com.ek.pinnedheader, not served by any
// registry): hosts one ExpandableListView and keeps the header of the group at the top of the list
// pinned above it while that group's children scroll by; a tap on the pinned header collapses the
// group.
package com.ek.pinnedheader.expandablelistview;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ExpandableListView;
import android.widget.FrameLayout;

public class PHExpandableListView extends FrameLayout {
    private ExpandableListView listView;
    private View header;
    private int headerGroup = -1;

    public PHExpandableListView(Context context) {
        super(context);
    }

    /** Shows this list in place of the one shown before. */
    public void setExpandableListView(ExpandableListView listView) {
        destroy();
        this.listView = listView;
        addView(listView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                updateHeader(firstVisibleItem);
            }
        });
    }

    private void updateHeader(int firstVisibleItem) {
        long packed = listView.getExpandableListPosition(firstVisibleItem);
        int group = ExpandableListView.getPackedPositionGroup(packed);
        boolean onChild = ExpandableListView.getPackedPositionType(packed) == ExpandableListView.PACKED_POSITION_TYPE_CHILD;
        if (!onChild || listView.getExpandableListAdapter() == null) {
            if (header != null) header.setVisibility(View.GONE);
            return;
        }
        if (group != headerGroup || header == null) {
            View old = header;
            header = listView.getExpandableListAdapter().getGroupView(group, true, old, this);
            if (header != old) {
                if (old != null) removeView(old);
                addView(header, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            }
            final int pinned = group;
            header.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listView.collapseGroup(pinned);
                    listView.setSelectedGroup(pinned);
                }
            });
            headerGroup = group;
        }
        header.setVisibility(View.VISIBLE);
    }

    /** Lets go of the list. */
    public void destroy() {
        if (listView != null) listView.setOnScrollListener(null);
        removeAllViews();
        listView = null;
        header = null;
        headerGroup = -1;
    }
}
