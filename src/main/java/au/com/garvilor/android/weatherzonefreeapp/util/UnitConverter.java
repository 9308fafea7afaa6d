package au.com.garvilor.android.weatherzonefreeapp.util;

/**
 * Temperature conversion between the unit codes of
 * {@link au.com.garvilor.android.weatherzonelib.util.Units} (1 = °C, 2 = °F), rounded to whole
 * degrees.
 */
public class UnitConverter {

    public static int convertTemperature(int value, int fromUnit, int toUnit) {
        return (int) Math.round(NumberFormatter.convert(value, fromUnit, toUnit));
    }
}
