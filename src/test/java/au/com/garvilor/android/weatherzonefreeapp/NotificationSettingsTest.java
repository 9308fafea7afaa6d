/*
 * One Robolectric test of NotificationSettingsActivity. Turning on the current-weather switch
 * writes true to the default SharedPreferences. Tapping the location row starts
 * LocationListActivity with a selection action. A result carrying a location then updates the
 * summary and stores the location as latitude, longitude and name joined by commas. The warning
 * location stays unselected, so the pick applies only to the current-weather notification.
 */
package au.com.garvilor.android.weatherzonefreeapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.widget.CompoundButton;
import android.widget.TextView;

import au.com.garvilor.weatherzonewebservice.model.Location;

import org.junit.Test;
import prefs.LocationUtils;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The notification choices: switches and the locations picked from the location list. */
@RunWith(RobolectricTestRunner.class)
public class NotificationSettingsTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void switchesAndThePickedLocationAreStored() {
        NotificationSettingsActivity activity = Robolectric.buildActivity(NotificationSettingsActivity.class).setup().get();
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
        TextView summary = activity.findViewById(R.id.current_weather_location_summary);
        // Before any pick, the summary shows the not-selected text.
        assertEquals(app.getString(R.string.location_not_selected), summary.getText().toString());

        ((CompoundButton) activity.findViewById(R.id.current_weather_notification)).performClick();
        // The default false means this passes only if the click wrote true.
        assertTrue(prefs.getBoolean(app.getString(R.string.pref_key_current_weather_notification), false));

        activity.findViewById(R.id.current_weather_location).performClick();
        Intent pick = shadowOf(activity).getNextStartedActivity();
        assertEquals(LocationListActivity.class.getName(), pick.getComponent().getClassName());
        assertEquals("au.com.garvilor.android.v5.SELECT_CURRENT_WEATHER_NOTIFICATION_LOCATION", pick.getAction());

        // The array is latitude, longitude, name, the same order as the stored string checked
        // below.
        Location hobart = LocationUtils.fromStringArray(new String[] {"-42.88", "147.33", "Hobart"});
        // receiveResult hands the result to the activity against the intent it started, as if the
        // location list had returned it.
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK,
                new Intent().putExtra("au.com.garvilor.weatherzonewebservice.location", hobart));

        assertEquals("Hobart", summary.getText().toString());
        assertEquals("-42.88,147.33,Hobart",
                prefs.getString(app.getString(R.string.pref_key_current_weather_select_location), null));
        // Only the current-weather location was picked, so the warning location is still
        // unselected.
        assertEquals(app.getString(R.string.location_not_selected),
                ((TextView) activity.findViewById(R.id.warning_location_summary)).getText().toString());
    }
}
