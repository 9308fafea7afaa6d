/*
 * Reserves mSize pixels under each child through getItemOffsets, then fills that strip in the
 * paint's colour in onDraw.
 */
package au.com.garvilor.android.weatherzonefreeapp.decoration;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Draws a line of the given size and colour below every row.
 */
public class LocationListDividerDecoration extends RecyclerView.ItemDecoration {
    private final int mSize;
    private final Paint mPaint = new Paint();

    public LocationListDividerDecoration(int sizePx, int color) {
        mSize = sizePx;
        mPaint.setColor(color);
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        outRect.set(0, 0, 0, mSize);
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            // Adding translationY keeps the line under a moving row. For example, bottom 200 with
            // translation -50 draws from 150 to 150 + mSize.
            float top = child.getBottom() + child.getTranslationY();
            c.drawRect(child.getLeft(), top, child.getRight(), top + mSize, mPaint);
        }
    }
}
