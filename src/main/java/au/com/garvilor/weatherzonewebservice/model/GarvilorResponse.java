/*
 * Flattens the country-grouped response into plain lists; the location accessors all build on
 * getAllLocalWeather, which never returns null.
 */
package au.com.garvilor.weatherzonewebservice.model;

import java.util.ArrayList;
import java.util.List;

/** Root of every web-service response: countries holding locations with their weather, news and alerts. */
public class GarvilorResponse {
    private List<Country> countries;
    private List<NewsItem> news;
    private List<ProximityAlert> proximityAlerts;

    public List<Country> getCountries() {
        return countries;
    }

    /**
     * Concatenates locations in country order, skipping countries without a list; e.g. countries A
     * [x, y], B null and C [z] give [x, y, z].
     */
    public List<LocalWeather> getAllLocalWeather() {
        List<LocalWeather> all = new ArrayList<>();
        if (countries != null) {
            for (Country country : countries) {
                if (country.getLocations() != null) all.addAll(country.getLocations());
            }
        }
        return all;
    }

    public LocalWeather getLocalWeather() {
        List<LocalWeather> all = getAllLocalWeather();
        return all.isEmpty() ? null : all.get(0);
    }

    public List<Location> getAllLocations() {
        // A new list typed as Location; the elements are still LocalWeather objects.
        return new ArrayList<Location>(getAllLocalWeather());
    }

    public List<NewsItem> getNewsItems() {
        // An absent news list yields a fresh empty list each time, so adding to it changes nothing
        // stored here.
        return news == null ? new ArrayList<NewsItem>() : news;
    }

    public List<ProximityAlert> getProximityAlerts() {
        return proximityAlerts;
    }
}
