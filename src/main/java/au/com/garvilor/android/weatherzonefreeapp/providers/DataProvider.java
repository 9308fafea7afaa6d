package au.com.garvilor.android.weatherzonefreeapp.providers;

import android.content.Context;
import android.database.Cursor;

import au.com.garvilor.android.weatherzonefreeapp.LocationsSearchActivity;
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
        // The name is passed as the only selection argument. More than one row may come back, so
        // the loop below keeps the row whose name matches ignoring case and whose postcode matches
        // exactly. Name and postcode must not be null.
        Cursor c = context.getContentResolver().query(LocationsProvider.contentUri, null, null, new String[]{name}, null);
        if (c != null) {
            try {
                // The locations database hands its cursor over already on the first row.
                c.moveToPosition(-1);
                while (c.moveToNext()) {
                    if (name.equalsIgnoreCase(c.getString(c.getColumnIndex("name")))
                            && postcode.equals(c.getString(c.getColumnIndex("postcode")))) {
                        return LocationsSearchActivity.cursorToLocation(c);
                    }
                }
            } finally {
                // Runs on every path, including the return from inside the loop.
                c.close();
            }
        }
        // Reached with no matching row or with no cursor at all.
        throw new LocationNotFoundException("No location " + name + " " + postcode);
    }
}
