/*
 * Holds a location's district forecasts and finds the one dated exactly on a given Date.
 */
package au.com.garvilor.android.weatherzonefreeapp.jsonmodel;

import java.util.Date;

public class DistrictForecasts {

    private Location related_location;
    private DistrictForecast[] forecasts;

    public DistrictForecasts() {

    }

    public Location getRelated_location() {
        return related_location;
    }

    public void setRelated_location(Location related_location) {
        this.related_location = related_location;
    }

    public DistrictForecast[] getForecasts() {
        return forecasts;
    }

    public void setForecasts(DistrictForecast[] forecasts) {
        this.forecasts = forecasts;
    }

    /**
     * Date.equals needs the same millisecond, so the argument must carry the same time of day as
     * the stored dates; entries with no date are skipped, the first match wins, and no match gives
     * null.
     */
    public DistrictForecast getForecastForDate(Date date) {
        if (forecasts != null) {
            for (DistrictForecast forecast : forecasts) {
                Date forecastDate = forecast.getDate();
                if ((forecastDate != null) && forecastDate.equals(date)) {
                    return forecast;
                }
            }
        }
        return null;
    }
}
