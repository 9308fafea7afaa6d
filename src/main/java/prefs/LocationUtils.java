package prefs;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

import au.com.garvilor.weatherzonewebservice.model.Location;

public class LocationUtils {

    /**
     * The location of a stored "latitude,longitude,name" choice (the name may hold further
     * commas), or null when the fields are missing or not numbers.
     */
    public static Location fromStringArray(String[] latLonName) {
        // With fewer than three fields there is no name, so no location is built.
        if (latLonName == null || latLonName.length < 3) {
            return null;
        }
        JsonObject json = new JsonObject();
        try {
            json.addProperty("latitude", Double.parseDouble(latLonName[0].trim()));
            json.addProperty("longitude", Double.parseDouble(latLonName[1].trim()));
        } catch (NumberFormatException e) {
            return null;
        }
        // Fields after the third are the rest of a name that held commas. For example,
        // ["-33.9","151.2","Sydney"," NSW"] gives "Sydney, NSW", since only the first part is
        // trimmed.
        StringBuilder name = new StringBuilder(latLonName[2].trim());
        for (int i = 3; i < latLonName.length; i++) {
            name.append(',').append(latLonName[i]);
        }
        json.addProperty("name", name.toString());
        return new Gson().fromJson(json, Location.class);
    }
}
