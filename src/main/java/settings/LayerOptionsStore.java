/*
 * Loads and saves the radar animator's layer options by passing straight through to
 * AnimatorPreferences, with no default or conversion of its own.
 */
package settings;

import android.content.Context;

import au.com.garvilor.android.weatherzonefreeapp.prefs.AnimatorPreferences;
import au.com.garvilor.weatherzonewebservice.model.animator.LayerOptions;

/**
 * The radar animator's layer choice, kept in the animator preferences.
 */
public class LayerOptionsStore {

    /**
     * Returns whatever AnimatorPreferences gives, including its value when nothing was saved.
     */
    public static LayerOptions load(Context context) {
        return AnimatorPreferences.getLayerOptions(context);
    }

    public static void save(Context context, LayerOptions options) {
        AnimatorPreferences.setLayerOptions(context, options);
    }
}
