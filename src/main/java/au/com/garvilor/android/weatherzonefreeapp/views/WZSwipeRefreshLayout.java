/*
 * Adds no behaviour to SwipeRefreshLayout; both constructors only pass their arguments on, so
 * layouts can name the app's own class.
 */
package au.com.garvilor.android.weatherzonefreeapp.views;

import android.content.Context;
import android.util.AttributeSet;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

/**
 * The app's pull-to-refresh layout.
 */
public class WZSwipeRefreshLayout extends SwipeRefreshLayout {

    public WZSwipeRefreshLayout(Context context) {
        super(context);
    }

    public WZSwipeRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
