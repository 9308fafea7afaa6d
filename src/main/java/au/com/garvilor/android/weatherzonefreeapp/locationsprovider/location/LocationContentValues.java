/*
 * Collects the column values of one saved-locations row and sends them to the provider.
 * putLocation fills the columns the lists show plus a Gson copy of the whole location, and
 * putPriority sets its place in the order. insert goes to the table URI, where a row with the same
 * type and code is updated instead of added, and update applies the values to the rows a
 * LocationSelection picks.
 */
package au.com.garvilor.android.weatherzonefreeapp.locationsprovider.location;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.net.Uri;

import com.google.gson.Gson;

import au.com.garvilor.weatherzonewebservice.model.Location;

/**
 * Values of one saved-locations row.
 */
public class LocationContentValues {
    private final ContentValues mValues = new ContentValues();

    public LocationContentValues putLocation(Location location) {
        mValues.put(LocationColumns.TYPE, location.getType());
        mValues.put(LocationColumns.CODE, location.getCode());
        mValues.put(LocationColumns.NAME, location.getName());
        mValues.put(LocationColumns.STATE, location.getState());
        // LocationCursor.getLocation reads this text back with Gson into the same class.
        mValues.put(LocationColumns.JSON, new Gson().toJson(location, Location.class));
        return this;
    }

    public LocationContentValues putPriority(int priority) {
        mValues.put(LocationColumns.PRIORITY, priority);
        return this;
    }

    public Uri insert(ContentResolver resolver) {
        return resolver.insert(LocationColumns.CONTENT_URI, mValues);
    }

    public int update(ContentResolver resolver, LocationSelection where) {
        return resolver.update(where.uri(), mValues, where.sel(), where.args());
    }
}
