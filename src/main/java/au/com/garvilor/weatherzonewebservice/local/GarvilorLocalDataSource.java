/*
 * Caches web-service results in local SQLite tables so they can be returned later without a
 * network call. Each save method serializes its model to JSON with Gson. Inside one transaction it
 * deletes any row with the same key columns and inserts a single new row stamped with the current
 * time. Each read method queries the same key columns, takes the newest row by fetch time, and
 * turns the JSON back into models. It then either returns a result object or reports to a callback
 * whether data was found. Rows for a location that lacks a type and code are stored under a shared
 * fallback key.
 */
package au.com.garvilor.weatherzonewebservice.local;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.util.Log;

import au.com.garvilor.weatherzonewebservice.Injection;
import au.com.garvilor.weatherzonewebservice.Preconditions;
import au.com.garvilor.weatherzonewebservice.GarvilorDataSource;
import au.com.garvilor.weatherzonewebservice.WebServiceParameters;
import au.com.garvilor.weatherzonewebservice.model.LocalWeather;
import au.com.garvilor.weatherzonewebservice.model.Location;
import au.com.garvilor.weatherzonewebservice.model.NewsItem;
import au.com.garvilor.weatherzonewebservice.model.ProximityAlert;
import au.com.garvilor.weatherzonewebservice.model.animator.AnimatorOptions;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.joda.time.DateTime;
import org.joda.time.LocalDate;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

public class GarvilorLocalDataSource implements GarvilorDataSource {

    private static final String TAG = "WZLocalDataSource";

    /**
     * Single shared instance, created lazily by getInstance and never replaced afterwards.
     */
    private static GarvilorLocalDataSource sInstance;
    private GarvilorDbHelper mDbHelper;
    /**
     * Used for both directions: save methods turn models into the json_data column and read
     * methods parse that column back, so both sides must keep the same Gson configuration for
     * cached rows to stay readable.
     */
    private Gson mGson;
    /**
     * Turns a LocalDate into the text stored in month_to_date_month. Saves and reads must use this
     * same formatter, or a stored row will not match the read key.
     */
    private DateTimeFormatter mMonthToDateFormatter;

    /**
     * Used as both loc_type and loc_code whenever a Location has no type and code, so every such
     * location shares one cache key per table.
     */
    private static final String MY_LOCATION = "my_location";

    // Prevent direct instantiation.
    private GarvilorLocalDataSource(Context context) {
        // Fails at construction time instead of later, when the helper would first need the
        // context.
        Preconditions.checkNotNull(context);
        mDbHelper = new GarvilorDbHelper(context);
        mGson = Injection.provideGson();
        mMonthToDateFormatter = DateTimeFormat.forPattern("YYYY-MM-dd");
    }

    /**
     * Locking on the class makes concurrent first calls build only one instance. The context
     * passed on the first call is the one the helper keeps, and contexts from later calls are
     * ignored.
     */
    public static GarvilorLocalDataSource getInstance(Context context) {
        synchronized (GarvilorLocalDataSource.class) {
            if (sInstance == null) {
                sInstance = new GarvilorLocalDataSource(context);
            }
            return sInstance;
        }
    }

    /**
     * Each read method calls this first and calls finishUsingDatabase when done, so connection
     * handling stays in these helpers.
     */
    private SQLiteDatabase startUsingReadableDatabase() {
        return mDbHelper.getReadableDatabase();
    }

    private SQLiteDatabase startUsingWritableDatabase() {
        return mDbHelper.getWritableDatabase();
    }

    /**
     * Called after each use of the database. The connection is kept open, so nothing is done here.
     */
    private void finishUsingDatabase(SQLiteDatabase theDb) {
    }

