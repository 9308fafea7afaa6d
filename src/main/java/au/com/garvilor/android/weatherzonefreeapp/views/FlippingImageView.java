/*
 * Rotates an image between 0 and 180 degrees so a caret points down or up, either at once or with
 * a 200 ms animation.
 */
package au.com.garvilor.android.weatherzonefreeapp.views;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * A caret that points down when its row is closed and up when it is open.
 */
public class FlippingImageView extends AppCompatImageView {
    private static final long FLIP_DURATION = 200;

    public FlippingImageView(Context context) {
        super(context);
    }

    public FlippingImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void flipUp(boolean animate) {
        rotateTo(180f, animate);
    }

    public void flipDown(boolean animate) {
        rotateTo(0f, animate);
    }

    private void rotateTo(float degrees, boolean animate) {
        // Cancels any running flip first, so a quick second call starts from the current angle
        // instead of competing with the old animation.
        animate().cancel();
        if (animate) {
            animate().rotation(degrees).setDuration(FLIP_DURATION);
        } else {
            setRotation(degrees);
        }
    }
}
