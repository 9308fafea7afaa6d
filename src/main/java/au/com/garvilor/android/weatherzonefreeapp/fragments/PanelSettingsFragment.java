package au.com.garvilor.android.weatherzonefreeapp.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import au.com.garvilor.android.weatherzonefreeapp.R;

/**
 * Home panel settings, shown over the settings page in its child container; close pops it off
 * the settings page's child back stack.
 */
public class PanelSettingsFragment extends Fragment {

    public static PanelSettingsFragment newInstance() {
        return new PanelSettingsFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_panel_settings, container, false);
        // Pops the parent manager's back stack, so close only does something when this panel was
        // added there with addToBackStack; on an empty stack nothing happens.
        rootView.findViewById(R.id.btn_close).setOnClickListener(v -> getParentFragmentManager().popBackStack());
        return rootView;
    }
}