    /**
     * Replaces the cached weather for one location and request type. A null weather returns at
     * once and leaves any existing row untouched. Unlike the other save methods, any exception
     * inside the transaction is swallowed, so the caller never sees a failed write.
     */
    @Override
    public void saveLocalWeather(final LocalWeather localweather, final int requestType, final Location location) {
        if (localweather == null) return;
        SQLiteDatabase theDb = startUsingWritableDatabase();
        // Taken once before the transaction, so the stored fetch_time is the moment of the save,
        // not of the later insert.
        DateTime fetchTime = new DateTime();
        // The type and code fallbacks are chosen by the same test, so a location is keyed either
        // by both of its own values or by MY_LOCATION for both.
        String locType = location.hasTypeAndCode() ? location.getType() : MY_LOCATION;
        String locCode = location.hasTypeAndCode() ? location.getCode() : MY_LOCATION;
        theDb.beginTransaction();
        try {
            // Deleting first keeps at most one row per (loc_type, loc_code, request_type) after a
            // successful save. If the insert later fails, the transaction rolls back and the old
            // row survives.
            theDb.delete("localweather", "loc_type=? AND loc_code=? AND request_type=?", new String[]{locType, locCode, String.valueOf(requestType)});

            // Create a new map of values, where column names are the keys
            ContentValues values = new ContentValues();
            values.put("fetch_time", fetchTime.getMillis());
            values.put("loc_type", locType);
            values.put("loc_code", locCode);
            values.put("request_type", requestType);
            // The whole LocalWeather goes into one text column, so schema changes to the model
            // need no table migration, but old rows must still parse with the current model.
            values.put("json_data", mGson.toJson(localweather));

            // Insert the new row
            theDb.insert(
                    "localweather",
                    null,
                    values);
            // Only reached when both the delete and the insert ran without throwing. Without it,
            // endTransaction rolls both back.
            theDb.setTransactionSuccessful();
        } catch (Exception e) {
            // Caching is best effort; a failed write is ignored
        } finally {
            try {
                // Guarded so that endTransaction runs only while a transaction is open. Any
                // exception from it is also swallowed by the catch below.
                if (theDb.inTransaction()) {
                    theDb.endTransaction();
                }
                finishUsingDatabase(theDb);
            } catch (Exception e) {
                // Ignored, as above
            }
        }
    }

    /**
     * Synchronous despite the callback: it reads through getLocalWeatherSync on the calling thread
     * and calls exactly one of the two callback methods before returning.
     */
    @Override
    public void getLocalWeather(final LocalWeatherCallback callback, int requestType, final Location location, String userName) {
        LocalWeatherResult localWeatherResult = getLocalWeatherSync(requestType, location, userName);
        // A result with a null LocalWeather, from a null location, no row or unparseable JSON, is
        // reported as not available, so the callback never receives null weather.
        if (localWeatherResult != null && localWeatherResult.localWeather != null)
            callback.onLocalWeatherReceived(localWeatherResult.localWeather, localWeatherResult.fetchedTime);
        else
            callback.onLocalWeatherNotAvailable();
    }

