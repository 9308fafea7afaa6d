/*
 * Click listener that finishes the activity passed to its constructor; which view was clicked
 * makes no difference.
 */
package au.com.garvilor.android.weatherzonefreeapp;

import android.app.Activity;
import android.view.View;

/**
 * Closes the page it was made for.
 */
class CloseClickListener implements View.OnClickListener {
    private final Activity activity;

    CloseClickListener(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        activity.finish();
    }
}
