/*
 * Bundles query parameters, locations, an int prefix, a completion callback and an Android
 * Context, so that one request covering several locations can be passed around as a single object.
 */
package au.com.garvilor.weatherzonewebservice;

import android.content.Context;
import android.util.Pair;

import au.com.garvilor.weatherzonewebservice.model.Location;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds the parameters for a weather request covering multiple locations.
 */
public class WeatherTaskParam {

    /**
     * The list passed to the constructor is stored as given, so later changes by the caller show
     * through getRequestParameters.
     */
    private ArrayList<Pair<String,String>> mQueryParameters;
    private List<Location> locations;
    private GarvilorDataSource.MultipleLocalWeatherCallback callback;
    private int prefix;
    /**
     * Holds the Context reference for as long as this object is alive.
     */
    private Context context;

    public WeatherTaskParam(
            ArrayList<Pair<String,String>> mQueryParameters,
            List<Location> locations,
            int prefix,
            GarvilorDataSource.MultipleLocalWeatherCallback callback,
            Context context) {
        this.mQueryParameters = mQueryParameters;
        this.locations = locations;
        this.callback = callback;
        this.prefix = prefix;
        this.context = context;
    }

    /**
     * Named differently from its field but returns that same list reference.
     */
    public ArrayList<Pair<String, String>> getRequestParameters() {
        return mQueryParameters;
    }

    public List<Location> getLocations() {
        return locations;
    }

    public GarvilorDataSource.MultipleLocalWeatherCallback getCallback() {
        return callback;
    }

    public int getPrefix() {
        return prefix;
    }

    public Context getContext() {
        return context;
    }

}
