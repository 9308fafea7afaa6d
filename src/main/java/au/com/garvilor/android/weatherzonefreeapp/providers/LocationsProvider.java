/*
 * Serves read-only location queries over content URIs. A static UriMatcher maps each path to a
 * match code, and query dispatches on that code to a private method. Each of those methods fixes
 * its own column projection and asks LocationsDatabaseHelper for the cursor. Favourites are built
 * differently: each location saved in LocationStore is looked up separately and the results are
 * joined. getType reports dir, item or search-suggestion MIME types for the same codes, while
 * delete, insert and update each throw UnsupportedOperationException.
 */
package au.com.garvilor.android.weatherzonefreeapp.providers;

import android.app.SearchManager;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.MergeCursor;
import android.net.Uri;

import au.com.garvilor.android.weatherzonefreeapp.model.SavedLocation;
import au.com.garvilor.android.weatherzonelib.services.LocationsDatabaseHelper;
import au.com.garvilor.android.weatherzonelib.util.LogManager;

import java.util.List;

public class LocationsProvider extends ContentProvider {

    /**
     * Created in onCreate and used by every query method; it is null until then.
     */
    private LocationsDatabaseHelper dbHelper;
    /**
     * Not final, but contentUri and sURIMatcher both read it once during class initialisation, so
     * reassigning it later changes neither of them.
     */
    public static String authority = "au.com.garvilor.android.weatherzonefreeapp.providers.LocationsProvider";
    /**
     * Base URI whose path, "locations", matches SEARCH_LOCATIONS.
     */
    public static final Uri contentUri = Uri.parse("content://" + LocationsProvider.authority + "/locations");

    // Match codes for the content providers URIs
    private static final int SEARCH_LOCATIONS = 0;
    /**
     * The values only need to be distinct, since query and getType both switch on them.
     */
    private static final int GET_LOCATION = 1;
    private static final int GET_LOCATION_FOR_CODE = 2;
    private static final int GET_LOCATION_FROM_COORDS = 3;
    private static final int SEARCH_SUGGEST = 4;
    private static final int REFRESH_SHORTCUT = 5;
    private static final int GET_FAVOURITES = 6;

    private static final UriMatcher sURIMatcher = buildUriMatcher();

    /**
     * Builds up a UriMatcher for location, search suggestion and shortcut refresh queries.
     */
    private static UriMatcher buildUriMatcher() {
        // NO_MATCH is returned for any URI that fits none of the patterns below, and both query
        // and getType turn that into IllegalArgumentException.
        UriMatcher matcher =  new UriMatcher(UriMatcher.NO_MATCH);
        // to get a location from coordinates
        matcher.addURI(authority, "locations/coords", GET_LOCATION_FROM_COORDS);
        // to get location matches based on search query
        matcher.addURI(authority, "locations", SEARCH_LOCATIONS);
        // to get a single location by id
        matcher.addURI(authority, "locations" + "/#", GET_LOCATION);
        // to get a location for a type and code
        matcher.addURI(authority, "locations" + "/*/#", GET_LOCATION_FOR_CODE);
        // to get suggestions for a query passed from the SearchManager
        matcher.addURI(authority, SearchManager.SUGGEST_URI_PATH_QUERY, SEARCH_SUGGEST);
        // Registered with and without a trailing segment; in both cases the query text comes from
        // selectionArgs[0], not from the path.
        matcher.addURI(authority, SearchManager.SUGGEST_URI_PATH_QUERY + "/*", SEARCH_SUGGEST);
        // to refresh a shortcut
        matcher.addURI(authority, SearchManager.SUGGEST_URI_PATH_SHORTCUT, REFRESH_SHORTCUT);
        // The optional trailing segment is the shortcut id, which getShortcutLocation reads as the
        // last path segment.
        matcher.addURI(authority, SearchManager.SUGGEST_URI_PATH_SHORTCUT + "/*", REFRESH_SHORTCUT);
        // the saved locations, in their priority order
        matcher.addURI(authority, "favourites", GET_FAVOURITES);
        return matcher;
    }

