/*
 * Checks the unit settings: the defaults, values written by the setters read back both as the
 * stored string and as Units enums, and the older library parser reading the same key and value.
 */
package au.com.garvilor.android.weatherzonefreeapp.prefs;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.preference.PreferenceManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import au.com.garvilor.android.weatherzonefreeapp.R;
import au.com.garvilor.android.weatherzonefreeapp.utils.Units;

@RunWith(RobolectricTestRunner.class)
public class UnitPreferencesTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void defaultsAreCelsiusKmhAndMillimetres() {
        // The defaults apply when nothing is stored: Celsius, km/h and millimetres, with the
        // temperature string equal to the Celsius value resource.
        assertEquals(Units.TemperatureUnits.CELCIUS, UnitPreferences.temperatureUnits(context));
        assertEquals(Units.WindUnits.KMH, UnitPreferences.windUnits(context));
        assertEquals(Units.RainUnits.MM, UnitPreferences.rainUnits(context));
        assertEquals(context.getString(R.string.pref_value_units_temp_celcius), UnitPreferences.getTempUnits(context));
    }

    @Test
    public void settingsPageChoiceIsWhatWidgetsAndOlderScreensRead() {
        // The setters take a string resource id and store the resource's value string.
        UnitPreferences.setTemperatureUnits(context, R.string.pref_value_units_temp_farenheit);
        UnitPreferences.setWindUnits(context, R.string.pref_value_units_wind_knots);
        UnitPreferences.setRainUnits(context, R.string.pref_value_units_rain_inches);

        // the settings page compares the getters with its value arrays
        assertEquals(context.getString(R.string.pref_value_units_temp_farenheit), UnitPreferences.getTempUnits(context));
        assertEquals(Units.TemperatureUnits.FAHRENHEIT, UnitPreferences.temperatureUnits(context));
        assertEquals(Units.WindUnits.KNOTS, UnitPreferences.windUnits(context));
        assertEquals(Units.RainUnits.INCHES, UnitPreferences.rainUnits(context));
        // the older notification service reads the same key and value
        String older = PreferenceManager.getDefaultSharedPreferences(context).getString("UnitsTemperature", "c");
        // Reading "UnitsTemperature" with a fallback of "c" returns the stored Fahrenheit value,
        // which the older parser maps to 2.
        assertEquals(2, au.com.garvilor.android.weatherzonelib.util.Units.getTempUnit(older));
    }

    /**
     * Values written straight into the default preferences under the units screen's keys are read
     * back by the getters. The rollover comes back as the raw string "18".
     */
    @Test
    public void unitsScreenChoiceIsReadBack() {
        // the units screen's list preferences write the value string under their key
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putString(context.getString(R.string.pref_key_units_wind), context.getString(R.string.pref_value_units_wind_mph))
                .putString(context.getString(R.string.pref_key_day_rollover), "18")
                .commit();

        assertEquals(Units.WindUnits.MPH, UnitPreferences.windUnits(context));
        assertEquals("18", UnitPreferences.getRollover(context));
    }
}