    /**
     * Returns the newest cached weather for the key together with its fetch time. This method
     * never returns null. Missing data shows up as null fields inside the result instead.
     */
    @Override
    public LocalWeatherResult getLocalWeatherSync(int requestType, Location location, String userName) {
        // Returning an empty result here, rather than null, keeps callers that only check the
        // fields working.
        if (location == null) {
            // A location is needed to build the query.
            return new LocalWeatherResult(null, null);
        }

        SQLiteDatabase theDb = startUsingReadableDatabase();
        Cursor c = null;
        String[] projection = {
                "_id",
                "fetch_time",
                "json_data",
                "loc_type",
                "loc_code",
                "request_type"
                };
        // With the "1" limit below, this picks the newest row for the key even if more than one
        // row ever exists.
        String sortOrder =
                "fetch_time DESC";
        LocalWeather localWeather = null;
        String locType = location.hasTypeAndCode() ? location.getType() : MY_LOCATION;
        String locCode = location.hasTypeAndCode() ? location.getCode() : MY_LOCATION;

        try {
            c = theDb.query(
                    "localweather",  // The table to query
                    projection,                   // The columns to return
                    "loc_type=? AND loc_code=? AND request_type=?",   // The columns for the WHERE clause
                    new String[]{locType, locCode, String.valueOf(requestType)},                  // The values for the WHERE clause
                    null,                         // don't group the rows
                    null,                         // don't filter by row groups
                    sortOrder,                    // The sort order
                    "1"                           // Return just a single row, the latest one
                    );
            DateTime fetchTime = null;
            // With no matching row, both localWeather and fetchTime stay null and an empty result
            // is returned.
            if (c != null && c.getCount() > 0) {
                c.moveToFirst();
                String jsonData = c.getString(c.getColumnIndexOrThrow("json_data"));
                try {
                    // Parse failures are logged and turned into a null LocalWeather. The fetch
                    // time is still read afterwards, so the result can carry a time with no
                    // weather.
                    localWeather = mGson.fromJson(jsonData, LocalWeather.class);
                } catch (com.google.gson.JsonSyntaxException e) {
                    Log.w(TAG, "Json syntax error: " + e.getMessage());
                    localWeather = null;
                } catch (com.google.gson.JsonParseException e) {
                    Log.w(TAG, "Json parse error: " + e.getMessage());
                    localWeather = null;
                } catch (Exception e) {
                    Log.w(TAG, "Generic error: " + e.getMessage());
                    localWeather = null;
                }
                long fetchTimeMillis = c.getLong(c.getColumnIndexOrThrow("fetch_time"));
                // A stored value of zero or less is treated as no time, so fetchTime stays null.
                // For example, 0 gives null, while any positive millisecond count becomes a
                // DateTime.
                if (fetchTimeMillis > 0) {
                    fetchTime = new DateTime(fetchTimeMillis);
                }
            }
            // The return value is computed before the finally block runs, so closing the cursor
            // does not affect it.
            return new LocalWeatherResult(localWeather, fetchTime);
        } finally {
            // Runs on every path, including exceptions from the query or from reading columns, so
            // the cursor is always closed.
            if (c != null) c.close();
            finishUsingDatabase(theDb);
        }
    }

    @Override
    public void getLatestConditions(LocalWeatherCallback callback, int requestType, final Location location, String userName) {}

    /**
     * Stores the whole news list as one JSON row. A null list returns at once and keeps the old
     * cache. Exceptions from the delete or the insert propagate to the caller after endTransaction
     * rolls the change back.
     */
    @Override
    public void saveNewsItems(final List<NewsItem> newsItems) {
        if (newsItems == null) return;
        SQLiteDatabase theDb = startUsingWritableDatabase();
        DateTime fetchTime = new DateTime();
        theDb.beginTransaction();
        try {
            // No WHERE clause, so every earlier news row is removed and the table holds only the
            // list from this save.
            theDb.delete("news", null, null);

            // Create a new map of values, where column names are the keys
            ContentValues values = new ContentValues();
            values.put("fetch_time", fetchTime.getMillis());
            values.put("json_data", mGson.toJson(newsItems));

            // Insert the new row
            theDb.insert(
                    "news",
                    null,
                    values);
            theDb.setTransactionSuccessful();
        } finally {
            // Runs on both success and failure. Without a successful mark it rolls back, leaving
            // the earlier list in place.
            theDb.endTransaction();
            finishUsingDatabase(theDb);
        }
    }

    /**
     * Reads the newest news row, parses it into a list and reports it through the callback on the
     * calling thread.
     */
    @Override
    public void getNewsItems(final NewsCallback callback, String userName) {
        SQLiteDatabase theDb = startUsingReadableDatabase();
        Cursor c;
        String[] projection = {
                "_id",
                "fetch_time",
                "json_data"
        };
        String sortOrder =
                "fetch_time DESC";
        List<NewsItem> newsItems = null;

        // There is no key to filter on. The newest row by fetch time is taken, which is the only
        // row after a successful save.
        c = theDb.query(
                "news",  // The table to query
                projection,                   // The columns to return
                null,                         // The columns for the WHERE clause
                null,                         // The values for the WHERE clause
                null,                         // don't group the rows
                null,                         // don't filter by row groups
                sortOrder,                    // The sort order
                "1"                           // Return just a single row, the latest one
        );
        DateTime fetchTime = null;
        if (c != null && c.getCount() > 0) {
            c.moveToFirst();
            String jsonData = c.getString(c.getColumnIndexOrThrow("json_data"));
            try {
                // The anonymous TypeToken subclass keeps the ArrayList<NewsItem> element type at
                // runtime, so Gson builds NewsItem objects instead of generic maps.
                Type type = new TypeToken<ArrayList<NewsItem>>() {
                }.getType();
                newsItems = mGson.fromJson(jsonData, type);
            }
            catch (com.google.gson.JsonSyntaxException e) {
                Log.w(TAG, "Json syntax error: " + e.getMessage());
                newsItems = null;
            }
            catch (com.google.gson.JsonParseException e) {
                Log.w(TAG, "Json parse error: " + e.getMessage());
                newsItems = null;
            }
            long fetchTimeMillis = c.getLong(c.getColumnIndexOrThrow("fetch_time"));
            if (fetchTimeMillis > 0) {
                fetchTime = new DateTime(fetchTimeMillis);
            }
        }
        if (c != null) c.close();
        finishUsingDatabase(theDb);

        // An empty parsed list is still reported as received. Only a missing row or a parse
        // failure gives not available.
        if (newsItems == null)
            callback.onNewsItemsNotAvailable();
        else
            callback.onNewsItemsReceived(newsItems, fetchTime);
    }

