package au.com.garvilor.android.weatherzonefreeapp.prefs;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.google.gson.Gson;

import au.com.garvilor.weatherzonewebservice.model.animator.LayerOptions;

/**
 * Settings of the national radar loop: zoom, duration (the animator's scope), speed (delay
 * between frames in ms) and dwell (how many frame delays the last frame stays), and the map
 * layers shown. The layers are the one store that settings.LayerOptionsStore also reads.
 */
public class AnimatorPreferences {
    private static final String KEY_ZOOM = "AnimatorZoom";
    private static final String KEY_DURATION = "AnimatorDuration";
    private static final String KEY_SPEED = "AnimatorSpeed";
    private static final String KEY_DWELL = "AnimatorDwell";
    private static final String KEY_LAYER_OPTIONS = "AnimatorLayerOptions";
    /**
     * Defaults: one scope unit, 500 ms per frame, and the last frame held 3 × 500 = 1500 ms.
     */
    private static final int DEFAULT_DURATION = 1;
    private static final int DEFAULT_SPEED = 500;
    private static final int DEFAULT_DWELL = 3;

    private static SharedPreferences prefs(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context);
    }

    public static int getZoom(Context context) {
        // Zoom is 0 until one is saved.
        return prefs(context).getInt(KEY_ZOOM, 0);
    }

    public static void setZoom(Context context, int zoom) {
        prefs(context).edit().putInt(KEY_ZOOM, zoom).apply();
    }

    public static int getDuration(Context context) {
        return prefs(context).getInt(KEY_DURATION, DEFAULT_DURATION);
    }

    public static void setDuration(Context context, int duration) {
        prefs(context).edit().putInt(KEY_DURATION, duration).apply();
    }

    public static int getSpeed(Context context) {
        return prefs(context).getInt(KEY_SPEED, DEFAULT_SPEED);
    }

    public static void setSpeed(Context context, int speed) {
        prefs(context).edit().putInt(KEY_SPEED, speed).apply();
    }

    public static int getDwell(Context context) {
        return prefs(context).getInt(KEY_DWELL, DEFAULT_DWELL);
    }

    public static void setDwell(Context context, int dwell) {
        prefs(context).edit().putInt(KEY_DWELL, dwell).apply();
    }

    /** The layers last chosen, or the defaults of LayerOptions. */
    public static LayerOptions getLayerOptions(Context context) {
        String json = prefs(context).getString(KEY_LAYER_OPTIONS, null);
        // Gson returns null for an empty string, so that also falls back to the defaults.
        // Malformed JSON throws JsonSyntaxException.
        LayerOptions options = json == null ? null : new Gson().fromJson(json, LayerOptions.class);
        return options != null ? options : new LayerOptions();
    }

    public static void setLayerOptions(Context context, LayerOptions options) {
        // Stored as Gson JSON. LayerOptions field names must stay readable by this getter and by
        // settings.LayerOptionsStore.
        prefs(context).edit().putString(KEY_LAYER_OPTIONS, new Gson().toJson(options)).apply();
    }
}
