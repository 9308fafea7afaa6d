package au.com.garvilor.android.weatherzonefreeapp.prefs;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.google.gson.Gson;

import au.com.garvilor.android.weatherzonelib.util.Preferences;
import au.com.garvilor.weatherzonewebservice.model.Location;

/**
 * The location the user has chosen for the app and the device's last known position. The
 * chosen location's type and code are also kept under the older screens' keys, so both
 * generations show the same place.
 */
public class LocationPreferences {
    private static final String KEY_SELECTED_LOCATION = "SelectedLocation";
    private static final String KEY_LAST_LOCATION = "LastLocationLatLon";

    private static SharedPreferences prefs(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context);
    }

    private static Location read(Context context, String key) {
        // A null context reads as nothing stored.
        String json = context == null ? null : prefs(context).getString(key, null);
        return json == null ? null : new Gson().fromJson(json, Location.class);
    }

    /** The chosen location; one chosen by the older screens has only its type and code. */
    public static Location getCurrentlySelectedLocation(Context context) {
        Location location = read(context, KEY_SELECTED_LOCATION);
        // The older keys are read only when no JSON is stored. The rebuilt Location carries only
        // type and code.
        if (location == null && context != null) {
            String type = prefs(context).getString(Preferences.PREF_LOC_TYPE, null);
            String code = prefs(context).getString(Preferences.PREF_LOC_CODE, null);
            if (type != null && code != null) {
                location = new Location(type, code);
            }
        }
        return location;
    }

    public static void setCurrentlySelectedLocation(Context context, Location location) {
        SharedPreferences.Editor editor = prefs(context).edit();
        if (location == null) {
            // The older keys go too, or the getter's fallback would bring the cleared place back.
            editor.remove(KEY_SELECTED_LOCATION).remove(Preferences.PREF_LOC_TYPE).remove(Preferences.PREF_LOC_CODE);
        } else {
            editor.putString(KEY_SELECTED_LOCATION, new Gson().toJson(location));
            if (location.hasTypeAndCode()) {
                editor.putString(Preferences.PREF_LOC_TYPE, location.getType())
                        .putString(Preferences.PREF_LOC_CODE, location.getCode());
            } else {
                // A location without type and code clears the older keys, so they never name a
                // different place from the saved one.
                editor.remove(Preferences.PREF_LOC_TYPE).remove(Preferences.PREF_LOC_CODE);
            }
        }
        editor.apply();
    }

    /** The chosen location when it has coordinates, else null. */
    public static Location getCurrentlySelectedLatLong(Context context) {
        Location location = getCurrentlySelectedLocation(context);
        return location != null && location.hasLatLon() ? location : null;
    }

    public static boolean isCurrentlySelectedLocationFollowMe(Context context) {
        Location location = getCurrentlySelectedLocation(context);
        return location != null && location.isFollowMe();
    }

    /** The device position is needed while the chosen location follows the device. */
    public static boolean isCurrentLocationRequired(Context context) {
        return isCurrentlySelectedLocationFollowMe(context);
    }

    public static Location getLastLocationLatLon(Context context) {
        return read(context, KEY_LAST_LOCATION);
    }

    public static void setLastLocationLatLon(Context context, Location location) {
        // Gson writes a null location as "null", which reads back as null.
        prefs(context).edit().putString(KEY_LAST_LOCATION, new Gson().toJson(location)).apply();
    }
}
