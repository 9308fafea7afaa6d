package au.com.garvilor.android.weatherzonefreeapp;

import android.view.View;
import android.widget.EditText;

/**
 * An empty search box that takes the focus offers the locations nearby.
 */
class SearchFocusChangeListener implements View.OnFocusChangeListener {
    private final LocationsActivityNew activity;

    SearchFocusChangeListener(LocationsActivityNew activity) {
        this.activity = activity;
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        // Losing focus does nothing. A box with text keeps its typed search instead of nearby
        // locations.
        if (hasFocus && ((EditText) v).getText().length() == 0) {
            activity.requestNearbyLocations();
        }
    }
}