    @Override
    public boolean onCreate() {
        LogManager.d(3,  "GarvilorLocationsProvider", "new LocationsDatabaseHelper");
        // Creating the helper is the only setup; returning true reports the provider as loaded.
        dbHelper = new LocationsDatabaseHelper(getContext());
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        Cursor c;
        LogManager.d(3,  "GarvilorLocationsProvider", "URI is: " + uri.getEncodedPath());
        // projection, selection and sortOrder are ignored in every branch, because each private
        // method fixes its own columns and ordering is left to the helper.
        switch (sURIMatcher.match(uri)) {
        case SEARCH_LOCATIONS:
            LogManager.d(3, "GarvilorLocationsProvider", "SEARCH_LOCATIONS: " + uri);
            // Only the first element is used as the search text; a non-null but empty array throws
            // ArrayIndexOutOfBoundsException instead of this exception.
            if (selectionArgs == null) {
                throw new IllegalArgumentException("selectionArgs must be provided for the Uri: " + uri);
            }
            c = searchLocations(selectionArgs[0]);
            break;
        case GET_LOCATION:
            LogManager.d(3, "GarvilorLocationsProvider", "GET_LOCATION: " + uri);
            c = getLocation(uri);
            break;
        case GET_LOCATION_FROM_COORDS:
            LogManager.d(3, "GarvilorLocationsProvider", "GET_LOCATION_FROM_COORDS: " + uri);
            if (selectionArgs == null) {
                throw new IllegalArgumentException("selectionArgs must be provided for the Uri: " + uri);
            }
            // selectionArgs[0] is the latitude and [1] the longitude, both passed on as strings;
            // an array with fewer than two elements throws ArrayIndexOutOfBoundsException.
            c = getLocationFromCoords(selectionArgs[0], selectionArgs[1]);
            break;
        case GET_LOCATION_FOR_CODE:
            LogManager.d(3, "GarvilorLocationsProvider", "GET_LOCATION_FOR_CODE: " + uri);
            c = getLocationForCode(uri);
            break;
        case SEARCH_SUGGEST:
            LogManager.d(3, "GarvilorLocationsProvider", "SEARCH_SUGGEST: " + uri);
            if (selectionArgs == null) {
                throw new IllegalArgumentException("selectionArgs must be provided for the Uri: " + uri);
            }
            c = searchSuggestions(selectionArgs[0]);
            break;
        case REFRESH_SHORTCUT:
            LogManager.d(3, "GarvilorLocationsProvider", "REFRESH_SHORTCUT: " + uri);
            c = getShortcutLocation(uri);
            break;
        // Unlike the other cases, this one logs nothing and can return null.
        case GET_FAVOURITES:
            c = getFavourites();
            break;
        default:
            // match is called a second time only so that its result, NO_MATCH (-1) here, appears
            // in the log.
            LogManager.d(3, "GarvilorLocationsProvider", "sURIMatcher.match(" + uri.getEncodedAuthority() + "/" + uri.getEncodedPath() + ") = " + sURIMatcher.match(uri));
            throw new IllegalArgumentException("Unknown Uri: " + uri);
        }
        return c;
    }

    private Cursor searchSuggestions(String query) {
        // Lowercased with the default locale before matching, so "Sydney" reaches the helper as
        // "sydney".
        query = query.toLowerCase();
        // The SearchManager columns give each suggestion its two text lines and its intent data
        // id, alongside the location fields.
        String[] columns = new String[] {
            "_id",
            "type",
            "code",
            "name",
            "postcode",
            "state",
            "country_code",
            "country_name",
            "lat",
            "lon",
            "elevation",
            SearchManager.SUGGEST_COLUMN_TEXT_1,
            SearchManager.SUGGEST_COLUMN_TEXT_2,
            SearchManager.SUGGEST_COLUMN_INTENT_DATA_ID,
        };
        return dbHelper.getLocationMatches(query, columns);
    }

    private Cursor searchLocations(String query) {
        query = query.toLowerCase();
        // Uses the same helper match as searchSuggestions, but with district in place of the
        // suggestion columns, for callers that read the location fields directly.
        String[] columns = new String[] {
            "_id",
            "type",
            "code",
            "name",
            "postcode",
            "state",
            "country_code",
            "country_name",
            "lat",
            "lon",
            "elevation",
            "district",
        };
        return dbHelper.getLocationMatches(query, columns);
    }

