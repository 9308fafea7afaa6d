package au.com.garvilor.android.weatherzonefreeapp;

import android.view.View;
import android.widget.EditText;

/**
 * A tap on the empty search box, which may have the focus already, offers the locations nearby.
 */
class SearchBoxClickListener implements View.OnClickListener {
    private final LocationsActivityNew activity;

    SearchBoxClickListener(LocationsActivityNew activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        // A click also comes when the box already has focus, which the focus listener misses. A
        // box with text is left alone.
        if (((EditText) v).getText().length() == 0) {
            activity.requestNearbyLocations();
        }
    }
}
