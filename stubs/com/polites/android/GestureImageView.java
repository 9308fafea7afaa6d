// Stand-in for gesture-imageview's GestureImageView (com.polites.android, not on Maven Central):
// an ImageView that draws its image centred on (imageX, imageY) at a scale, moved with one finger
// and scaled with two (never below the minimum scale). A tap without movement is a click.
package com.polites.android;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.ViewConfiguration;
import android.widget.ImageView;

/**
 * Position lives in imageX/imageY only after the first drag past touch slop sets positioned; until
 * then getImageX/Y follow the view centre, so a resize recentres an unmoved image. onDraw
 * translates to that centre, scales, then shifts by half the intrinsic size, so scaling pivots on
 * the image centre. Scale is clamped below by minScale only, and any pinch or drag marks the
 * gesture as moved, so its release is no click.
 */
public class GestureImageView extends ImageView {

    private float imageX;
    private float imageY;
    private boolean positioned;
    private float scale = 1f;
    private float minScale = 0.1f;
    private GestureImageViewListener listener;
    private float lastX;
    private float lastY;
    private boolean moved;
    private final int touchSlop;
    private final ScaleGestureDetector scaleDetector;

    public GestureImageView(Context context) {
        this(context, null);
    }

    public GestureImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                setScale(scale * detector.getScaleFactor());
                moved = true;
                if (listener != null) {
                    listener.onScale(scale);
                    listener.onScroll(scale);
                }
                return true;
            }
        });
    }

    public void setGestureImageViewListener(GestureImageViewListener listener) {
        this.listener = listener;
    }

    /** X of the image centre in view coordinates (the view centre until the image is moved). */
    public float getImageX() {
        return positioned ? imageX : getWidth() / 2f;
    }

    public float getImageY() {
        return positioned ? imageY : getHeight() / 2f;
    }

    public int getScaledWidth() {
        Drawable drawable = getDrawable();
        return drawable == null ? 0 : Math.round(drawable.getIntrinsicWidth() * scale);
    }

    public int getScaledHeight() {
        Drawable drawable = getDrawable();
        return drawable == null ? 0 : Math.round(drawable.getIntrinsicHeight() * scale);
    }

    public void setMinScale(float minScale) {
        this.minScale = minScale;
    }

    public void setScale(float scale) {
        this.scale = Math.max(scale, minScale);
        invalidate();
    }

    public void redraw() {
        invalidate();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        scaleDetector.onTouchEvent(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastX = event.getX();
                lastY = event.getY();
                moved = false;
                if (listener != null) {
                    listener.onTouch(lastX, lastY);
                }
                return true;
            case MotionEvent.ACTION_MOVE:
                if (event.getPointerCount() == 1 && !scaleDetector.isInProgress()) {
                    float dx = event.getX() - lastX;
                    float dy = event.getY() - lastY;
                    if (moved || Math.hypot(dx, dy) > touchSlop) {
                        float x = getImageX() + dx;
                        float y = getImageY() + dy;
                        imageX = x;
                        imageY = y;
                        positioned = true;
                        moved = true;
                        lastX = event.getX();
                        lastY = event.getY();
                        invalidate();
                        if (listener != null) {
                            listener.onPosition(imageX, imageY);
                            listener.onScroll(scale);
                        }
                    }
                }
                return true;
            case MotionEvent.ACTION_UP:
                if (!moved) {
                    performClick();
                }
                return true;
            default:
                return true;
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        Drawable drawable = getDrawable();
        if (drawable == null) {
            return;
        }
        int width = drawable.getIntrinsicWidth();
        int height = drawable.getIntrinsicHeight();
        drawable.setBounds(0, 0, width, height);
        canvas.save();
        canvas.translate(getImageX(), getImageY());
        canvas.scale(scale, scale);
        canvas.translate(-width / 2f, -height / 2f);
        drawable.draw(canvas);
        canvas.restore();
    }
}
