package au.com.garvilor.android.weatherzonefreeapp.fragments;

import androidx.fragment.app.Fragment;

/**
 * A page of the old main screen that belongs to a location; the ads of a page that shows the
 * secondary location are targeted at that one.
 */
public class LocationFragment extends Fragment {
    /**
     * Pages that show the secondary location return true; by default a page belongs to the primary
     * one.
     */
    public boolean usesSecondaryLocation() {
        return false;
    }
}
