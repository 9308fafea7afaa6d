package au.com.garvilor.android.weatherzonefreeapp.adapters;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

/**
 * A list whose cells open and close when tapped. The adapter remembers which positions are open;
 * subclasses read that state when they bind a cell.
 */
public abstract class ExpandableAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Open positions in the order they were opened. When the limit is reached, the oldest is
     * closed first.
     */
    private final List<Integer> mExpandedPositions = new ArrayList<>();

    /**
     * Whether the cell at a position is open, or null for a position outside the list.
     */
    public Boolean isCellExpanded(int position) {
        if (position < 0 || position >= getItemCount()) {
            return null;
        }
        return mExpandedPositions.contains(position);
    }

    /**
     * Opens the cell at a position, or closes it when it is open. At most maxOthersOpen other cells
     * stay open (0: opening one closes the rest); a negative value leaves the others alone. The cell
     * view is marked activated while open and tagged with the given tag.
     */
    public void expandCell(View cell, int position, String tag, int maxOthersOpen) {
        // The Integer overload removes by value, not by index. It returns true when the cell was
        // open, so a tap on an open cell closes it and adds nothing back.
        boolean expand = !mExpandedPositions.remove(Integer.valueOf(position));
        if (expand) {
            if (maxOthersOpen >= 0) {
                while (mExpandedPositions.size() > maxOthersOpen) {
                    // The removed position is rebound so it draws closed. Example: open [2, 5]
                    // with maxOthersOpen 1; tapping 7 closes 2 and leaves [5, 7].
                    notifyItemChanged(mExpandedPositions.remove(0));
                }
            }
            mExpandedPositions.add(position);
        }
        if (cell != null) {
            cell.setTag(tag);
            cell.setActivated(expand);
        }
    }
}
