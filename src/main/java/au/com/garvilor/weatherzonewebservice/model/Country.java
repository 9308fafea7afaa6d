package au.com.garvilor.weatherzonewebservice.model;

import java.util.List;

/** A country of a web-service response with the locations asked for in it. */
public class Country {
    private String code;
    private String name;
    /**
     * Null when the response lists no locations for this country.
     */
    private List<LocalWeather> locations;

    public String getCode() {
        return code;
    }

    public String getName() {
        return name;
    }

    public List<LocalWeather> getLocations() {
        return locations;
    }
}