    /**
     * Single news items are not cached locally, so this always reports that the item is not available.
     *
     * @param newsFeedID - the news feed identifier
     * @param callback - notified that the item is not available
     */
    @Override
    public void getNewsItemForID(String newsFeedID, final NewsItemCallback callback) {
        callback.onNewsItemNotAvailable();
    }

    /**
     * Caches animator weather under location plus options. A null weather returns without touching
     * the table. The string form of options is part of the key.
     */
    @Override
    public void saveAnimator(final LocalWeather localweather, Location location, AnimatorOptions options) {
        if (localweather == null) return;
        SQLiteDatabase theDb = startUsingWritableDatabase();
        DateTime fetchTime = new DateTime();
        String locType = location.hasTypeAndCode() ? location.getType() : MY_LOCATION;
        String locCode = location.hasTypeAndCode() ? location.getCode() : MY_LOCATION;
        theDb.beginTransaction();
        try {
            // The key uses options.toString(), so two option objects share a cache row exactly
            // when their strings are equal. Reads must build the same string to find it.
            theDb.delete("animator", "loc_type=? AND loc_code=? AND options=?", new String[]{locType, locCode, options.toString()});

            // Create a new map of values, where column names are the keys
            ContentValues values = new ContentValues();
            values.put("fetch_time", fetchTime.getMillis());
            values.put("loc_type", locType);
            values.put("loc_code", locCode);
            values.put("options", options.toString());
            values.put("json_data", mGson.toJson(localweather));

            // Insert the new row
            theDb.insert(
                    "animator",
                    null,
                    values);
            theDb.setTransactionSuccessful();
        } finally {
            theDb.endTransaction();
            finishUsingDatabase(theDb);
        }
    }

    /**
     * Reports the newest animator row for location and options through the callback. The readable
     * database is opened before the null-location check.
     */
    @Override
    public void getAnimator(final LocalWeatherCallback callback, Location location, AnimatorOptions options, String userName) {
        SQLiteDatabase theDb = startUsingReadableDatabase();
        Cursor c;
        String[] projection = {
                "_id",
                "fetch_time",
                "json_data",
                "loc_type",
                "loc_code",
                "options"
        };
        String sortOrder =
                "fetch_time DESC";
        LocalWeather localWeather = null;
        // For a null location the method returns without calling either callback method, so the
        // caller gets no answer at all.
        if (location == null) {
            return;
        }
        String locType = location.hasTypeAndCode() ? location.getType() : MY_LOCATION;
        String locCode = location.hasTypeAndCode() ? location.getCode() : MY_LOCATION;

        c = theDb.query(
                "animator",  // The table to query
                projection,                   // The columns to return
                "loc_type=? AND loc_code=? AND options=?",   // The columns for the WHERE clause
                new String[]{locType, locCode, options.toString()},                  // The values for the WHERE clause
                null,                         // don't group the rows
                null,                         // don't filter by row groups
                sortOrder,                    // The sort order
                "1"                           // Return just a single row, the latest one
        );
        DateTime fetchTime = null;
        if (c != null && c.getCount() > 0) {
            c.moveToFirst();
            String jsonData = c.getString(c.getColumnIndexOrThrow("json_data"));
            try {
                localWeather = mGson.fromJson(jsonData, LocalWeather.class);
            } catch (com.google.gson.JsonSyntaxException e) {
                Log.w(TAG, "Json syntax error: " + e.getMessage());
                localWeather = null;
            } catch (com.google.gson.JsonParseException e) {
                Log.w(TAG, "Json parse error: " + e.getMessage());
                localWeather = null;
            }
            long fetchTimeMillis = c.getLong(c.getColumnIndexOrThrow("fetch_time"));
            if (fetchTimeMillis > 0) {
                fetchTime = new DateTime(fetchTimeMillis);
            }
        }
        if (c != null) c.close();
        finishUsingDatabase(theDb);

        if (localWeather == null)
            callback.onLocalWeatherNotAvailable();
        else
            callback.onLocalWeatherReceived(localWeather, fetchTime);
    }

