/*
 * Holds a weather response: API version, metadata, countries, moon and news. getWeatherDetails
 * picks the first location of the first country and returns null when either array is null or
 * empty. getWarnings, getAlpineForecasts, getFirstScript and getImages all go through it and pass
 * that null on. getForecastSet is the one accessor that covers every location of the first country
 * rather than just the first.
 */
package au.com.garvilor.android.weatherzonefreeapp.jsonmodel;

import java.util.HashMap;

public class Weather {

    private String api_version;
    private Metadata metadata;
    private WeatherCountry[] countries;
    private Moon moon;

    private News news;

    public String getApi_version() {
        return api_version;
    }

    public void setApi_version(String api_version) {
        this.api_version = api_version;
    }

    public Metadata getMetadata() {
        return metadata;
    }

    public void setMetadata(Metadata metadata) {
        this.metadata = metadata;
    }

    public WeatherCountry[] getCountries() {
        return countries;
    }

    public void setCountries(WeatherCountry[] countries) {
        this.countries = countries;
    }

    /**
     * Only index 0 of each array is used, so any other countries or locations are ignored here.
     */
    public WeatherDetails getWeatherDetails() {
        WeatherDetails weatherDetails = null;

        if (countries != null && countries.length > 0) {
            WeatherDetails[] weatherDetailsArray = countries[0].getLocations();
            if (weatherDetailsArray != null && weatherDetailsArray.length > 0) {
                weatherDetails = weatherDetailsArray[0];
            }
        }
        return weatherDetails;
    }

    /**
     * Maps each location's code to its local forecast at index 0. Example: locations with codes A
     * and B give {A: first forecast of A, B: first forecast of B}. If two locations share a code,
     * the later one overwrites the earlier entry, because HashMap.put replaces the value.
     */
    public HashMap<String, Forecast> getForecastSet() {

        HashMap<String, Forecast> forecastHashMap = new HashMap<String, Forecast>();
        Forecast forecast;

        if (countries.length > 0) {

            WeatherDetails[] locations = countries[0].getLocations();

            if (locations.length > 0) {

                for (WeatherDetails location : locations) {

                    forecast = location.getForecast(0);

                    forecastHashMap.put(location.getCode(), forecast);
                }

            }
        } else {
            // With no countries the result is null, but a first country with an empty locations
            // array yields an empty map, so callers must handle both.
            forecastHashMap = null;
        }

        return forecastHashMap;
    }

    public Warnings getWarnings() {
        WeatherDetails weatherDetails = getWeatherDetails();

        if (weatherDetails != null) {
            return weatherDetails.getWarnings();
        }

        return null;
    }

    public SnowForecast[] getAlpineForecasts() {
        WeatherDetails weatherDetails = getWeatherDetails();
        return weatherDetails == null ? null : weatherDetails.getAlpineForecasts();
    }

    /**
     * Returns the same element as WeatherDetails.getRainDatesScript, which also takes index 0 of
     * the scripts.
     */
    public Script getFirstScript() {
        WeatherDetails weatherDetails = getWeatherDetails();
        if (weatherDetails != null) {
            Script[] scripts = weatherDetails.getScripts();

            if (scripts != null && scripts.length > 0) {
                return scripts[0];
            }
        }
        return null;
    }

    public Images[] getImages() {
        WeatherDetails weatherDetails = getWeatherDetails();
        if (weatherDetails != null) {
            return weatherDetails.getImages();
        }
        return null;

    }

    public Moon getMoon() {
        return moon;
    }

    public void setMoon(Moon moon) {
        this.moon = moon;
    }

    public News getNews() {
        return news;
    }

    public void setNews(News news) {
        this.news = news;
    }
}
