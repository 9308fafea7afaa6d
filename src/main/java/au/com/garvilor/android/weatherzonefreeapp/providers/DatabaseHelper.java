/*
 * Defines garvilor.db at schema version 2 through SQLiteOpenHelper, taking every table from one
 * array of CREATE statements. onCreate runs those statements in order when the file is first made.
 * onUpgrade drops each table named in the same array and then calls onCreate, so any version
 * change throws away all cached rows. Most columns declare no type, which lets SQLite keep each
 * value as it was written; only point_forecasts declares column types.
 */
package au.com.garvilor.android.weatherzonefreeapp.providers;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The database behind GarvilorContentProvider: the cached weather of the older widgets and radar,
 * recent and preferred locations (column names as in weatherzonelib.util.Columns).
 */
public class DatabaseHelper extends SQLiteOpenHelper {
    /**
     * The file name under the app's databases directory; a new name would start an empty database
     * and leave the old file behind.
     */
    private static final String DATABASE_NAME = "garvilor.db";
    /**
     * Raising this number makes SQLiteOpenHelper call onUpgrade on the next open, which wipes
     * every table listed below.
     */
    private static final int DATABASE_VERSION = 2;

    /**
     * Each entry must begin "CREATE TABLE <name> " because onUpgrade takes the third
     * space-separated word as the table to drop. A table added here is therefore both created and
     * dropped, with nothing else to change.
     */
    private static final String[] TABLES = {
            "CREATE TABLE recent_locations (_id INTEGER PRIMARY KEY AUTOINCREMENT, "
                    + "loc_type, loc_code, time, is_current_location)",
            "CREATE TABLE widget_data (_id INTEGER PRIMARY KEY AUTOINCREMENT, "
                    + "widget_id, loc_code, loc_type, location_name, day_label, next_day_label, precis, "
                    + "temp_now, temp_max, temp_min, next_day_temp_max, next_day_temp_min, icon_string, "
                    + "icon_is_night)",
            "CREATE TABLE location_preferences (_id INTEGER PRIMARY KEY AUTOINCREMENT, "
                    + "type, code, priority)",
            "CREATE TABLE conditions (_id INTEGER PRIMARY KEY AUTOINCREMENT, "
                    + "loc_code, loc_type, loc_type_related, loc_priority_related, obs_time_local, "
                    + "obs_time_utc, temp_c, dp_c, rh, feels_like_c, wind_dir_degrees, wind_dir_compass, "
                    + "wind_speed_kph, wind_speed_kts, pressure_qnh_hpa, rainfall_last_hour, "
                    + "rainfall_since_9am, trend_dp_c, trend_pressure_qnh_hpa, trend_temp_c, "
                    + "trend_wind_speed_kph, update_time)",
            "CREATE TABLE forecasts (_id INTEGER PRIMARY KEY AUTOINCREMENT, "
                    + "loc_code, loc_type, loc_name_related, day, day_name, forecast_date, icon, precis, "
                    + "prob_precip, rain_range_text, temp_min_c, temp_max_c, frost_risk_text, "
                    + "uv_description, uv_from, uv_index, uv_to, sunrise_time, sunset_time, "
                    + "wind_dir_degrees_9am, wind_dir_compass_9am, wind_speed_9am, wind_dir_degrees_3pm, "
                    + "wind_dir_compass_3pm, wind_speed_3pm, pollen_string, update_time)",
            "CREATE TABLE district_forecasts (_id INTEGER PRIMARY KEY AUTOINCREMENT, "
                    + "loc_code, loc_type, loc_type_related, period, period_name, date, icon, precis, "
                    + "update_time)",
            "CREATE TABLE radars (_id INTEGER PRIMARY KEY AUTOINCREMENT, "
                    + "loc_code, loc_type, loc_code_related, loc_name_related, url, width, height)",
            "CREATE TABLE ad_providers (_id INTEGER PRIMARY KEY AUTOINCREMENT, "
                    + "code, name, priority)",
            "CREATE TABLE warnings (_id INTEGER PRIMARY KEY AUTOINCREMENT, "
                    + "loc_code, loc_type, bom_id, type, local_timezone, issue_time_local, "
                    + "expire_time_local, short_text, long_text, url, day_name)",
            "CREATE TABLE point_forecasts (_id INTEGER PRIMARY KEY AUTOINCREMENT, "
                    + "loc_code TEXT, loc_type TEXT, loc_name_related TEXT, forecast_time INTEGER, icon, "
                    + "precis TEXT, temp_c REAL, dp_c REAL, rh INTEGER, wind_dir_degrees INTEGER, "
                    + "wind_dir_compass TEXT, wind_speed REAL, prob_precip TEXT, rain_rate_mm TEXT, uv_index, "
                    + "sunrise_time, sunset_time, update_time INTEGER)",
            "CREATE TABLE historical_obs (_id INTEGER PRIMARY KEY AUTOINCREMENT, "
                    + "loc_code, loc_type, loc_type_related, obs_time_local, obs_time_utc, temp_c, dp_c, "
                    + "rh, feels_like_c, wind_dir_degrees, wind_dir_compass, wind_speed_kph, "
                    + "wind_speed_kts, pressure_qnh_hpa, rainfall_last_hour, rainfall_since_9am, "
                    + "trend_dp_c, trend_pressure_qnh_hpa, trend_temp_c, trend_wind_speed_kph, update_time)",
            "CREATE TABLE radar_frames (_id INTEGER PRIMARY KEY AUTOINCREMENT, "
                    + "radar_code, radar_zoom, resolution, timestamp, timestamp_string, "
                    + "radar_image_filename, lightning_image_filename, obf_image_filename, domain_x, "
                    + "domain_y, width, height, update_time)",
            "CREATE TABLE locations (_id INTEGER PRIMARY KEY AUTOINCREMENT, "
                    + "type, code, name, postcode, state, country_code, country_name, lat, lon, elevation, "
                    + "searched_time, is_current_location, current_location_time)"
    };

    public DatabaseHelper(Context context) {
        // The null cursor factory makes queries return the standard SQLite cursors.
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // SQLiteOpenHelper calls this only when the database file does not exist yet, and runs it
        // in a transaction, so a failing statement leaves no part of the schema behind.
        for (String table : TABLES) {
            db.execSQL(table);
        }
    }

    /**
     * Runs for any older version, so it does not branch on oldVersion.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // cached data only: start again
        for (String table : TABLES) {
            // Example: "CREATE TABLE radars (_id ..." split on spaces gives "radars" at index 2.
            // IF EXISTS covers tables that an older schema did not have.
            db.execSQL("DROP TABLE IF EXISTS " + table.split(" ")[2]);
        }
        // Recreates every table empty with the current columns.
        onCreate(db);
    }
}
