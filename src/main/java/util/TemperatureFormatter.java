package util;

/**
 * Temperatures of the newer widgets: the data comes in Celsius and is shown in whole degrees of
 * the chosen unit (Celsius when none is given).
 */
public class TemperatureFormatter {
    public static final String BLANK = "--";

    public enum TemperatureUnit { CELSIUS, FAHRENHEIT }

    public static String formatTemperature(Double celsius, TemperatureUnit unit) {
        if (celsius == null) {
            return BLANK;
        }
        // A null unit counts as Celsius. For example, 21.5 °C becomes 70.7 °F and is shown as 71.
        double value = unit == TemperatureUnit.FAHRENHEIT ? celsius * 9 / 5 + 32 : celsius;
        // Math.round rounds halves up, so -0.5 gives 0 and 0.5 gives 1.
        return String.valueOf(Math.round(value));
    }

    public static String formatOptionalTemperature(Double celsius, TemperatureUnit unit) {
        return formatTemperature(celsius, unit);
    }
}