    /**
     * Same lookup as getAnimator, but it returns the weather and fetch time in a result object
     * instead of calling back. No null check is made on location here.
     */
    @Override
    public LocalWeatherResult getAnimatorSync(Location location, AnimatorOptions options, String userName) {
        SQLiteDatabase theDb = startUsingReadableDatabase();
        Cursor c;
        String[] projection = {
                "_id",
                "fetch_time",
                "json_data",
                "loc_type",
                "loc_code",
                "options"
        };
        String sortOrder =
                "fetch_time DESC";
        LocalWeather localWeather = null;
        String locType = location.hasTypeAndCode() ? location.getType() : MY_LOCATION;
        String locCode = location.hasTypeAndCode() ? location.getCode() : MY_LOCATION;

        c = theDb.query(
                "animator",  // The table to query
                projection,                   // The columns to return
                "loc_type=? AND loc_code=? AND options=?",   // The columns for the WHERE clause
                new String[]{locType, locCode, options.toString()},                  // The values for the WHERE clause
                null,                         // don't group the rows
                null,                         // don't filter by row groups
                sortOrder,                    // The sort order
                "1"                           // Return just a single row, the latest one
        );
        DateTime fetchTime = null;
        if (c != null && c.getCount() > 0) {
            c.moveToFirst();
            String jsonData = c.getString(c.getColumnIndexOrThrow("json_data"));
            try {
                localWeather = mGson.fromJson(jsonData, LocalWeather.class);
            } catch (com.google.gson.JsonSyntaxException e) {
                Log.w(TAG, "Json syntax error: " + e.getMessage());
                localWeather = null;
            } catch (com.google.gson.JsonParseException e) {
                Log.w(TAG, "Json parse error: " + e.getMessage());
                localWeather = null;
            }
            long fetchTimeMillis = c.getLong(c.getColumnIndexOrThrow("fetch_time"));
            if (fetchTimeMillis > 0) {
                fetchTime = new DateTime(fetchTimeMillis);
            }
        }
        if (c != null) c.close();
        finishUsingDatabase(theDb);

        // Both fields are null when no row matches or the JSON fails to parse, and only the
        // weather is null when parsing fails but a positive fetch time was stored.
        return new LocalWeatherResult(localWeather, fetchTime);
    }

    @Override
    public void getSnowReport(final LocalWeatherCallback callback, String userName) {
        //FIXME: Implement snow report
    }

    @Override
    public void getAlpineSnowForecast(final LocalWeatherCallback callback, String userName) { //FIXME: Implement alpine snow forecast
    }

    @Override
    public void getMarineWinds(final LocalWeatherCallback callback, int requestType, Location myLocation, String userName) {}

    /**
     * This store never holds marine data, so the callback is told at once that nothing is
     * available.
     */
    @Override
    public void fetchWZWeatherMarineDataAtLocationWithMaxHoursAndForecastOrObservationsAndCallback(MarineDataRequestType request, Location myLocation, int maxHours, WebServiceParameters.ForecastOrObservations forecastOrObservations, final LocalWeatherCallback callback) {
        callback.onLocalWeatherNotAvailable();
    }

