/*
 * Carries one set of current weather observations for a location, with plain getters and setters
 * for each field. Numeric readings start at -999, so a reading that is never set reads back as
 * -999 rather than 0. The getTemperature(int), getRainfallSince9am(int) and getWindString(int)
 * overloads pass raw readings through NumberFormatter with a requested number of decimals for
 * display.
 */
package au.com.garvilor.android.weatherzonefreeapp.jsonmodel;

import au.com.garvilor.android.weatherzonefreeapp.util.NumberFormatter;

import java.util.Date;
import java.util.TimeZone;

/**
 * Conditions class in the Garvilor Free App.
 */
public class Conditions {
    private Location related_location;
    private long timestamp;
    private String tz;
    private Date utc_time;
    private Date local_time;
    /**
     * Kept apart from tz; nothing in this class derives one from the other.
     */
    private TimeZone time_zone;
    private double temperature;
    private double feels_like;
    private double dew_point;
    private int relative_humidity;
    private int wind_direction;
    /**
     * Text form of the wind direction, used at the start of the string getWindString builds.
     */
    private String wind_direction_compass;
    private int wind_speed;
    private int wind_gust;
    private double rainfall_since_9am;
    private double rainfall_last_hour;
    private double pressure;
    private Trend trend;

    /**
     * The -999 marker is the same value the formatted getters return when NumberFormatter gives
     * null, so callers can test a single value for missing data.
     */
    public Conditions() {
        temperature = -999d;
        feels_like = -999d;
        dew_point = -999d;
        relative_humidity = -999;
        wind_direction = -999;
        wind_speed = -999;
        wind_gust = -999;
        rainfall_since_9am = -999d;
        rainfall_last_hour = -999d;
        pressure = -999d;
    }

    public Location getRelated_location() {
        return related_location;
    }

    public void setRelated_location(Location related_location) {
        this.related_location = related_location;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public String getTz() {
        return tz;
    }

    public void setTz(String tz) {
        this.tz = tz;
    }

    public Date getUtc_time() {
        return utc_time;
    }

    public void setUtc_time(Date utc_time) {
        this.utc_time = utc_time;
    }

    public Date getLocal_time() {
        return local_time;
    }

    public void setLocal_time(Date local_time) {
        this.local_time = local_time;
    }

    public TimeZone getTime_zone() {
        return time_zone;
    }

    public void setTime_zone(TimeZone time_zone) {
        this.time_zone = time_zone;
    }

    public double getTemperature() {
        return temperature;
    }

    public void setTemperature(double temperature) {
        this.temperature = temperature;
    }

    public double getFeels_like() {
        return feels_like;
    }

    public void setFeels_like(double feels_like) {
        this.feels_like = feels_like;
    }

    public double getDew_point() {
        return dew_point;
    }

    public void setDew_point(double dew_point) {
        this.dew_point = dew_point;
    }

    public int getRelative_humidity() {
        return relative_humidity;
    }

    public void setRelative_humidity(int relative_humidity) {
        this.relative_humidity = relative_humidity;
    }

    public int getWind_direction() {
        return wind_direction;
    }

    public void setWind_direction(int wind_direction) {
        this.wind_direction = wind_direction;
    }

    public String getWind_direction_compass() {
        return wind_direction_compass;
    }

    public void setWind_direction_compass(String wind_direction_compass) {
        this.wind_direction_compass = wind_direction_compass;
    }

    public int getWind_speed() {
        return wind_speed;
    }

    public void setWind_speed(int wind_speed) {
        this.wind_speed = wind_speed;
    }

    public int getWind_gust() {
        return wind_gust;
    }

    public void setWind_gust(int wind_gust) {
        this.wind_gust = wind_gust;
    }

    public double getRainfall_since_9am() {
        return rainfall_since_9am;
    }

    public void setRainfall_since_9am(double rainfall_since_9am) {
        this.rainfall_since_9am = rainfall_since_9am;
    }

    public double getRainfall_last_hour() {
        return rainfall_last_hour;
    }

    public void setRainfall_last_hour(double rainfall_last_hour) {
        this.rainfall_last_hour = rainfall_last_hour;
    }

    public double getPressure() {
        return pressure;
    }

    public void setPressure(double pressure) {
        this.pressure = pressure;
    }

    public Trend getTrend() {
        return trend;
    }

    public void setTrend(Trend trend) {
        this.trend = trend;
    }


    /**
     * Null when no related location is set.
     */
    public String getLocationName() {
        return (related_location != null) ? related_location.getName() : null;
    }

    /**
     * Overload of getTemperature(); the int sets the decimals passed to NumberFormatter.format.
     */
    public double getTemperature(int decimals) {

        Double temp = NumberFormatter.format(temperature, 1, decimals);

        // A null from the formatter comes back as -999, the same value as a temperature that was
        // never set.
        return (temp != null) ? temp : -999;
    }

    public double getRainfallSince9am(int decimals) {

        // Uses formatValue with 6 where temperature uses format with 1, the same split
        // AlmanacValues makes between rain and temperature.
        Double rain = NumberFormatter.formatValue(rainfall_since_9am, 6, decimals);

        return (rain != null) ? rain : -999;
    }

    public String getWindString(int decimals) {

        // The result is the compass text, one space, then the speed formatted by
        // NumberFormatter.formatValue; wind_speed is boxed to Integer for that call.
        return wind_direction_compass + " " + NumberFormatter.formatValue(Integer.valueOf(wind_speed), 3, decimals, true);
    }

}
