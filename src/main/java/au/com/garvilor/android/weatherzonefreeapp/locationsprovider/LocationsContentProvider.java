/*
 * Keeps the saved locations in a SQLite table and serves them through the content-provider calls.
 * A UriMatcher sorts the table URI, its "_notifications" alias and an id URI into two kinds;
 * where() turns an id URI into an _ID clause and rejects unknown URIs before any query, delete or
 * update runs. insert acts as an upsert keyed on type and code: a match is updated with its
 * priority kept, and a new row gets one more than the current highest priority unless a priority
 * is given. Each write notifies the base URI, and query registers its cursor on that same URI, so
 * a change reaches cursors opened through any of the URIs.
 */
package au.com.garvilor.android.weatherzonefreeapp.locationsprovider;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

import au.com.garvilor.android.weatherzonefreeapp.locationsprovider.location.LocationColumns;

/**
 * The saved locations of the location list, ordered by priority. Saving a location that is
 * already saved (same type and code) updates that row instead of adding another.
 */
public class LocationsContentProvider extends ContentProvider {
    public static final String AUTHORITY = "au.com.garvilor.android.weatherzonefreeapp.locationsprovider";
    public static final String CONTENT_URI_BASE = "content://" + AUTHORITY;
    private static final Uri BASE_URI = Uri.parse(CONTENT_URI_BASE);

    private static final int URI_TYPE_LOCATION = 0;
    private static final int URI_TYPE_LOCATION_ID = 1;
    private static final UriMatcher URI_MATCHER = new UriMatcher(UriMatcher.NO_MATCH);

    static {
        URI_MATCHER.addURI(AUTHORITY, LocationColumns.TABLE_NAME, URI_TYPE_LOCATION);
        URI_MATCHER.addURI(AUTHORITY, LocationColumns.TABLE_NAME + "/#", URI_TYPE_LOCATION_ID);
        // The alias maps to the same kind as the plain table URI, so it reads and writes the same
        // rows.
        URI_MATCHER.addURI(AUTHORITY, LocationColumns.TABLE_NAME + "_notifications", URI_TYPE_LOCATION);
    }

    private SQLiteOpenHelper mHelper;

    @Override
    public boolean onCreate() {
        // Version 1 with an empty onUpgrade: raising the version would run onUpgrade and leave the
        // schema as it is.
        mHelper = new SQLiteOpenHelper(getContext(), "saved_locations.db", null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                db.execSQL("CREATE TABLE " + LocationColumns.TABLE_NAME + " ("
                        + LocationColumns._ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                        + LocationColumns.TYPE + " TEXT, "
                        + LocationColumns.CODE + " TEXT, "
                        + LocationColumns.NAME + " TEXT, "
                        + LocationColumns.STATE + " TEXT, "
                        + LocationColumns.PRIORITY + " INTEGER NOT NULL DEFAULT 0, "
                        + LocationColumns.JSON + " TEXT)");
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
        return true;
    }

    @Override
    public String getType(Uri uri) {
        int match = URI_MATCHER.match(uri);
        if (match == UriMatcher.NO_MATCH) return null;
        return (match == URI_TYPE_LOCATION ? "vnd.android.cursor.dir/" : "vnd.android.cursor.item/") + AUTHORITY + "." + LocationColumns.TABLE_NAME;
    }

    /**
     * For an id URI such as .../location/5 the clause becomes "_id=5", or "_id=5 AND (selection)"
     * when the caller passes one; the parentheses stop an OR in the caller's text from escaping
     * the id test. Other matched URIs pass the selection through unchanged.
     */
    private String where(Uri uri, String selection) {
        if (URI_MATCHER.match(uri) == URI_TYPE_LOCATION_ID) {
            String byId = LocationColumns._ID + "=" + ContentUris.parseId(uri);
            return selection == null ? byId : byId + " AND (" + selection + ")";
        }
        if (URI_MATCHER.match(uri) == UriMatcher.NO_MATCH) {
            throw new IllegalArgumentException("Unknown Uri: " + uri);
        }
        return selection;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        // With no sort order given, rows come back by DEFAULT_ORDER, lowest priority first.
        Cursor cursor = mHelper.getReadableDatabase().query(LocationColumns.TABLE_NAME, projection,
                where(uri, selection), selectionArgs, null, null,
                sortOrder == null ? LocationColumns.DEFAULT_ORDER : sortOrder);
        // Registered on the base URI, which notifyChange always uses, rather than on the URI that
        // was queried.
        cursor.setNotificationUri(getContext().getContentResolver(), BASE_URI);
        return cursor;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        where(uri, null);
        SQLiteDatabase db = mHelper.getWritableDatabase();
        String[] typeAndCode = {values.getAsString(LocationColumns.TYPE), values.getAsString(LocationColumns.CODE)};
        long id = -1;
        // Without both type and code no lookup is made, and the values are always inserted as a
        // new row.
        if (typeAndCode[0] != null && typeAndCode[1] != null) {
            Cursor existing = db.query(LocationColumns.TABLE_NAME, new String[]{LocationColumns._ID},
                    LocationColumns.TYPE + "=? AND " + LocationColumns.CODE + "=?", typeAndCode, null, null, null);
            // If several rows share the type and code, only the first one found is updated.
            if (existing.moveToFirst()) id = existing.getLong(0);
            existing.close();
        }
        if (id >= 0) {
            // Dropping the priority keeps the existing row in its place in the list; this also
            // changes the caller's ContentValues object.
            values.remove(LocationColumns.PRIORITY);
            db.update(LocationColumns.TABLE_NAME, values, LocationColumns._ID + "=?", new String[]{String.valueOf(id)});
        } else {
            if (!values.containsKey(LocationColumns.PRIORITY)) {
                // IFNULL gives -1 on an empty table, so the first location gets priority 0; with
                // priorities 0, 1 and 4 saved the next one gets 5.
                long max = DatabaseUtils.longForQuery(db, "SELECT IFNULL(MAX(" + LocationColumns.PRIORITY + "), -1) FROM "
                        + LocationColumns.TABLE_NAME, null);
                values.put(LocationColumns.PRIORITY, max + 1);
            }
            // db.insert returns -1 when the row can't be written, and that id then appears in the
            // returned URI.
            id = db.insert(LocationColumns.TABLE_NAME, null, values);
        }
        notifyChange();
        // When an existing row was matched, this URI carries that row's id.
        return ContentUris.withAppendedId(LocationColumns.CONTENT_URI, id);
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        // Observers are notified even when no row was deleted.
        int count = mHelper.getWritableDatabase().delete(LocationColumns.TABLE_NAME, where(uri, selection), selectionArgs);
        notifyChange();
        return count;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        // As with delete, the caller's selection is combined with the id from the URI, and
        // observers are notified even when the count is 0.
        int count = mHelper.getWritableDatabase().update(LocationColumns.TABLE_NAME, values, where(uri, selection), selectionArgs);
        notifyChange();
        return count;
    }

    private void notifyChange() {
        Context context = getContext();
        context.getContentResolver().notifyChange(BASE_URI, null);
    }
}
