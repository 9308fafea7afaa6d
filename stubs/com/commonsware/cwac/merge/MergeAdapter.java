// Stand-in for CommonsWare's MergeAdapter (cwac-merge, not on Maven Central): one ListAdapter made
// of single views (not clickable, e.g. section headers) and other adapters, in the order added.
package com.commonsware.cwac.merge;

import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListAdapter;

import java.util.ArrayList;
import java.util.List;

public class MergeAdapter extends BaseAdapter {

    private final List<Object> pieces = new ArrayList<>();
    private final DataSetObserver observer = new DataSetObserver() {
        @Override
        public void onChanged() {
            notifyDataSetChanged();
        }

        @Override
        public void onInvalidated() {
            notifyDataSetInvalidated();
        }
    };

    public void addView(View view) {
        pieces.add(view);
        notifyDataSetChanged();
    }

    public void addAdapter(ListAdapter adapter) {
        pieces.add(adapter);
        adapter.registerDataSetObserver(observer);
        notifyDataSetChanged();
    }

    private static int size(Object piece) {
        return piece instanceof ListAdapter ? ((ListAdapter) piece).getCount() : 1;
    }

    @Override
    public int getCount() {
        int count = 0;
        for (Object piece : pieces) {
            count += size(piece);
        }
        return count;
    }

    /** The piece holding a position, with the position inside it in offset[0]. */
    private Object pieceAt(int position, int[] offset) {
        for (Object piece : pieces) {
            int size = size(piece);
            if (position < size) {
                offset[0] = position;
                return piece;
            }
            position -= size;
        }
        // An out-of-range position throws here; the real MergeAdapter gives null, -1 or false
        // instead.
        throw new IndexOutOfBoundsException("position " + position);
    }

    @Override
    public Object getItem(int position) {
        int[] offset = new int[1];
        Object piece = pieceAt(position, offset);
        return piece instanceof ListAdapter ? ((ListAdapter) piece).getItem(offset[0]) : piece;
    }

    @Override
    public long getItemId(int position) {
        int[] offset = new int[1];
        Object piece = pieceAt(position, offset);
        return piece instanceof ListAdapter ? ((ListAdapter) piece).getItemId(offset[0]) : position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        int[] offset = new int[1];
        Object piece = pieceAt(position, offset);
        return piece instanceof ListAdapter ? ((ListAdapter) piece).getView(offset[0], convertView, parent) : (View) piece;
    }

    /** One type per added view, then each adapter's own types. */
    @Override
    public int getViewTypeCount() {
        int types = 0;
        for (Object piece : pieces) {
            types += piece instanceof ListAdapter ? ((ListAdapter) piece).getViewTypeCount() : 1;
        }
        return Math.max(types, 1);
    }

    @Override
    public int getItemViewType(int position) {
        int base = 0;
        for (Object piece : pieces) {
            int size = size(piece);
            if (position < size) {
                if (piece instanceof ListAdapter) {
                    int type = ((ListAdapter) piece).getItemViewType(position);
                    return type < 0 ? type : base + type;
                }
                return base;
            }
            position -= size;
            base += piece instanceof ListAdapter ? ((ListAdapter) piece).getViewTypeCount() : 1;
        }
        return IGNORE_ITEM_VIEW_TYPE;
    }

    @Override
    public boolean areAllItemsEnabled() {
        return false;
    }

    @Override
    public boolean isEnabled(int position) {
        int[] offset = new int[1];
        Object piece = pieceAt(position, offset);
        return piece instanceof ListAdapter && ((ListAdapter) piece).isEnabled(offset[0]);
    }
}
