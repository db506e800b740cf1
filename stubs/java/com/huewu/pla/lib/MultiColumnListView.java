// Stand-in for the PLA library's MultiColumnListView (com.huewu.pla, not served by any registry):
// a ListView that lays its adapter's items out in rows of setColumnNumber(n) cells, so that list
// loaders page it like any other AbsListView. Headers and footers span the whole width.
package com.huewu.pla.lib;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * Cells in a row share that row's height here, whereas the library's view places each item under
 * its shortest column, staggered.
 */
public class MultiColumnListView extends ListView {
    private int columnNumber = 1;
    private RowAdapter rowAdapter;

    public MultiColumnListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setColumnNumber(int columnNumber) {
        this.columnNumber = Math.max(1, columnNumber);
        if (rowAdapter != null) rowAdapter.notifyDataSetChanged();
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        // getAdapter() then returns the row wrapper, and click positions count rows, not items as
        // they do in the library's view.
        rowAdapter = adapter == null ? null : new RowAdapter(adapter);
        super.setAdapter(rowAdapter);
    }

    /** An empty cell after the last item. */
    private static class Filler extends View {
        Filler(Context context) {
            super(context);
        }
    }

    /** One row per columnNumber items of the wrapped adapter, each item a cell of equal width. */
    private class RowAdapter extends BaseAdapter {
        private final ListAdapter items;

        RowAdapter(ListAdapter items) {
            this.items = items;
            items.registerDataSetObserver(new DataSetObserver() {
                @Override
                public void onChanged() {
                    notifyDataSetChanged();
                }

                @Override
                public void onInvalidated() {
                    notifyDataSetInvalidated();
                }
            });
        }

        @Override
        public int getCount() {
            return (items.getCount() + columnNumber - 1) / columnNumber;
        }

        @Override
        public Object getItem(int row) {
            return row;
        }

        @Override
        public long getItemId(int row) {
            return row;
        }

        @Override
        public View getView(int row, View convertView, ViewGroup parent) {
            LinearLayout line = convertView instanceof LinearLayout ? (LinearLayout) convertView : new LinearLayout(getContext());
            line.setOrientation(LinearLayout.HORIZONTAL);
            View[] old = new View[line.getChildCount()];
            for (int i = 0; i < old.length; i++) old[i] = line.getChildAt(i);
            line.removeAllViews();
            for (int column = 0; column < columnNumber; column++) {
                int position = row * columnNumber + column;
                View cell;
                if (position < items.getCount()) {
                    View recycled = column < old.length && !(old[column] instanceof Filler) ? old[column] : null;
                    cell = items.getView(position, recycled, line);
                } else {
                    cell = new Filler(getContext());
                }
                line.addView(cell, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
            }
            return line;
        }
    }
}