    private Cursor getLocation(Uri uri) {
        // For .../locations/42 the id is "42". The projection leaves out _id, so the returned rows
        // have no _id column.
        String id = uri.getLastPathSegment();
        String[] columns = new String[] {
            "type",
            "code",
            "name",
            "postcode",
            "state",
            "country_code",
            "country_name",
            "lat",
            "lon",
            "elevation",
            "district",
        };
        return dbHelper.getLocation(id, columns);
    }

    private Cursor getLocationFromCoords(String latitude, String longitude) {
        String[] columns = new String[] {
            "_id",
            "type",
            "code",
            "name",
            "postcode",
            "state",
            "country_code",
            "country_name",
            "lat",
            "lon",
            "elevation",
            "district",
        };
        return dbHelper.getLocationFromCoords(latitude, longitude, columns);
    }

    /**
     * The saved locations (LocationStore), in their priority order; null when there are none.
     */
    private Cursor getFavourites() {
        // Each saved location is looked up by its type and code. MergeCursor then concatenates the
        // per-location cursors, so with three saved locations the result walks three cursors in
        // the list's order.
        List<SavedLocation> saved = LocationStore.getInstance().getSavedLocations(getContext());
        String[] columns = new String[] {
            "_id", "type", "code", "name", "postcode", "state",
            "country_code", "country_name", "lat", "lon", "elevation", "district",
        };
        Cursor[] rows = new Cursor[saved.size()];
        for (int i = 0; i < rows.length; i++) {
            rows[i] = dbHelper.getLocationForCode(saved.get(i).getType(), saved.get(i).getCode(), columns);
        }
        // A MergeCursor is built only when there is at least one cursor to join.
        return rows.length == 0 ? null : new MergeCursor(rows);
    }

    private Cursor getLocationForCode(Uri uri) {
        List<String> segments = uri.getPathSegments();
        // The type and code are the last two path segments, so .../locations/x/7 gives type "x"
        // and code "7".
        String type = segments.get(segments.size() - 2);
        String code = segments.get(segments.size() - 1);
        String[] columns = new String[] {
            "type",
            "code",
            "name",
            "postcode",
            "state",
            "country_code",
            "country_name",
            "lat",
            "lon",
            "elevation",
            "district",
        };
        return dbHelper.getLocationForCode(type, code, columns);
    }

    private Cursor getShortcutLocation(Uri uri) {
        String id = uri.getLastPathSegment();
        // The shortcut id and intent data id columns let a refreshed search shortcut keep its
        // identity and intent data.
        String[] columns = new String[] {
            "_id",
            "type",
            "code",
            "name",
            "postcode",
            "state",
            "country_code",
            "country_name",
            "lat",
            "lon",
            "elevation",
            SearchManager.SUGGEST_COLUMN_SHORTCUT_ID,
            SearchManager.SUGGEST_COLUMN_INTENT_DATA_ID
        };
        return dbHelper.getLocation(id, columns);
    }

    @Override
    public String getType(Uri uri) {
        // dir types mark results that can hold several rows (search, favourites, coordinate
        // lookup), and item types mark single lookups by id or code. Suggestion URIs report
        // SearchManager's own MIME type.
        switch (sURIMatcher.match(uri)) {
        case SEARCH_LOCATIONS:
        case GET_FAVOURITES:
            return "vnd.android.cursor.dir/vnd.garvilor.locations";
        case GET_LOCATION:
            return "vnd.android.cursor.item/vnd.garvilor.locations";
        case GET_LOCATION_FOR_CODE:
            return "vnd.android.cursor.item/vnd.garvilor.locations";
        case GET_LOCATION_FROM_COORDS:
            return "vnd.android.cursor.dir/vnd.garvilor.locations";
        case SEARCH_SUGGEST:
            return SearchManager.SUGGEST_MIME_TYPE;
        case REFRESH_SHORTCUT:
            return "vnd.android.cursor.item/vnd.android.search.suggest";
        default:
            throw new IllegalArgumentException("Unknown URL " + uri);
        }
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        // The provider is read-only: delete, insert and update reject every URI.
        throw new UnsupportedOperationException();
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        throw new UnsupportedOperationException();
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException();
    }
}
