package au.com.garvilor.android.weatherzonefreeapp.utils;

/**
 * The units the user chose for the newer screens and widgets. Weather data comes in Celsius;
 * temperatures are shown in whole degrees.
 */
public class Units {
    public static final String BLANK = "--";

    public enum TemperatureUnits { CELCIUS, FAHRENHEIT }

    public enum RainUnits { MM, INCHES }

    public enum WindUnits { KMH, MPH, KNOTS }

    public static String formatDoubleTemperatureFromCelcius(Double celcius, TemperatureUnits units) {
        if (celcius == null) {
            return BLANK;
        }
        double value = units == TemperatureUnits.FAHRENHEIT ? celcius * 9 / 5 + 32 : celcius;
        return String.valueOf(Math.round(value));
    }

    public static String formatIntegerTemperatureFromCelcius(Integer celcius, TemperatureUnits units) {
        return formatDoubleTemperatureFromCelcius(celcius == null ? null : celcius.doubleValue(), units);
    }
}
