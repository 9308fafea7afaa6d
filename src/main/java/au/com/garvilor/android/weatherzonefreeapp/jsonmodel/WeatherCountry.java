/*
 * Country entry that carries its locations as WeatherDetails; Weather's single-location accessors
 * read index 0 of this array.
 */
package au.com.garvilor.android.weatherzonefreeapp.jsonmodel;

public class WeatherCountry extends Country {

    private WeatherDetails[] locations;

    public WeatherDetails[] getLocations() {
        return locations;
    }

    public void setLocations(WeatherDetails[] locations) {
        this.locations = locations;
    }
}
