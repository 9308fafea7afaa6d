package au.com.garvilor.android.weatherzonefreeapp;

import android.content.Intent;
import android.view.View;

/**
 * The "edit favourites" row: opens the edit screen, whose result 99 rebuilds the list.
 */
class ContainerClickListener implements View.OnClickListener {
    private final LocationsActivityNew activity;

    ContainerClickListener(LocationsActivityNew activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        // Request code 0 is what LocationsActivityNew gets back with the edit screen's result.
        activity.startActivityForResult(new Intent(activity, au.com.garvilor.android.weatherzonelib.LocationsEditActivity.class), 0);
    }
}
