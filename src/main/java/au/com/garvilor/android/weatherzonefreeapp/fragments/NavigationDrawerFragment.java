/*
 * Wires each drawer item to the host activity, which must implement
 * LocalWeatherFragment.LocalWeatherFragmentListener, and sends that item's navigation code when it
 * is tapped.
 */
package au.com.garvilor.android.weatherzonefreeapp.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import au.com.garvilor.android.weatherzonefreeapp.LocalWeatherActivity;
import au.com.garvilor.android.weatherzonefreeapp.R;

/**
 * The home's drawer menu: each item asks the home for a page or a screen by its navigation code.
 */
public class NavigationDrawerFragment extends Fragment {
    /** Item view ids and the navigation codes they send, in menu order. */
    private static final int[][] ITEMS = {
            {R.id.menu_local_weather, LocalWeatherActivity.PAGE_LOCAL_WEATHER},
            {R.id.menu_calendar, LocalWeatherActivity.PAGE_CALENDAR},
            {R.id.menu_radar, LocalWeatherActivity.PAGE_RADAR},
            {R.id.menu_national_radar, LocalWeatherActivity.NAV_NATIONAL_RADAR},
            {R.id.menu_news, LocalWeatherActivity.NAV_NEWS},
            {R.id.menu_synoptic, LocalWeatherActivity.NAV_SYNOPTIC},
            {R.id.menu_locations, LocalWeatherActivity.NAV_LOCATIONS},
            {R.id.menu_notifications, LocalWeatherActivity.NAV_NOTIFICATIONS},
            {R.id.menu_units, LocalWeatherActivity.NAV_UNITS},
            {R.id.menu_feedback, LocalWeatherActivity.NAV_FEEDBACK},
            {R.id.menu_about, LocalWeatherActivity.NAV_ABOUT},
            {R.id.remove_advertising, LocalWeatherActivity.NAV_REMOVE_ADVERTISING},
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_navigation_drawer, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Each row is a pair of view id and code. The activity is looked up and cast at click time
        // through requireActivity, so a host without the interface fails with ClassCastException
        // on the first tap, not when the drawer is built.
        for (final int[] item : ITEMS) {
            // item is final for each iteration, so each listener keeps its own pair.
            view.findViewById(item[0]).setOnClickListener(v ->
                    ((LocalWeatherFragment.LocalWeatherFragmentListener) requireActivity()).onNavigattionChangeRequest(item[1]));
        }
    }
}
