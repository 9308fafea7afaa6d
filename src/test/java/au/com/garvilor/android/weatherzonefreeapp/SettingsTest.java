/*
 * Robolectric tests that drive the settings screens through real activities and check the results
 * both in stored preferences and on screen. Each test builds its activities fresh from the shared
 * application context, so values written through UnitPreferences or UserPreferences before a build
 * are what the screen loads. Settings pages are opened through openSettings, which also drains the
 * main looper so posted work such as fragment transactions has run before the test clicks
 * anything. Clicks on radio buttons, panels and dialog items stand in for the user, and started
 * activities are read back from the activity's shadow rather than launched.
 */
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
    /**
     * Robolectric's application for the test; every preference read and write in this class goes
     * through it, so state set in one step is seen by activities built later in the same test.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    private SettingsActivity openSettings() {
        SettingsActivity activity = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        // setup() takes the activity to resumed, but work posted to the main looper during it is
        // still queued; idling here runs it so the views and fragments the tests look up exist.
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    @Test
    public void supportInformationShowsAndCopiesTheDeviceId() {
        // The ID is read before the activity is built, and the text must begin with the "Device
        // ID:" label, a newline and that ID; anything after it is not checked.
        String deviceId = UserPreferences.getDeviceId(app);
        SupportInformation activity = Robolectric.buildActivity(SupportInformation.class).setup().get();
        String text = ((TextView) activity.findViewById(R.id.text_supportInformation)).getText().toString();
        assertTrue(text.startsWith("Device ID:\n" + deviceId));

        // The copy button must put the whole support text, not only the ID, on the clipboard as
        // the first item of the primary clip.
        activity.findViewById(R.id.btn_copyToClipboard).performClick();
        ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(text, clipboard.getPrimaryClip().getItemAt(0).getText().toString());
    }

    @Test
    public void backFromTheUnitsScreenGoesHome() {
        UnitsSettingsActivity units = Robolectric.buildActivity(UnitsSettingsActivity.class).setup().get();
        // Back on the units screen must start LocalWeatherActivity and finish itself; the started
        // intent is taken from the shadow, so no home activity really opens.
        units.onBackPressed();
        Intent home = shadowOf(units).getNextStartedActivity();
        assertEquals(LocalWeatherActivity.class.getName(), home.getComponent().getClassName());
        assertTrue(units.isFinishing());
    }

    @Test
    public void unitsScreenShowsTheStoredUnits() {
        // Units are stored by their string resource IDs before the screen is built, so the
        // summaries come from storage; wind is left unset and must read km/h.
        UnitPreferences.setTemperatureUnits(app, R.string.pref_value_units_temp_farenheit);
        UnitPreferences.setRainUnits(app, R.string.pref_value_units_rain_inches);
        UnitsSettingsActivity units = Robolectric.buildActivity(UnitsSettingsActivity.class).setup().get();
        // The units screen hosts its preference fragment in android.R.id.content, which is where
        // it is looked up.
        PreferenceFragment fragment = (PreferenceFragment) units.getFragmentManager().findFragmentById(android.R.id.content);
        assertEquals(app.getString(R.string.units_fahrenheit),
                fragment.findPreference(app.getString(R.string.pref_key_units_temp)).getSummary().toString());
        assertEquals(app.getString(R.string.units_inches),
                fragment.findPreference(app.getString(R.string.pref_key_units_rain)).getSummary().toString());
        assertEquals(app.getString(R.string.units_kmh),
                fragment.findPreference(app.getString(R.string.pref_key_units_wind)).getSummary().toString());
    }

    @Test
    public void unitChangeOnTheSettingsPageShowsOnTheUnitsScreenAndInTemperatures() {
        SettingsActivity settings = openSettings();
        // Clicking the radio buttons must write the preferences at once, with no save step, as the
        // following UnitPreferences reads show.
        settings.findViewById(R.id.button_temperature_fahrenheit).performClick();
        settings.findViewById(R.id.button_wind_knots).performClick();

        assertEquals(Units.TemperatureUnits.FAHRENHEIT, UnitPreferences.temperatureUnits(app));
        // Worked example of the stored unit in use: 20 °C × 9/5 + 32 = 68 °F, formatted without
        // decimals.
        assertEquals("68", Units.formatDoubleTemperatureFromCelcius(20.0, UnitPreferences.temperatureUnits(app)));
        assertEquals(Units.WindUnits.KNOTS, UnitPreferences.windUnits(app));

        // A units screen built after the change must load the same stored values, so both screens
        // read one preference store.
        UnitsSettingsActivity units = Robolectric.buildActivity(UnitsSettingsActivity.class).setup().get();
        PreferenceFragment fragment = (PreferenceFragment) units.getFragmentManager().findFragmentById(android.R.id.content);
        assertEquals(app.getString(R.string.units_fahrenheit),
                fragment.findPreference(app.getString(R.string.pref_key_units_temp)).getSummary().toString());
        assertEquals(app.getString(R.string.units_knots),
                fragment.findPreference(app.getString(R.string.pref_key_units_wind)).getSummary().toString());
    }

    @Test
    public void restoringTheSavedUnitsDoesNotMarkThemChanged() {
        // With Fahrenheit stored and the settings marked as sent, opening the page must check the
        // Fahrenheit button from storage while the SettingsSent flag in ACCOUNT_STORE stays true,
        // so restoring a saved choice is not handled like a new one.
        UnitPreferences.setTemperatureUnits(app, R.string.pref_value_units_temp_farenheit);
        UserPreferences.settingsSent(app, true);
        SettingsActivity settings = openSettings();
        assertTrue(((android.widget.RadioButton) settings.findViewById(R.id.button_temperature_fahrenheit)).isChecked());
        assertTrue(app.getSharedPreferences(utils.AppPreferences.ACCOUNT_STORE, Context.MODE_PRIVATE).getBoolean("SettingsSent", false));
    }

    @Test
    public void dayRolloverIsChosenFromTheDialog() {
        SettingsActivity settings = openSettings();
        settings.findViewById(R.id.general_settings_rollover).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Item 2 of the single-choice list is picked before OK; the stored value and the shown
        // label are then checked against index 2 of two parallel arrays, values for storage and
        // entries for display.
        shadowOf(dialog).clickOnItem(2);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Idling lets any work posted by the OK handler run before the stored value and the label
        // text are read.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(app.getResources().getStringArray(R.array.pref_day_rollover_values)[2], UnitPreferences.getRollover(app));
        assertEquals(app.getResources().getStringArray(R.array.pref_day_rollover_entries)[2],
                ((TextView) settings.findViewById(R.id.general_settings_rollover_time)).getText().toString());
    }

    @Test
    public void settingsLinksOpenTheirPages() {
        SettingsActivity settings = openSettings();
        // Each panel click must start its activity; getNextStartedActivity takes one intent off
        // the queue per call, so the checks must follow the clicks in the same order.
        settings.findViewById(R.id.licence_panel).performClick();
        assertEquals(OpenSourceLicensesActivity.class.getName(), shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
        settings.findViewById(R.id.privacy_policy_panel).performClick();
        assertEquals(PrivacyPolicyActivity.class.getName(), shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
        settings.findViewById(R.id.support_info_panel).performClick();
        assertEquals(SupportInformation.class.getName(), shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
        // Unlike the other panels, general settings opens in place; after idling, its close button
        // must be found inside child_fragment_container.
        settings.findViewById(R.id.general_settings_panel).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(settings.findViewById(R.id.child_fragment_container).findViewById(R.id.btn_close) != null);
    
}
}
