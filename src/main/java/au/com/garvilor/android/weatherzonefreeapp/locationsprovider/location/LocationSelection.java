/*
 * Builds, by chained calls, a where clause of "?" placeholders with its arguments kept in step,
 * plus a sort order and a target URI, and then runs a query or delete through a ContentResolver.
 * Clauses are joined with AND; with none, sel() and args() return null so the whole table is
 * matched.
 */
package au.com.garvilor.android.weatherzonefreeapp.locationsprovider.location;

import android.content.ContentResolver;
import android.net.Uri;

import java.util.ArrayList;
import java.util.List;

/**
 * Builds a where clause, its arguments and a sort order for the saved-locations table.
 */
public class LocationSelection {
    private final StringBuilder mSelection = new StringBuilder();
    private final List<String> mArgs = new ArrayList<>();
    private String mOrder;
    /**
     * setBase can point at the notifications alias, which the provider treats like the table URI.
     */
    private Uri mBase = LocationColumns.CONTENT_URI;

    public void setBase(Uri base) {
        mBase = base;
    }

    /**
     * Each clause adds exactly one argument, so the Nth "?" gets the Nth value; String.valueOf
     * turns a null value into the text "null", not SQL NULL.
     */
    private LocationSelection add(String clause, Object value) {
        if (mSelection.length() > 0) mSelection.append(" AND ");
        mSelection.append(clause);
        mArgs.add(String.valueOf(value));
        return this;
    }

    public LocationSelection id(long id) {
        return add(LocationColumns._ID + "=?", id);
    }

    /**
     * Adds two clauses, giving "type=? AND code=?" with the arguments [type, code].
     */
    public LocationSelection typeAndCode(String type, String code) {
        add(LocationColumns.TYPE + "=?", type);
        return add(LocationColumns.CODE + "=?", code);
    }

    public LocationSelection priorityGtEq(int value) {
        return add(LocationColumns.PRIORITY + ">=?", value);
    }

    /**
     * Gives the same order as the provider's default.
     */
    public LocationSelection orderByPriority() {
        mOrder = LocationColumns.PRIORITY;
        return this;
    }

    public Uri uri() {
        return mBase;
    }

    public String sel() {
        return mSelection.length() == 0 ? null : mSelection.toString();
    }

    public String[] args() {
        return mArgs.isEmpty() ? null : mArgs.toArray(new String[0]);
    }

    public String order() {
        return mOrder;
    }

    /**
     * A null order lets the provider fall back to its default priority order.
     */
    public LocationCursor query(ContentResolver resolver) {
        return new LocationCursor(resolver.query(uri(), LocationColumns.ALL_COLUMNS, sel(), args(), order()));
    }

    public int delete(ContentResolver resolver) {
        return resolver.delete(uri(), sel(), args());
    }
}
