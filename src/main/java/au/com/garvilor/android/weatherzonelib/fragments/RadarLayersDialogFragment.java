/*
 * Builds a multi-choice dialog from three parallel arrays, layer id, preference key and default
 * visibility, indexed like the radar_layer_names resource. Ticks are read from the default shared
 * preferences when the dialog is created. Each change is stored through PreferencesProvider and
 * passed to the listener while the dialog is still open.
 */
package au.com.garvilor.android.weatherzonelib.fragments;

import android.app.Dialog;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import au.com.garvilor.android.weatherzonelib.Constants;
import au.com.garvilor.android.weatherzonelib.R;
import au.com.garvilor.android.weatherzonelib.providers.PreferencesProvider;

/**
 * The radar's layer list: each tick is stored and reported to the radar at once.
 */
public class RadarLayersDialogFragment extends DialogFragment {
    /**
     * Order must match KEYS, DEFAULTS and the radar_layer_names array; list item i stands for
     * LAYERS[i].
     */
    private static final int[] LAYERS = {Constants.Preferences.RADAR_LAYER_TERRAIN, Constants.Preferences.RADAR_LAYER_LOCATIONS,
            Constants.Preferences.RADAR_LAYER_RADAR, Constants.Preferences.RADAR_LAYER_LIGHTNING,
            Constants.Preferences.RADAR_LAYER_OBF, Constants.Preferences.RADAR_LAYER_CURRENT_LOCATION};
    private static final String[] KEYS = {PreferencesProvider.PREF_RADAR_LAYER_TERRAIN_VISIBLE,
            PreferencesProvider.PREF_RADAR_LAYER_LOCATIONS_VISIBLE, PreferencesProvider.PREF_RADAR_LAYER_RADAR_VISIBLE,
            PreferencesProvider.PREF_RADAR_LAYER_LIGHTNING_VISIBLE, PreferencesProvider.PREF_RADAR_LAYER_OBF_VISIBLE,
            PreferencesProvider.PREF_RADAR_LAYER_CURRENTLOCATION_VISIBLE};
    /**
     * Used when a key has never been stored: lightning and OBF start off, and the other four start
     * on.
     */
    private static final boolean[] DEFAULTS = {true, true, true, false, false, true};

    public interface RadarLayersDialogListener {
        void onLayerChecked(int layer, boolean visible);
    }

    /**
     * A plain field: a fragment recreated after a configuration change has no listener until
     * setListener is called again.
     */
    private RadarLayersDialogListener mListener;

    public void setListener(RadarLayersDialogListener listener) {
        mListener = listener;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(requireContext());
        boolean[] checked = new boolean[LAYERS.length];
        for (int i = 0; i < LAYERS.length; i++) {
            checked[i] = prefs.getBoolean(KEYS[i], DEFAULTS[i]);
        }
        return new AlertDialog.Builder(requireContext())
                .setTitle(R.string.radar_layers)
                .setMultiChoiceItems(R.array.radar_layer_names, checked, (dialog, which, isChecked) -> {
                    // Stored at once, so closing the dialog undoes nothing; the OK button only
                    // dismisses it.
                    PreferencesProvider.getInstance().setRadarLayersVisibility(requireContext(), LAYERS[which], isChecked);
                    if (mListener != null) {
                        mListener.onLayerChecked(LAYERS[which], isChecked);
                    }
                })
                .setPositiveButton(android.R.string.ok, null)
                .create();
    }
}
