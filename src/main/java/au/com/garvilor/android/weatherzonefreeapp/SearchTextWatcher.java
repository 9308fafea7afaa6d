/*
 * Asks LocationsActivityNew to schedule a search after every edit of the search box; the
 * before-change and on-change callbacks are left empty.
 */
package au.com.garvilor.android.weatherzonefreeapp;

import android.text.Editable;
import android.text.TextWatcher;

class SearchTextWatcher implements TextWatcher {
    private final LocationsActivityNew activity;

    SearchTextWatcher(LocationsActivityNew activity) {
        this.activity = activity;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        // Runs on every edit, deletions included, so typing three letters calls scheduleSearch
        // three times.
        activity.scheduleSearch();
    }
}
