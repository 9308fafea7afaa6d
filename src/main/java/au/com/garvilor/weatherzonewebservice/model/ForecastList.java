package au.com.garvilor.weatherzonewebservice.model;

import java.util.List;

/** A block of forecasts of one kind (daily, rainfall or part-day) of a location. */
public class ForecastList<T> {
    /**
     * Null when the block is absent. LocalWeather.getForecasts() turns that into an empty list.
     */
    private List<T> forecasts;

    public List<T> getForecasts() {
        return forecasts;
    }
}
