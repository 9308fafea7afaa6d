/*
 * Reads and writes the unit and display choices as strings in the default preferences, with
 * defaults and stored values both taken from string resources. Most setters resolve a resource id
 * to its text before storing, so the value matches the pref_value strings that the enum getters
 * compare against when mapping the choice to Units types.
 */
package au.com.garvilor.android.weatherzonefreeapp.prefs;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import au.com.garvilor.android.weatherzonefreeapp.R;
import au.com.garvilor.android.weatherzonefreeapp.utils.Units;

/**
 * The user's units and display settings. They live in the default preferences under the keys
 * of the units screen, so the settings page, the units screen, the widgets and the older
 * screens all read the same values. Setters take the R.string.pref_value_* id of the choice;
 * getters return the stored value string.
 */
public class UnitPreferences {
    /**
     * These keys are fixed literals, unlike the unit and rollover keys, which are read from string
     * resources on each call.
     */
    private static final String KEY_MAP_MODE = "MapMode";
    private static final String KEY_MAP_MODE_UPDATED_BY_USER = "MapModeUpdatedByUser";
    private static final String KEY_PHOTO_RESOLUTION = "PhotoResolution";
    private static final String KEY_OBS_ANIMATION = "ObsAnimation";

    private static SharedPreferences prefs(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context);
    }

    /**
     * The default id is resolved to its text each time, so an unset key yields the same string a
     * setter would store for that choice.
     */
    private static String get(Context context, String key, int defaultValueId) {
        return prefs(context).getString(key, context.getString(defaultValueId));
    }

    private static void set(Context context, String key, int valueId) {
        prefs(context).edit().putString(key, context.getString(valueId)).apply();
    }

    /** The day rollover, passed with every weather request; the first choice until one is made. */
    public static String getRollover(Context context) {
        // Defaults to the first entry of the rollover values array, or to an empty string if that
        // array has no entries.
        String[] values = context.getResources().getStringArray(R.array.pref_day_rollover_values);
        return prefs(context).getString(context.getString(R.string.pref_key_day_rollover),
                values.length > 0 ? values[0] : "");
    }

    /**
     * Unlike the other setters this stores the given text as is, not the text of a resource id.
     */
    public static void setRollover(Context context, String rollover) {
        prefs(context).edit().putString(context.getString(R.string.pref_key_day_rollover), rollover).apply();
    }

    public static String getMapMode(Context context) {
        return get(context, KEY_MAP_MODE, R.string.pref_value_map_mode_dynamic);
    }

    public static void setMapMode(Context context, int valueId) {
        set(context, KEY_MAP_MODE, valueId);
    }

    public static void setMapModeUpdatedByUser(Context context, boolean updated) {
        prefs(context).edit().putBoolean(KEY_MAP_MODE_UPDATED_BY_USER, updated).apply();
    }

    public static String getPhotoResolution(Context context) {
        return get(context, KEY_PHOTO_RESOLUTION, R.string.pref_value_photo_resolution_high_res);
    }

    public static void setPhotoResolution(Context context, int valueId) {
        set(context, KEY_PHOTO_RESOLUTION, valueId);
    }

    public static String getObsAnimationSetting(Context context) {
        return get(context, KEY_OBS_ANIMATION, R.string.pref_value_obs_animation_on);
    }

    public static void setObsAnimationSetting(Context context, int valueId) {
        set(context, KEY_OBS_ANIMATION, valueId);
    }

    public static String getTempUnits(Context context) {
        // The unit keys come from resources, so each is resolved to its text before being passed
        // to get.
        return get(context, context.getString(R.string.pref_key_units_temp), R.string.pref_value_units_temp_celcius);
    }

    public static void setTemperatureUnits(Context context, int valueId) {
        set(context, context.getString(R.string.pref_key_units_temp), valueId);
    }

    public static String getWindUnits(Context context) {
        return get(context, context.getString(R.string.pref_key_units_wind), R.string.pref_value_units_wind_kmh);
    }

    public static void setWindUnits(Context context, int valueId) {
        set(context, context.getString(R.string.pref_key_units_wind), valueId);
    }

    public static String getRainUnits(Context context) {
        return get(context, context.getString(R.string.pref_key_units_rain), R.string.pref_value_units_rain_mm);
    }

    public static void setRainUnits(Context context, int valueId) {
        set(context, context.getString(R.string.pref_key_units_rain), valueId);
    }

    public static Units.TemperatureUnits temperatureUnits(Context context) {
        // Only the exact Fahrenheit value string maps to FAHRENHEIT; an unset key reads as the
        // Celsius default and any other stored text also gives CELCIUS.
        return context.getString(R.string.pref_value_units_temp_farenheit).equals(getTempUnits(context))
                ? Units.TemperatureUnits.FAHRENHEIT : Units.TemperatureUnits.CELCIUS;
    }

    public static Units.RainUnits rainUnits(Context context) {
        // Same pattern: only the inches value string gives INCHES, everything else gives MM.
        return context.getString(R.string.pref_value_units_rain_inches).equals(getRainUnits(context))
                ? Units.RainUnits.INCHES : Units.RainUnits.MM;
    }

    public static Units.WindUnits windUnits(Context context) {
        // Checked in order mph then knots; e.g. a stored knots value fails the first test and
        // returns KNOTS, while an unset or unknown value falls through to KMH.
        String wind = getWindUnits(context);
        if (context.getString(R.string.pref_value_units_wind_mph).equals(wind)) {
            return Units.WindUnits.MPH;
        }
        if (context.getString(R.string.pref_value_units_wind_knots).equals(wind)) {
            return Units.WindUnits.KNOTS;
        }
        return Units.WindUnits.KMH;
    }
}
