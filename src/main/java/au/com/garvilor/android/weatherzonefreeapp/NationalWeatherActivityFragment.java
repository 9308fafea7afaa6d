/*
 * Shows the national weather screen by inflating its layout.
 */
package au.com.garvilor.android.weatherzonefreeapp;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * A placeholder fragment containing a simple view.
 */
public class NationalWeatherActivityFragment extends Fragment {

    public NationalWeatherActivityFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // `attachToRoot` is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fragment_national_weather, container, false);
    }
}
