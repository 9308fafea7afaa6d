package au.com.garvilor.android.weatherzonefreeapp.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * An image that the user can zoom with two fingers and move with one. The user's zoom and offset
 * are drawn on top of the view's own scale type; {@link #recenter()} drops them again. A tap counts
 * as a click.
 */
public class TouchImageView extends AppCompatImageView {
    private static final float MAX_ZOOM = 4f;

    public interface OnTouchImageViewListener {
        void onMove();
    }

    /**
     * Holds only the user's gestures. The scale type's matrix stays in getImageMatrix(), and this
     * one is applied on top of it.
     */
    private final Matrix mUserMatrix = new Matrix();
    private final float[] mValues = new float[9];
    private final ScaleGestureDetector mScaleDetector;
    private final GestureDetector mGestureDetector;
    private OnTouchImageViewListener mListener;

    public TouchImageView(Context context) {
        this(context, null);
    }

    public TouchImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mScaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                float zoom = zoom();
                // Clamps each step so the total zoom stays between 1 and MAX_ZOOM. At zoom 2 the
                // factor is held to 0.5 to 2.
                float factor = Math.max(1f / zoom, Math.min(detector.getScaleFactor(), MAX_ZOOM / zoom));
                mUserMatrix.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
                moved();
                return true;
            }
        });
        mGestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                // Claiming the down event is what lets GestureDetector report the scrolls and taps
                // that follow.
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                // distanceX and distanceY are the previous position minus the current one. They
                // are negated so the image moves with the finger.
                mUserMatrix.postTranslate(-distanceX, -distanceY);
                moved();
                return true;
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                return performClick();
            }
        });
    }

    public void setOnTouchImageViewListener(OnTouchImageViewListener listener) {
        mListener = listener;
    }

    /** The user's zoom, 1 when not zoomed. */
    public float zoom() {
        // Reads the x scale only; both axes are always scaled by the same factor.
        mUserMatrix.getValues(mValues);
        return mValues[Matrix.MSCALE_X];
    }

    /** Drops the user's zoom and offset. */
    public void recenter() {
        mUserMatrix.reset();
        invalidate();
    }

    private void moved() {
        invalidate();
        if (mListener != null) {
            mListener.onMove();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        mScaleDetector.onTouchEvent(event);
        mGestureDetector.onTouchEvent(event);
        // Both detectors see every event, and the view always claims the touch stream.
        return true;
    }

    @Override
    public boolean performClick() {
        return super.performClick();
    }

    /** Maps a point of the drawable to the view, with the scale type and the user's zoom. */
    protected void mapDrawablePoint(float[] point) {
        // The order matters: scale type, then padding, then the user's matrix. This is the same
        // order onDraw applies them in.
        getImageMatrix().mapPoints(point);
        point[0] += getPaddingLeft();
        point[1] += getPaddingTop();
        mUserMatrix.mapPoints(point);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int save = canvas.save();
        // Wrapping the ImageView drawing puts the user's matrix over the scale type and padding.
        // Restoring afterwards keeps it off anything drawn later.
        canvas.concat(mUserMatrix);
        super.onDraw(canvas);
        canvas.restoreToCount(save);
    }
}
