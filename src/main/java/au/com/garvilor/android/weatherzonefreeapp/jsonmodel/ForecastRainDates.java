/*
 * Groups the rain outlook days for one location as parsed from JSON; it adds no logic beyond
 * accessors, and either field is null when never set.
 */
package au.com.garvilor.android.weatherzonefreeapp.jsonmodel;

public class ForecastRainDates {

    private ForecastRainDate[] forecasts;
    private Location related_location;

    public Location getRelated_location() {
        return related_location;
    }

    public void setRelated_location(Location related_location) {
        this.related_location = related_location;
    }

    public ForecastRainDate[] getForecasts() {
        return forecasts;
    }

    public void setForecasts(ForecastRainDate[] forecasts) {
        this.forecasts = forecasts;
    }

}
