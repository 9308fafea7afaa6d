// Stand-in for CommonsWare's TouchListView (cwac-touchlist, not on Maven Central): a ListView
// whose rows are reordered by pressing one row and releasing over another (DropListener), and
// removed by swiping a row sideways past half the list's width (RemoveListener).
package com.commonsware.cwac.tlv;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ListView;

public class TouchListView extends ListView {

    public interface DropListener {
        void drop(int from, int to);
    }

    public interface RemoveListener {
        void remove(int which);
    }

    private DropListener dropListener;
    private RemoveListener removeListener;
    private int dragFrom = INVALID_POSITION;
    private float downX;

    public TouchListView(Context context) {
        super(context);
    }

    public TouchListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setDropListener(DropListener listener) {
        dropListener = listener;
    }

    public void setRemoveListener(RemoveListener listener) {
        removeListener = listener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Any point on a row starts a drag here; the real view starts one only from the
                // row's grabber view.
                dragFrom = pointToPosition((int) event.getX(), (int) event.getY());
                downX = event.getX();
                break;
            case MotionEvent.ACTION_UP:
                int from = dragFrom;
                dragFrom = INVALID_POSITION;
                if (from != INVALID_POSITION) {
                    if (removeListener != null && Math.abs(event.getX() - downX) > getWidth() / 2f) {
                        removeListener.remove(from);
                        return true;
                    }
                    int to = pointToPosition((int) event.getX(), (int) event.getY());
                    if (dropListener != null && to != INVALID_POSITION && to != from) {
                        dropListener.drop(from, to);
                        return true;
                    }
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                dragFrom = INVALID_POSITION;
                break;
            default:
                break;
        }
        return super.onTouchEvent(event);
    }
}
