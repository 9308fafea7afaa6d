package au.com.garvilor.android.weatherzonefreeapp.util;

import java.math.BigDecimal;
import java.math.RoundingMode;

import au.com.garvilor.android.weatherzonelib.util.Units;

/**
 * Converts and formats values of the older weather models. A value comes in the unit given by
 * the first unit code and goes out in the unit of the second code (codes of
 * {@link Units}: 1 °C, 2 °F, 3 km/h, 4 mph, 5 knots, 6 mm, 7 inches, 8 m/s). Temperatures,
 * wind speeds and rainfall are given to one decimal place, or whole numbers for wind.
 */
public class NumberFormatter {

    /** km/h per unit of each wind code. */
    private static double kmhPer(int unit) {
        switch (unit) {
            case Units.UNITS_MPH: return 1.609344;
            case Units.UNITS_KTS: return 1.852;
            case Units.UNITS_MS: return 3.6;
            default: return 1;
        }
    }

    private static boolean isWind(int unit) {
        return unit == Units.UNITS_KMH || unit == Units.UNITS_MPH || unit == Units.UNITS_KTS || unit == Units.UNITS_MS;
    }

    static double convert(double value, int fromUnit, int toUnit) {
        if (fromUnit == toUnit) {
            return value;
        }
        if (fromUnit == Units.UNITS_CELCIUS && toUnit == Units.UNITS_FARENHEIT) {
            return value * 9 / 5 + 32;
        }
        if (fromUnit == Units.UNITS_FARENHEIT && toUnit == Units.UNITS_CELCIUS) {
            return (value - 32) * 5 / 9;
        }
        if (fromUnit == Units.UNITS_MM && toUnit == Units.UNITS_INCHES) {
            return value / 25.4;
        }
        if (fromUnit == Units.UNITS_INCHES && toUnit == Units.UNITS_MM) {
            return value * 25.4;
        }
        if (isWind(fromUnit) && isWind(toUnit)) {
            return value * kmhPer(fromUnit) / kmhPer(toUnit);
        }
        return value;
    }

    private static int decimalsFor(int unit) {
        return isWind(unit) ? 0 : 1;
    }

    public static double roundValue(double value, int fromUnit, int toUnit) {
        return BigDecimal.valueOf(convert(value, fromUnit, toUnit))
                .setScale(decimalsFor(toUnit), RoundingMode.HALF_UP).doubleValue();
    }

    public static Double format(Double value, int fromUnit, int toUnit) {
        return value == null ? null : roundValue(value, fromUnit, toUnit);
    }

    public static String format(Double value, int fromUnit, int toUnit, boolean suffix) {
        return formatValue(value, fromUnit, toUnit, suffix);
    }

    public static String format(int value, int fromUnit, int toUnit, boolean suffix) {
        return formatValue(value, fromUnit, toUnit, suffix);
    }

    public static Double formatValue(Double value, int fromUnit, int toUnit) {
        return format(value, fromUnit, toUnit);
    }

    public static String formatValue(Number value, int fromUnit, int toUnit, boolean suffix) {
        if (value == null) {
            return Units.BLANK;
        }
        double rounded = roundValue(value.doubleValue(), fromUnit, toUnit);
        String text = decimalsFor(toUnit) == 0 ? String.valueOf(Math.round(rounded)) : String.valueOf(rounded);
        return suffix ? text + unitSymbol(toUnit) : text;
    }

    /** Whole degrees in the target unit, e.g. 21.6 °C to °F with suffix gives "71°F". */
    public static String formatTemperature(double value, int fromUnit, int toUnit, boolean suffix) {
        String text = String.valueOf(Math.round(convert(value, fromUnit, toUnit)));
        return suffix ? text + unitSymbol(toUnit) : text;
    }

    public static Integer convertTemperature(Integer value, int fromUnit, int toUnit) {
        return value == null ? null : UnitConverter.convertTemperature(value, fromUnit, toUnit);
    }

    /** The temperature unit code of a stored preference value ("c" or "f"). */
    public static int unitFromPreference(String preference) {
        return Units.getTempUnit(preference);
    }

    public static String unitSymbol(int unit) {
        switch (unit) {
            case Units.UNITS_CELCIUS:
            case Units.UNITS_FARENHEIT:
                return Units.getTempSuffix(unit);
            case Units.UNITS_MM:
            case Units.UNITS_INCHES:
                return Units.getPrecipSuffix(unit);
            default:
                return Units.getWindSuffix(unit);
        }
    }
}
