package au.com.garvilor.android.weatherzonefreeapp.jsonmodel;

/** A country of an older-API response (its locations are in WeatherCountry). */
public class Country {
    /**
     * Neither field has an accessor here; both come from the response.
     */
    private String code;
    private String name;
}
