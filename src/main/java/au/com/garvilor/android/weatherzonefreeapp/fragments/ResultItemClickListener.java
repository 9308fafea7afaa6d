package au.com.garvilor.android.weatherzonefreeapp.fragments;

import android.view.View;
import android.widget.AdapterView;

import au.com.garvilor.android.weatherzonefreeapp.model.GarvilorLocation;

/**
 * Hands a tapped result row to the fragment's listener; the header row is not a location.
 */
class ResultItemClickListener implements AdapterView.OnItemClickListener {
    private final SearchResultsFragment fragment;

    ResultItemClickListener(SearchResultsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Object item = parent.getItemAtPosition(position);
        // Only location rows reach the listener, and taps made while the fragment's listener is
        // null are dropped without effect.
        if (item instanceof GarvilorLocation && fragment.listener != null) {
            fragment.listener.onLocationSelected((GarvilorLocation) item);
        }
    }
}
