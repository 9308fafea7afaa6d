/*
 * Starts a location search with the box's current text when the keyboard's search action fires,
 * and leaves every other action to default handling.
 */
package au.com.garvilor.android.weatherzonefreeapp;

import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

/**
 * The keyboard's search key searches at once.
 */
class SearchEditorActionListener implements TextView.OnEditorActionListener {
    private final LocationsActivityNew activity;

    SearchEditorActionListener(LocationsActivityNew activity) {
        this.activity = activity;
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // Returning true consumes the search action. Returning false lets the TextView handle
        // other actions, such as next or done, in its usual way.
        if (actionId == EditorInfo.IME_ACTION_SEARCH) {
            activity.searchFor(v.getText().toString());
            return true;
        }
        return false;
    }
}
