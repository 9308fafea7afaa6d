/*
 * Shows a single-choice list whose initial selection is the stored zoom, mapped to an index by
 * Utils.radarZoomToIndex. Choosing an item stores ZOOM_LEVELS[which], tells the listener and
 * closes the dialog.
 */
package au.com.garvilor.android.weatherzonelib.fragments;

import android.app.Dialog;
import android.os.Bundle;
import android.preference.PreferenceManager;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import au.com.garvilor.android.weatherzonelib.R;
import au.com.garvilor.android.weatherzonelib.providers.PreferencesProvider;
import au.com.garvilor.android.weatherzonelib.util.Utils;

/**
 * The radar's zoom choice (radarzz closest .. wzcountry national); the choice is stored and
 * reported to the radar.
 */
public class RadarZoomLevelDialogFragment extends DialogFragment {
    /**
     * Entry i must name the same level as item i of radar_zoom_names.
     */
    private static final String[] ZOOM_LEVELS = {"radarzz", "radarz", "radar", "wzstate", "wzcountry"};

    public interface RadarZoomLevelDialogListener {
        void onZoomLevelChanged(String zoom);
    }

    /**
     * Not kept across recreation; call setListener again after a configuration change.
     */
    private RadarZoomLevelDialogListener mListener;

    public void setListener(RadarZoomLevelDialogListener listener) {
        mListener = listener;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // radarz is used when no zoom has been stored yet.
        String current = PreferenceManager.getDefaultSharedPreferences(requireContext())
                .getString(PreferencesProvider.PREF_RADAR_ZOOM_LEVEL, "radarz");
        return new AlertDialog.Builder(requireContext())
                .setTitle(R.string.radar_zoom_level)
                .setSingleChoiceItems(R.array.radar_zoom_names, Utils.radarZoomToIndex(current), (dialog, which) -> {
                    PreferencesProvider.getInstance().setRadarZoomLevel(requireContext(), ZOOM_LEVELS[which]);
                    if (mListener != null) {
                        mListener.onZoomLevelChanged(ZOOM_LEVELS[which]);
                    }
                    // There is no OK button, so a tap both applies the choice and closes the
                    // dialog.
                    dialog.dismiss();
                })
                .create();
    }
}