    @Override
    public void saveNotifications(Uri contentUri) {}

    /**
     * Replaces the cached alert list for one location, keyed only by loc_type and loc_code. A null
     * list returns without changes, while an empty list is stored as an empty JSON array.
     */
    @Override
    public void saveProximityAlerts(final List<ProximityAlert> proximityAlerts, final Location location) {
        if (proximityAlerts == null) return;
        SQLiteDatabase theDb = startUsingWritableDatabase();
        DateTime fetchTime = new DateTime();
        String locType = location.hasTypeAndCode() ? location.getType() : MY_LOCATION;
        String locCode = location.hasTypeAndCode() ? location.getCode() : MY_LOCATION;
        theDb.beginTransaction();
        try {
            // Deleting first leaves a single row per location after a successful save.
            theDb.delete("proximity_alerts", "loc_type=? AND loc_code=?", new String[]{locType, locCode});

            // Create a new map of values, where column names are the keys
            ContentValues values = new ContentValues();
            values.put("fetch_time", fetchTime.getMillis());
            values.put("loc_type", locType);
            values.put("loc_code", locCode);
            values.put("json_data", mGson.toJson(proximityAlerts));

            // Insert the new row
            theDb.insert(
                    "proximity_alerts",
                    null,
                    values);
            theDb.setTransactionSuccessful();
        } finally {
            theDb.endTransaction();
            finishUsingDatabase(theDb);
        }
    }

    /**
     * Reads the newest alert list for the location and reports it through the callback on the
     * calling thread.
     */
    @Override
    public void getProximityAlerts(final ProximityAlertsCallback callback, final Location location, String userName) {
        SQLiteDatabase theDb = startUsingReadableDatabase();
        Cursor c;
        String[] projection = {
                "_id",
                "fetch_time",
                "json_data",
                "loc_type",
                "loc_code",
        };
        String sortOrder =
                "fetch_time DESC";
        List<ProximityAlert> proximityAlerts = null;
        String locType = location.hasTypeAndCode() ? location.getType() : MY_LOCATION;
        String locCode = location.hasTypeAndCode() ? location.getCode() : MY_LOCATION;

        c = theDb.query(
                "proximity_alerts",  // The table to query
                projection,                   // The columns to return
                "loc_type=? AND loc_code=?",   // The columns for the WHERE clause
                new String[]{locType, locCode},                  // The values for the WHERE clause
                null,                         // don't group the rows
                null,                         // don't filter by row groups
                sortOrder,                    // The sort order
                "1"                           // Return just a single row, the latest one
        );
        DateTime fetchTime = null;
        if (c != null && c.getCount() > 0) {
            c.moveToFirst();
            String jsonData = c.getString(c.getColumnIndexOrThrow("json_data"));
            try {
                // A TypeToken is used for the same reason as in getNewsItems: the element type
                // must survive erasure so Gson builds ProximityAlert objects.
                Type type = new TypeToken<ArrayList<ProximityAlert>>() {
                }.getType();
                proximityAlerts = mGson.fromJson(jsonData, type);
            } catch (com.google.gson.JsonSyntaxException e) {
                Log.w(TAG, "Json syntax error: " + e.getMessage());
                proximityAlerts = null;
            } catch (com.google.gson.JsonParseException e) {
                Log.w(TAG, "Json parse error: " + e.getMessage());
                proximityAlerts = null;
            }
            long fetchTimeMillis = c.getLong(c.getColumnIndexOrThrow("fetch_time"));
            if (fetchTimeMillis > 0) {
                fetchTime = new DateTime(fetchTimeMillis);
            }
        }
        if (c != null) c.close();
        finishUsingDatabase(theDb);

        // An empty list counts as received. Only a missing row or a parse failure produces not
        // available.
        if (proximityAlerts == null)
            callback.onProximityAlertsNotAvailable();
        else
            callback.onProximityAlertsReceived(proximityAlerts, fetchTime);
    }

