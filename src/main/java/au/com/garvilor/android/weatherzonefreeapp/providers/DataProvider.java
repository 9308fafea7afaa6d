package au.com.garvilor.android.weatherzonefreeapp.providers;

import android.content.Context;
import android.database.Cursor;

import au.com.garvilor.android.weatherzonefreeapp.model.GarvilorLocation;

/**
 * Lookups of the older services in the locations database (LocationsProvider).
 */
public class DataProvider {
    private static DataProvider sInstance;

    public static synchronized DataProvider getInstance() {
        if (sInstance == null) {
            sInstance = new DataProvider();
        }
        return sInstance;
    }

    /** The location with this name and postcode. */
    public GarvilorLocation getLocation(Context context, String name, String postcode) throws LocationNotFoundException {
        Cursor c = context.getContentResolver().query(LocationsProvider.contentUri, null, null, new String[]{name}, null);
        if (c != null) {
            try {
                while (c.moveToNext()) {
                    if (name.equalsIgnoreCase(c.getString(c.getColumnIndex("name")))
                            && postcode.equals(c.getString(c.getColumnIndex("postcode")))) {
                        GarvilorLocation location = new GarvilorLocation();
                        location.setType(c.getString(c.getColumnIndex("type")));
                        location.setCode(c.getString(c.getColumnIndex("code")));
                        location.setName(c.getString(c.getColumnIndex("name")));
                        location.setPostcode(c.getString(c.getColumnIndex("postcode")));
                        location.setState(c.getString(c.getColumnIndex("state")));
                        location.setCountryCode(c.getString(c.getColumnIndex("country_code")));
                        location.setCountryName(c.getString(c.getColumnIndex("country_name")));
                        location.setLatitude(c.getFloat(c.getColumnIndex("lat")));
                        location.setLongitude(c.getFloat(c.getColumnIndex("lon")));
                        location.setElevation(c.getInt(c.getColumnIndex("elevation")));
                        return location;
                    }
                }
            } finally {
                c.close();
            }
        }
        throw new LocationNotFoundException("No location " + name + " " + postcode);
    }
}
