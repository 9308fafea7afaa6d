package s4;

import android.view.View;

import au.com.garvilor.android.weatherzonefreeapp.views.FlippingImageView;

/**
 * Rows that open and close: the view that shows or hides and the caret that turns with it.
 */
public class ExpandableGroup {

    public interface ExpandableItem {
        View getExpandingView();

        FlippingImageView getIndicatorView();
    }
}