    /**
     * Caches history weather under location plus a date key. A null weather returns early and the
     * existing row stays.
     */
    @Override
    public void saveHistoryWeather(final LocalWeather lw, final Location location, LocalDate date) {

        if (lw == null) return;
        SQLiteDatabase theDb = startUsingWritableDatabase();
        DateTime fetchTime = new DateTime();
        String locType = location.hasTypeAndCode() ? location.getType() : MY_LOCATION;
        String locCode = location.hasTypeAndCode() ? location.getCode() : MY_LOCATION;
        theDb.beginTransaction();
        try {
            // The date is formatted with the same formatter used for the insert below and for the
            // read, so the delete and the lookup hit exactly the rows written here.
            theDb.delete("history_weather", "loc_type=? AND loc_code=? AND month_to_date_month=?", new String[]{
                    locType,
                    locCode,
                    mMonthToDateFormatter.print(date)
            });

            // Create a new map of values, where column names are the keys
            ContentValues values = new ContentValues();
            values.put("fetch_time", fetchTime.getMillis());
            values.put("loc_type", locType);
            values.put("loc_code", locCode);
            // The formatter outputs year, month and day, so the stored key holds the full
            // formatted day, not only the month.
            values.put("month_to_date_month", mMonthToDateFormatter.print(date));
            values.put("json_data", mGson.toJson(lw));

            // Insert the new row
            theDb.insert(
                    "history_weather",
                    null,
                    values);
            theDb.setTransactionSuccessful();
        } finally {
            theDb.endTransaction();
            finishUsingDatabase(theDb);
        }
    }

    /**
     * Reads the newest history row for the location and formatted date, then calls back on the
     * calling thread.
     */
    @Override
    public void getHistoryWeather(final LocalWeatherCallback callback, final Location location, LocalDate date, String userName) {
        // Returns before opening the database, and neither callback method is called for a null
        // location.
        if (location == null) {
            return;
        }
        SQLiteDatabase theDb = startUsingReadableDatabase();
        Cursor c;
        String[] projection = {
                "_id",
                "fetch_time",
                "json_data",
                "loc_type",
                "loc_code",
                "month_to_date_month",
        };
        String sortOrder =
                "fetch_time DESC";
        LocalWeather localWeather = null;
        String locType = location.hasTypeAndCode() ? location.getType() : MY_LOCATION;
        String locCode = location.hasTypeAndCode() ? location.getCode() : MY_LOCATION;

        c = theDb.query(
                "history_weather",  // The table to query
                projection,                   // The columns to return
                "loc_type=? AND loc_code=? AND month_to_date_month=?",
                // The columns for the WHERE clause
                new String[]{
                        locType,
                        locCode,
                        String.valueOf(mMonthToDateFormatter.print(date))
                },                 // The values for the WHERE clause
                null,                         // don't group the rows
                null,                         // don't filter by row groups
                sortOrder,                    // The sort order
                "1"                           // Return just a single row, the latest one
        );
        DateTime fetchTime = null;
        if (c != null && c.getCount() > 0) {
            c.moveToFirst();
            String jsonData = c.getString(c.getColumnIndexOrThrow("json_data"));
            try {
                localWeather = mGson.fromJson(jsonData, LocalWeather.class);
            } catch (com.google.gson.JsonSyntaxException e) {
                Log.w(TAG, "Json syntax error: " + e.getMessage());
                localWeather = null;
            } catch (com.google.gson.JsonParseException e) {
                Log.w(TAG, "Json parse error: " + e.getMessage());
                localWeather = null;
            }
            long fetchTimeMillis = c.getLong(c.getColumnIndexOrThrow("fetch_time"));
            if (fetchTimeMillis > 0) {
                fetchTime = new DateTime(fetchTimeMillis);
            }
        }
        if (c != null) c.close();
        finishUsingDatabase(theDb);

        if (localWeather == null)
            callback.onLocalWeatherNotAvailable();
        else
            callback.onLocalWeatherReceived(localWeather, fetchTime);
    }

