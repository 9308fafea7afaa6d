/*
 * Checks that a location chosen through LocationPreferences is read back by the older Preferences
 * and LocationPrefs readers, and that a follow-me choice needs the device position instead of
 * stored coordinates.
 */
package au.com.garvilor.android.weatherzonefreeapp.prefs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.google.gson.Gson;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import au.com.garvilor.android.weatherzonelib.util.Preferences;
import au.com.garvilor.weatherzonewebservice.model.Location;

@RunWith(RobolectricTestRunner.class)
public class LocationPreferencesTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void chosenLocationIsSharedWithTheOlderScreens() {
        // Gson parses leniently, so the single quotes and unquoted names are accepted.
        Location sydney = new Gson().fromJson(
                "{type:'APLOC',code:'624',name:'Sydney',latitude:-33.86,longitude:151.2}", Location.class);
        LocationPreferences.setCurrentlySelectedLocation(context, sydney);

        assertEquals("624", Preferences.getLocCode(context));
        assertEquals(-33.86, LocationPreferences.getCurrentlySelectedLatLong(context).getLatitude(), 1e-9);
        assertEquals("Sydney", LocationPrefs.getSavedLocation(context).getName());
        assertFalse(LocationPreferences.isCurrentLocationRequired(context));
    }

    @Test
    public void followMeNeedsTheDevicePosition() {
        // Nothing has been chosen yet, so the getter returns null.
        assertNull(LocationPreferences.getCurrentlySelectedLocation(context));
        LocationPreferences.setCurrentlySelectedLocation(context,
                new Gson().fromJson("{followMe:true}", Location.class));

        assertTrue(LocationPreferences.isCurrentLocationRequired(context));
        // A follow-me choice has no coordinates of its own, so the lat/long getter returns null.
        assertNull(LocationPreferences.getCurrentlySelectedLatLong(context));
    }
}
