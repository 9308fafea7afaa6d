/*
 * Stores the locations the user picks. Favourites are a PreferencesProvider list of
 * LocationPreference entries holding type, code and a priority. A widget's location goes to
 * PreferencesProvider. The notification and warnings locations are strings in the default
 * SharedPreferences, where the notification name and postcode use keys that belong to
 * AdProviderPrefs. The single instance keeps no fields and rereads everything from the given
 * Context.
 */
package au.com.garvilor.android.weatherzonefreeapp.providers;

import android.content.Context;
import android.preference.PreferenceManager;

import au.com.garvilor.android.weatherzonefreeapp.model.GarvilorLocation;
import au.com.garvilor.android.weatherzonefreeapp.model.SavedLocation;
import au.com.garvilor.android.weatherzonelib.model.LocationPreference;
import au.com.garvilor.android.weatherzonelib.providers.PreferencesProvider;

import java.util.ArrayList;

/**
 * The older screens' favourites and chosen locations. Favourites are the location preferences
 * that the weatherzonelib edit screen reorders and deletes.
 */
public class LocationStore {
    /**
     * Type and code are kept here, and name and postcode under AdProviderPrefs' keys;
     * setNotificationsLocation writes all four together.
     */
    static final String PREF_NOTIFICATIONS_LOC_TYPE = "NotificationsLocationType";
    static final String PREF_NOTIFICATIONS_LOC_CODE = "NotificationsLocationCode";
    static final String PREF_WARNINGS_LOC_TYPE = "WarningsLocationType";
    static final String PREF_WARNINGS_LOC_CODE = "WarningsLocationCode";

    private static LocationStore instance;

    public static synchronized LocationStore getInstance() {
        if (instance == null) {
            instance = new LocationStore();
        }
        return instance;
    }

    @SuppressWarnings("unchecked")
    private ArrayList<LocationPreference> preferences(Context context) {
        return PreferencesProvider.getInstance().getLocationPreferences(context);
    }

    public ArrayList<SavedLocation> getSavedLocations(Context context) {
        ArrayList<SavedLocation> saved = new ArrayList<SavedLocation>();
        // Only type and code are carried over, in the order the provider returns the preferences.
        for (LocationPreference preference : preferences(context)) {
            saved.add(new SavedLocation(preference.getType(), preference.getCode()));
        }
        return saved;
    }

    /**
     * Adds the location to the favourites unless it is one already; as default it also becomes
     * the location the app shows.
     */
    public void addSavedLocation(Context context, GarvilorLocation location, boolean asDefault) {
        // A favourite counts as a duplicate when type and code both match. The location's type and
        // code must not be null, because equals is called on them.
        ArrayList<LocationPreference> preferences = preferences(context);
        boolean saved = false;
        for (LocationPreference preference : preferences) {
            // With |= the loop runs over every entry, and any single match is enough to mark the
            // location as already saved.
            saved |= location.getType().equals(preference.getType()) && location.getCode().equals(preference.getCode());
        }
        if (!saved) {
            LocationPreference preference = new LocationPreference();
            preference.setType(location.getType());
            preference.setCode(location.getCode());
            // The priority is the number of favourites before the add, so with three saved the new
            // one gets 3.
            preference.setPriority(preferences.size());
            preferences.add(preference);
            PreferencesProvider.getInstance().setLocationPreferences(context, preferences);
        }
        // Setting the default does not depend on the duplicate check, so a location that is
        // already a favourite can still become the default.
        if (asDefault) {
            PreferencesProvider.getInstance().setDefaultLocationPreference(context, location.getType(), location.getCode());
        }
    }

    public boolean setWidgetLocation(Context context, int widgetId, GarvilorLocation location) {
        // The library model gets only type, code, name and postcode; the other three arguments are
        // null.
        return PreferencesProvider.getInstance().setWidgetLocation(context, widgetId,
                new au.com.garvilor.android.weatherzonelib.model.GarvilorLocation(location.getType(), location.getCode(),
                        location.getName(), null, location.getPostcode(), null, null));
    }

    public boolean setNotificationsLocation(Context context, GarvilorLocation location) {
        // One editor and one commit, so either all four notification keys are stored or none are.
        return PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putString(PREF_NOTIFICATIONS_LOC_TYPE, location.getType())
                .putString(PREF_NOTIFICATIONS_LOC_CODE, location.getCode())
                .putString(AdProviderPrefs.PREF_NOTIFICATIONS_LOC_NAME, location.getName())
                .putString(AdProviderPrefs.PREF_NOTIFICATIONS_LOC_POSTCODE, location.getPostcode()).commit();
    }

    public boolean setWarningsLocation(Context context, GarvilorLocation location) {
        // The warnings location keeps only its type and code.
        return PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putString(PREF_WARNINGS_LOC_TYPE, location.getType())
                .putString(PREF_WARNINGS_LOC_CODE, location.getCode()).commit();
    }
}
