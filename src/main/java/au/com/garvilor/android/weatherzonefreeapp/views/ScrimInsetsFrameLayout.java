package au.com.garvilor.android.weatherzonefreeapp.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * The frame of the old main screen's navigation drawer (drawn under the status bar).
 */
public class ScrimInsetsFrameLayout extends FrameLayout {
    /**
     * These are the framework constructors only; layout and drawing are FrameLayout's own.
     */
    public ScrimInsetsFrameLayout(Context context) {
        super(context);
    }

    public ScrimInsetsFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