    /**
     * Loads cached weather for several location codes of one type in a single query. It returns
     * every matching row, newest first, through the callback as two lists that match by index.
     */
    @Override
    public void getMultipleLocalWeather(LocalWeatherMultipleCallback callback, int requestType, String locType, String[] locCodes, String userName) {
        List<LocalWeather> localWeatherList = new ArrayList<>();
        List<DateTime> fetchedTimesList = new ArrayList<>();

        SQLiteDatabase theDb = startUsingReadableDatabase();
        Cursor c = null;
        String[] projection = {
                "_id",
                "fetch_time",
                "json_data",
                "loc_type",
                "loc_code",
                "request_type",
        };
        String sortOrder =
                "fetch_time DESC";
        LocalWeather localWeather = null;

        // One placeholder per location code
        StringBuilder txt = new StringBuilder((locCodes.length > 1 ? locCodes.length * 2 - 1 : 1));
        // Builds one placeholder per code: for three codes it gives "?,?,?", and the capacity
        // 3*2-1 = 5 is exactly that length.
        txt.append("?");
        for (int i = 1; i < locCodes.length; i++) {
            txt.append(",?");
        }
        // Location type, then the location codes, then the request type
        String[] selectionArgs = new String[locCodes.length + 2];
        // The argument order must match the placeholders in the WHERE clause. For codes a, b and c
        // it is [locType, a, b, c, requestType], an array of 3+2 = 5 entries.
        selectionArgs[0] = locType;
        for (int i = 1; i <= locCodes.length; i++) {
            selectionArgs[i] = locCodes[i - 1];
        }
        selectionArgs[locCodes.length + 1] = String.valueOf(requestType);
        // No row limit here, so a code with several stored rows returns them all. Rows come in
        // fetch_time order across all codes, not in the order of locCodes.
        c = theDb.query(
                "localweather",  // The table to query
                projection,                   // The columns to return
                "loc_type=? AND loc_code IN (" + txt + ") AND request_type=?",
                // The columns for the WHERE clause
                selectionArgs,
                null,                         // don't group the rows
                null,                         // don't filter by row groups
                sortOrder                    // The sort order
        );
        // Places the cursor before the first row so the loop's first moveToNext lands on row zero.
        if (c != null && c.getCount() > 0) {
            c.moveToPosition(-1);
        }
        // Each row adds exactly one entry to both lists, keeping index i of the weather list
        // paired with index i of the time list.
        while (c.moveToNext()) {
            DateTime fetchedTime = null;
            String jsonData = c.getString(c.getColumnIndexOrThrow("json_data"));
            try {
                localWeather = mGson.fromJson(jsonData, LocalWeather.class);
            } catch (com.google.gson.JsonSyntaxException e) {
                Log.w(TAG, "Json syntax error: " + e.getMessage());
                localWeather = null;
            } catch (com.google.gson.JsonParseException e) {
                Log.w(TAG, "Json parse error: " + e.getMessage());
                localWeather = null;
            }
            long fetchTimeMillis = c.getLong(c.getColumnIndexOrThrow("fetch_time"));
            if (fetchTimeMillis > 0) {
                fetchedTime = new DateTime(fetchTimeMillis);
            }
            // A row whose JSON fails to parse still adds a null weather here, so the lists can
            // contain null entries while staying the same length.
            localWeatherList.add(localWeather);
            fetchedTimesList.add(fetchedTime);
        }
        if (c != null) c.close();
        finishUsingDatabase(theDb);

        // Any matched row, even one that failed to parse, counts as received. Only zero matching
        // rows reports not available.
        if (localWeatherList.size() > 0 && fetchedTimesList.size() > 0)
            callback.onLocalWeatherReceived(localWeatherList, fetchedTimesList);
        else
            callback.onLocalWeatherNotAvailable();
    }

    /**
     * Uses the same table and query as getMultipleLocalWeather, so both methods return identical
     * results for identical arguments.
     */
    @Override
    public void getMultipleLocalWeatherForSnowRegionMap(LocalWeatherMultipleCallback callback, int requestType, String locType, String[] locCodes, String userName) {
        getMultipleLocalWeather(callback, requestType, locType, locCodes, userName);
    }

    @Override
    public void searchForLocations(final LocationSearchCallback callback, String searchTerm, String appId, String appSecurityKey) {
        //TODO: implement this
    }
}
