package au.com.garvilor.android.weatherzonefreeapp;

import android.view.View;

import au.com.garvilor.android.weatherzonefreeapp.models.SnowLocation;

/**
 * A tap on a row of the resort list: closes the list and shows that resort, or the alpine
 * region for the row without a code.
 */
class ToggleListener implements View.OnClickListener {
    private final SkiandSnowActivity activity;

    ToggleListener(SkiandSnowActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        // Each row's tag must hold its SnowLocation, or this cast or getName fails.
        SnowLocation location = (SnowLocation) view.getTag();
        activity.locationsRecycler.setVisibility(View.GONE);
        activity.titleView.setText(location.getName());
        // The logo is set before the load starts.
        activity.logoResId = location.getLogo();
        // A null code marks the alpine region row, which shows the saved location.
        if (location.getCode() == null) {
            activity.loadSavedLocation();
        } else {
            activity.loadLocation(location.getCode());
        }
    }
}
