package bccapi;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Locale;

import util.AppContext;

/**
 * Settings of the council alerts: the language of its pages, the last location sent for
 * "my location" alerts and whether those alerts are on. Requests to the council API are
 * submitted through it.
 */
public class LanguageSettings {
    private static final String PREFS = "bcc_settings";
    private static final String KEY_LANGUAGE = "language";
    private static final String KEY_LATITUDE = "latitude";
    private static final String KEY_LONGITUDE = "longitude";
    private static final String KEY_LOCATION_UPDATES = "location_updates";

    private static LanguageSettings instance;

    /**
     * Synchronized, so two threads cannot each create their own instance.
     */
    public static synchronized LanguageSettings getInstance() {
        if (instance == null) {
            instance = new LanguageSettings();
        }
        return instance;
    }

    /**
     * Uses the application context from AppContext, so the singleton holds no Activity.
     */
    private SharedPreferences prefs() {
        return AppContext.get().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public String getLanguage() {
        // With no saved choice, the device's language code (such as "en") is returned.
        return prefs().getString(KEY_LANGUAGE, Locale.getDefault().getLanguage());
    }

    /**
     * Runs a council-API request on the calling thread.
     */
    public boolean submit(WeatherApi.Request request) {
        return request.execute();
    }

    public void setLocation(double latitude, double longitude) {
        // SharedPreferences has no double type, so each double is stored as its raw long bits,
        // which gives it back exactly.
        prefs().edit().putLong(KEY_LATITUDE, Double.doubleToRawLongBits(latitude))
                .putLong(KEY_LONGITUDE, Double.doubleToRawLongBits(longitude)).apply();
    }

    public double getLatitude() {
        // Until a location is saved this returns NaN. Test with Double.isNaN, since NaN never
        // equals itself.
        return Double.longBitsToDouble(prefs().getLong(KEY_LATITUDE, Double.doubleToRawLongBits(Double.NaN)));
    }

    public double getLongitude() {
        return Double.longBitsToDouble(prefs().getLong(KEY_LONGITUDE, Double.doubleToRawLongBits(Double.NaN)));
    }

    public boolean isLocationUpdatesEnabled() {
        // Off until it is turned on.
        return prefs().getBoolean(KEY_LOCATION_UPDATES, false);
    }

    public void setLocationUpdatesEnabled(boolean enabled) {
        prefs().edit().putBoolean(KEY_LOCATION_UPDATES, enabled).apply();
    }
}
