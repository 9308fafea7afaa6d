/*
 * Wraps a location's day-by-day Forecast array with its type and detail level, and reads
 * convenience values from it: the first entry's icon, a list copy, a forecast by index, the count,
 * and sunrise and sunset from index 0.
 */
package au.com.garvilor.android.weatherzonefreeapp.jsonmodel;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;

public class LocalForecasts {

    private Location related_location;
    private String   type;
    private String   detail_level;
    private Forecast [] forecasts;

    public LocalForecasts() {

    }

    public Location getRelated_location() {
        return related_location;
    }

    public void setRelated_location(Location related_location) {
        this.related_location = related_location;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getDetail_level() {
        return detail_level;
    }

    public void setDetail_level(String detail_level) {
        this.detail_level = detail_level;
    }

    public Forecast[] getForecasts() {
        return forecasts;
    }

    public void setForecasts(Forecast[] forecasts) {
        this.forecasts = forecasts;
    }

    /**
     * An absent or empty array gives an empty string, not null.
     */
    public String getLatestIconFilename() {
        return (forecasts != null) && (forecasts.length > 0) ? forecasts[0].getIcon_filename() : "";
    }

    //The latest icon filename without its .gif/.png extension
    public String getLatestIconString() {
        // String.replace matches literally, so sunny.png becomes sunny.
        return getLatestIconFilename().replace(".gif", "").replace(".png", "");
    }

    public String getLocationName() {
        return related_location != null ? related_location.getName() : null;
    }

    /**
     * Returns null for a null or empty array, not an empty list; otherwise a copy that can be
     * edited without changing the array.
     */
    public ArrayList<Forecast> getForecastList() {
        ArrayList<Forecast> forecastList = null;
        if ((forecasts != null) && (forecasts.length > 0)) {
            try {
                forecastList = new ArrayList<Forecast>(Arrays.asList(forecasts));
            } catch (ClassCastException e) {
                //Ignore this
            }
        }
        return forecastList;
    }

    /**
     * day is a zero-based index; an index at or past the count gives null.
     */
    public Forecast getForecast(int day) {
        return (forecasts != null) && (forecasts.length > day) ? forecasts[day] : null;
    }

    public int getCount() {
        return forecasts != null ? forecasts.length : 0;
    }

    /**
     * Both sun times come from the first forecast only, and are null when there is none.
     */
    public Date getSunrise() {
        Forecast today = getForecast(0);
        return today != null ? today.getSunrise() : null;
    }

    public Date getSunset() {
        Forecast today = getForecast(0);
        return today != null ? today.getSunset() : null;
    }
}
