package au.com.garvilor.android.weatherzonefreeapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceFragment;
import android.widget.TextView;

import au.com.garvilor.android.weatherzonefreeapp.prefs.UnitPreferences;
import au.com.garvilor.android.weatherzonefreeapp.prefs.UserPreferences;
import au.com.garvilor.android.weatherzonefreeapp.utils.Units;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/** The settings page, the units screen and the support information page. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void supportInformationShowsAndCopiesTheDeviceId() {
        String deviceId = UserPreferences.getDeviceId(app);
        SupportInformation activity = Robolectric.buildActivity(SupportInformation.class).setup().get();
        String text = ((TextView) activity.findViewById(R.id.text_supportInformation)).getText().toString();
        assertTrue(text.startsWith("Device ID:\n" + deviceId));

        activity.findViewById(R.id.btn_copyToClipboard).performClick();
        ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(text, clipboard.getPrimaryClip().getItemAt(0).getText().toString());
    }

    @Test
    public void backFromTheUnitsScreenGoesHome() {
        UnitsSettingsActivity units = Robolectric.buildActivity(UnitsSettingsActivity.class).setup().get();
        units.onBackPressed();
        Intent home = shadowOf(units).getNextStartedActivity();
        assertEquals(LocalWeatherActivity.class.getName(), home.getComponent().getClassName());
        assertTrue(units.isFinishing());
    }

    @Test
    public void unitsScreenShowsTheStoredUnits() {
        UnitPreferences.setTemperatureUnits(app, R.string.pref_value_units_temp_farenheit);
        UnitPreferences.setRainUnits(app, R.string.pref_value_units_rain_inches);
        UnitsSettingsActivity units = Robolectric.buildActivity(UnitsSettingsActivity.class).setup().get();
        PreferenceFragment fragment = (PreferenceFragment) units.getFragmentManager().findFragmentById(android.R.id.content);
        assertEquals(app.getString(R.string.units_fahrenheit),
                fragment.findPreference(app.getString(R.string.pref_key_units_temp)).getSummary().toString());
        assertEquals(app.getString(R.string.units_inches),
                fragment.findPreference(app.getString(R.string.pref_key_units_rain)).getSummary().toString());
        assertEquals(app.getString(R.string.units_kmh),
                fragment.findPreference(app.getString(R.string.pref_key_units_wind)).getSummary().toString());
    }
}
