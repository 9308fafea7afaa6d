package au.com.garvilor.android.weatherzonefreeapp.locationsprovider.location;

import android.net.Uri;
import android.provider.BaseColumns;

import au.com.garvilor.android.weatherzonefreeapp.locationsprovider.LocationsContentProvider;

/**
 * Columns of the saved-locations table. A lower priority is shown first; the whole location is
 * kept as JSON next to the columns the lists show.
 */
public class LocationColumns implements BaseColumns {
    public static final String TABLE_NAME = "location";
    public static final Uri CONTENT_URI = Uri.parse(LocationsContentProvider.CONTENT_URI_BASE + "/" + TABLE_NAME);
    /**
     * The same table, read by the notification-location picker.
     */
    public static final Uri CONTENT_URI_NOTIFICATIONS = Uri.parse(LocationsContentProvider.CONTENT_URI_BASE + "/" + TABLE_NAME + "_notifications");

    public static final String _ID = BaseColumns._ID;
    public static final String TYPE = "type";
    public static final String CODE = "code";
    public static final String NAME = "name";
    public static final String STATE = "state";
    public static final String PRIORITY = "priority";
    public static final String JSON = "json";

    /**
     * Qualified with the table name; ascending, so the lowest priority comes first.
     */
    public static final String DEFAULT_ORDER = TABLE_NAME + "." + PRIORITY;

    /**
     * The projection LocationSelection.query asks for, so every LocationCursor getter finds its
     * column.
     */
    public static final String[] ALL_COLUMNS = new String[]{_ID, TYPE, CODE, NAME, STATE, PRIORITY, JSON};
}
