/*
 * Wraps a cursor from the saved-locations provider and reads the current row's columns by name.
 * Each getter looks its column up with getColumnIndexOrThrow, so a projection without that column
 * throws IllegalArgumentException instead of reading a wrong index. getLocation rebuilds the whole
 * location from the JSON column.
 */
package au.com.garvilor.android.weatherzonefreeapp.locationsprovider.location;

import android.database.Cursor;
import android.database.CursorWrapper;

import com.google.gson.Gson;

import au.com.garvilor.weatherzonewebservice.model.Location;

/**
 * A saved-locations row with typed getters.
 */
public class LocationCursor extends CursorWrapper {
    public LocationCursor(Cursor cursor) {
        super(cursor);
    }

    public long getId() {
        return getLong(getColumnIndexOrThrow(LocationColumns._ID));
    }

    public String getType() {
        return getString(getColumnIndexOrThrow(LocationColumns.TYPE));
    }

    public String getCode() {
        return getString(getColumnIndexOrThrow(LocationColumns.CODE));
    }

    public String getName() {
        return getString(getColumnIndexOrThrow(LocationColumns.NAME));
    }

    public String getState() {
        return getString(getColumnIndexOrThrow(LocationColumns.STATE));
    }

    public int getPriority() {
        return getInt(getColumnIndexOrThrow(LocationColumns.PRIORITY));
    }

    public Location getLocation() {
        // A null JSON value gives null from Gson rather than an empty Location.
        return new Gson().fromJson(getString(getColumnIndexOrThrow(LocationColumns.JSON)), Location.class);
    }
}
