/*
 * Writes parsed service results into content-provider tables and reads cached weather, widget
 * snapshots and locations back out. Each per-location writer builds one ContentValues per item and
 * passes the list to replace. replace deletes the location's old rows before inserting, so a table
 * holds only the latest batch for each type and code. Readers query content URIs from Utils, map
 * cursor columns back onto model objects and close each cursor before returning. Callers reach one
 * shared instance through getInstance, which holds no other state.
 */
package au.com.garvilor.android.weatherzonelib.providers;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import au.com.garvilor.android.weatherzonelib.model.AdProvider;
import au.com.garvilor.android.weatherzonelib.model.Conditions;
import au.com.garvilor.android.weatherzonelib.model.DistrictForecast;
import au.com.garvilor.android.weatherzonelib.model.Forecast;
import au.com.garvilor.android.weatherzonelib.model.GarvilorLocation;
import au.com.garvilor.android.weatherzonelib.model.PointForecast;
import au.com.garvilor.android.weatherzonelib.model.Radar;
import au.com.garvilor.android.weatherzonelib.model.RadarFrame;
import au.com.garvilor.android.weatherzonelib.model.RecentLocation;
import au.com.garvilor.android.weatherzonelib.model.WeatherData;
import au.com.garvilor.android.weatherzonelib.model.WidgetData;
import au.com.garvilor.android.weatherzonelib.model.Warning;
import au.com.garvilor.android.weatherzonelib.util.ConfigValues;
import au.com.garvilor.android.weatherzonelib.util.Utils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * The weather cache of the older generation: writes what the XML web service returns into the
 * GarvilorContentProvider tables, and reads it back for the widgets.
 */
public class CacheProvider {
    /**
     * Selection for one location's rows; every call supplies the type first and the code second.
     */
    private static final String LOC_WHERE = "loc_type=? AND loc_code=?";
    /**
     * Created on the first getInstance call.
     */
    private static CacheProvider sInstance;

    /**
     * Synchronized so that two threads calling at once cannot each create an instance.
     */
    public static synchronized CacheProvider getInstance() {
        if (sInstance == null) {
            sInstance = new CacheProvider();
        }
        return sInstance;
    }

    /**
     * A missing time stays null, so its column is stored as NULL rather than 0.
     */
    private static Long millis(Calendar calendar) {
        return calendar == null ? null : calendar.getTimeInMillis();
    }

    /**
     * Returns null when the column is not in the result (index -1) and when the row holds NULL,
     * which reverses millis. The rebuilt Calendar is in the default zone.
     */
    private static Calendar calendar(Cursor c, String column) {
        int index = c.getColumnIndex(column);
        if (index < 0 || c.isNull(index)) {
            return null;
        }
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(c.getLong(index));
        return calendar;
    }

    /** Replaces the rows of one location in a table by the given values. */
    private int replace(Context context, Uri uri, String type, String code, List<ContentValues> rows) {
        // The delete and the inserts are separate provider calls, so a reader that runs between
        // them finds no rows for the location. An empty list just clears the location's rows and
        // returns 0.
        ContentResolver resolver = context.getContentResolver();
        resolver.delete(uri, LOC_WHERE, new String[]{type, code});
        int count = 0;
        for (ContentValues values : rows) {
            // The key columns are added here, so the row builders leave them out. This writes into
            // the caller's ContentValues objects.
            values.put("loc_type", type);
            values.put("loc_code", code);
            // insert returns null when the provider did not add the row, so the count can be lower
            // than rows.size().
            if (resolver.insert(uri, values) != null) {
                count++;
            }
        }
        return count;
    }

    /**
     * Shared by the current and historical conditions writers; times go through millis, so absent
     * ones are stored as NULL.
     */
    private static ContentValues conditionsValues(Conditions c) {
        ContentValues v = new ContentValues();
        v.put("obs_time_local", millis(c.getObsTimeLocal()));
        v.put("obs_time_utc", millis(c.getObsTimeUtc()));
        v.put("temp_c", c.getTempCValue());
        v.put("trend_temp_c", c.getTrendTempC());
        v.put("dp_c", c.getDpC());
        v.put("trend_dp_c", c.getTrendDpC());
        v.put("feels_like_c", c.getFeelsLikeC());
        v.put("pressure_qnh_hpa", c.getPressureQnhHpa());
        v.put("trend_pressure_qnh_hpa", c.getTrendPressureQnhHpa());
        v.put("rainfall_since_9am", c.getRainfallSince9am());
        v.put("rainfall_last_hour", c.getRainfallLastHour());
        v.put("rh", c.getRh());
        v.put("wind_dir_compass", c.getWindDirCompass());
        v.put("wind_speed_kph", c.getWindSpeedKph());
        v.put("loc_type_related", c.getRelatedLocationName());
        v.put("loc_priority_related", c.getRelatedPriority());
        // A row without its own stamp gets the write time, so every stored conditions row has an
        // update_time.
        v.put("update_time", c.getUpdateTime() != null ? c.getUpdateTime() : System.currentTimeMillis());
        return v;
    }

    /**
     * Replaces a location's conditions rows and returns how many were inserted.
     */
    public int updateConditionsList(Context context, ArrayList<Conditions> list, String type, String code) {
        List<ContentValues> rows = new ArrayList<>();
        for (Conditions c : list) {
            rows.add(conditionsValues(c));
        }
        return replace(context, Utils.getConditionsUri(context), type, code, rows);
    }

    /**
     * Writes the same columns as conditions except loc_priority_related, which is removed from
     * each row before the historical table receives it.
     */
    public int updateHistoricalObsList(Context context, ArrayList<Conditions> list, String type, String code) {
        List<ContentValues> rows = new ArrayList<>();
        for (Conditions c : list) {
            ContentValues v = conditionsValues(c);
            v.remove("loc_priority_related");
            rows.add(v);
        }
        return replace(context, Utils.getHistoricalObsUri(context), type, code, rows);
    }

    /**
     * Writes one row per forecast day; Calendars become millis, and the Forecast's Long update
     * time is stored as it is, or as the current time when null.
     */
    public int updateForecastList(Context context, ArrayList<Forecast> list, String type, String code) {
        List<ContentValues> rows = new ArrayList<>();
        for (Forecast f : list) {
            ContentValues v = new ContentValues();
            v.put("day", f.getDay());
            v.put("day_name", f.getDayName());
            v.put("forecast_date", millis(f.getDate()));
            v.put("icon", f.getIcon());
            v.put("temp_min_c", f.getTempMinC());
            v.put("temp_max_c", f.getTempMaxC());
            v.put("precis", f.getPrecis());
            v.put("prob_precip", f.getProbPrecip());
            v.put("rain_range_text", f.getRainRangeText());
            v.put("frost_risk_text", f.getFrostRiskText());
            v.put("uv_index", f.getUvIndex());
            v.put("uv_from", millis(f.getUvFrom()));
            v.put("uv_to", millis(f.getUvTo()));
            v.put("uv_description", f.getUvDescription());
            v.put("pollen_string", f.getPollenString());
            v.put("sunrise_time", millis(f.getSunriseTime()));
            v.put("sunset_time", millis(f.getSunsetTime()));
            v.put("loc_name_related", f.getRelatedLocationName());
            PointForecast am = f.getForecast9am();
            // The three 9am wind columns are put only when the 9am point forecast exists;
            // otherwise they are left out of the insert. The 3pm block below follows the same
            // rule.
            if (am != null) {
                v.put("wind_dir_degrees_9am", am.getWindDirDegrees());
                v.put("wind_dir_compass_9am", am.getWindDirCompass());
                v.put("wind_speed_9am", am.getWindSpeed());
            }
            PointForecast pm = f.getForecast3pm();
            if (pm != null) {
                v.put("wind_dir_degrees_3pm", pm.getWindDirDegrees());
                v.put("wind_dir_compass_3pm", pm.getWindDirCompass());
                v.put("wind_speed_3pm", pm.getWindSpeed());
            }
            v.put("update_time", f.getUpdateTime() != null ? f.getUpdateTime() : System.currentTimeMillis());
            rows.add(v);
        }
        return replace(context, Utils.getForecastUri(context), type, code, rows);
    }

    /**
     * Writes one row per district period.
     */
    public int updateDistrictForecastList(Context context, ArrayList<DistrictForecast> list, String type, String code) {
        List<ContentValues> rows = new ArrayList<>();
        for (DistrictForecast f : list) {
            ContentValues v = new ContentValues();
            v.put("period", f.getPeriod());
            v.put("period_name", f.getPeriodName());
            v.put("date", millis(f.getDate()));
            v.put("icon", f.getIcon());
            v.put("precis", f.getPrecis());
            v.put("loc_type_related", f.getRelatedLocationName());
            // Here getUpdateTime returns a Calendar, so its millis are stored; null falls back to
            // the current time.
            v.put("update_time", f.getUpdateTime() != null ? f.getUpdateTime().getTimeInMillis() : System.currentTimeMillis());
            rows.add(v);
        }
        return replace(context, Utils.getDistrictForecastUri(context), type, code, rows);
    }

    /**
     * Writes one row per point forecast, keyed by forecast_time, which getWeatherData later
     * compares with the clock to pick the current icon.
     */
    public int updatePointForecastList(Context context, ArrayList<PointForecast> list, String type, String code) {
        List<ContentValues> rows = new ArrayList<>();
        for (PointForecast p : list) {
            ContentValues v = new ContentValues();
            v.put("forecast_time", millis(p.getTime()));
            v.put("icon", p.getIcon());
            v.put("precis", p.getPrecis());
            v.put("temp_c", p.getTempC());
            v.put("dp_c", p.getDpC());
            v.put("rh", p.getRh());
            v.put("wind_dir_degrees", p.getWindDirDegrees());
            v.put("wind_dir_compass", p.getWindDirCompass());
            v.put("wind_speed", p.getWindSpeed());
            v.put("prob_precip", p.getProbPrecip());
            v.put("rain_rate_mm", p.getRainRateMm());
            v.put("uv_index", p.getUvIndex());
            v.put("loc_name_related", p.getRelatedLocationName());
            v.put("update_time", p.getUpdateTime() != null ? p.getUpdateTime().getTimeInMillis() : System.currentTimeMillis());
            rows.add(v);
        }
        return replace(context, Utils.getPointForecastUri(context), type, code, rows);
    }

    /**
     * Warning rows get no update_time column; each call replaces the location's whole set.
     */
    public int updateWarningList(Context context, ArrayList<Warning> list, String type, String code) {
        List<ContentValues> rows = new ArrayList<>();
        for (Warning w : list) {
            ContentValues v = new ContentValues();
            v.put("bom_id", w.getId());
            v.put("type", w.getType());
            v.put("local_timezone", w.getLocalTimezone());
            v.put("issue_time_local", millis(w.getIssueTimeLocal()));
            v.put("expire_time_local", millis(w.getExpireTimeLocal()));
            v.put("short_text", w.getShortText());
            v.put("long_text", w.getLongText());
            v.put("url", w.getUrl());
            rows.add(v);
        }
        return replace(context, Utils.getWarningUri(context), type, code, rows);
    }

    /**
     * Goes through replace as a one-row list, so the location keeps a single radar row; the result
     * is true only if that insert returned a URI.
     */
    public boolean updateRadarEntry(Context context, Radar radar, String type, String code) {
        ContentValues v = new ContentValues();
        v.put("url", radar.getUrl());
        v.put("width", radar.getWidth());
        v.put("height", radar.getHeight());
        v.put("loc_code_related", radar.getRelatedLocationCode());
        v.put("loc_name_related", radar.getRelatedLocationName());
        List<ContentValues> rows = new ArrayList<>();
        rows.add(v);
        return replace(context, Utils.getRadarUri(context), type, code, rows) > 0;
    }

    public int updateAdProviderList(Context context, ArrayList<AdProvider> list) {
        ContentResolver resolver = context.getContentResolver();
        Uri uri = Utils.getAdProviderUri(context);
        // A null selection deletes every row, so this list replaces the whole table rather than
        // one location's share of it.
        resolver.delete(uri, null, null);
        int count = 0;
        for (AdProvider provider : list) {
            ContentValues v = new ContentValues();
            v.put("code", provider.getCode());
            v.put("name", provider.getName());
            v.put("priority", provider.getPriority());
            if (resolver.insert(uri, v) != null) {
                count++;
            }
        }
        return count;
    }

    /** Stores a recently used (or, for a fix, the current) location; the newest entries are kept. */
    public int updateRecentLocation(Context context, RecentLocation recent) {
        ContentResolver resolver = context.getContentResolver();
        Uri uri = Utils.getRecentLocationUri(context);
        // Deleting the matching row first moves a re-added location to its new time instead of
        // duplicating it. The row must match type, code and the current-location flag, so a recent
        // entry and a current-location entry for the same place are kept apart.
        resolver.delete(uri, LOC_WHERE + " AND is_current_location=?",
                new String[]{recent.getLocType(), recent.getLocCode(), recent.isCurrentLocation() ? "1" : "0"});
        ContentValues v = new ContentValues();
        v.put("loc_type", recent.getLocType());
        v.put("loc_code", recent.getLocCode());
        v.put("time", recent.getTime());
        v.put("is_current_location", recent.isCurrentLocation() ? 1 : 0);
        // A failed insert returns 0 and skips the trimming.
        if (resolver.insert(uri, v) == null) {
            return 0;
        }
        // Only non-current rows are listed, newest first, so current-location rows are never
        // trimmed here.
        Cursor c = resolver.query(uri, new String[]{"_id"}, "is_current_location=0", null, "time DESC");
        if (c != null) {
            // The cursor moves to index MAX_RECENT_LOCATIONS - 1, the last row to keep, and each
            // further row is deleted by _id. Example: if the limit were 5 and 7 rows existed, the
            // cursor would stop at index 4 and the loop would delete indexes 5 and 6. With fewer
            // rows than the limit, moveToPosition returns false and nothing is deleted.
            if (c.moveToPosition(ConfigValues.MAX_RECENT_LOCATIONS - 1)) {
                while (c.moveToNext()) {
                    resolver.delete(uri, "_id=?", new String[]{c.getString(0)});
                }
            }
            c.close();
        }
        return 1;
    }

    /**
     * Deletes every frame of one radar code, whatever its resolution or zoom. addRadarFrames only
     * appends, so older frames stay until this removes them.
     */
    public int clearRadarFramesForCode(Context context, String code) {
        return context.getContentResolver().delete(Utils.getRadarFramesUri(context), "radar_code=?", new String[]{code});
    }

    /**
     * Every frame gets the same domain, size, resolution and zoom values, and each is stamped with
     * the time of its own insert.
     */
    public int addRadarFrames(Context context, List<RadarFrame> frames, double x, double y, double w, double h,
                              String resolution, String zoom) {
        // A null list writes nothing and returns 0; an empty list does the same through the loop.
        if (frames == null) {
            return 0;
        }
        ContentResolver resolver = context.getContentResolver();
        Uri uri = Utils.getRadarFramesUri(context);
        int count = 0;
        for (RadarFrame frame : frames) {
            ContentValues v = new ContentValues();
            v.put("radar_code", frame.getCode());
            v.put("timestamp", frame.getTimestamp());
            v.put("timestamp_string", frame.getTimestampString());
            v.put("radar_image_filename", frame.getRadarImageFilename());
            v.put("lightning_image_filename", frame.getLightningImageFilename());
            v.put("obf_image_filename", frame.getObfImageFilename());
            v.put("domain_x", x);
            v.put("domain_y", y);
            v.put("width", w);
            v.put("height", h);
            v.put("resolution", resolution);
            v.put("radar_zoom", zoom);
            v.put("update_time", System.currentTimeMillis());
            if (resolver.insert(uri, v) != null) {
                count++;
            }
        }
        return count;
    }

    /** The still valid conditions (newest first) and forecasts of a location; null when none are cached. */
    public WeatherData getWeatherData(Context context, GarvilorLocation loc) {
        // A location without a type or code cannot form the provider path, so the method returns
        // null before any query.
        if (loc == null || loc.getType() == null || loc.getCode() == null) {
            return null;
        }
        ContentResolver resolver = context.getContentResolver();
        // Appended as type/code to each table URI, so the provider picks the location from the
        // path instead of from selection arguments.
        String path = loc.getType() + "/" + loc.getCode();
        ArrayList<Conditions> conditionsList = new ArrayList<>();
        Cursor c = resolver.query(Uri.withAppendedPath(Utils.getConditionsUri(context), path), null, null, null,
                "obs_time_utc DESC");
        if (c != null) {
            while (c.moveToNext()) {
                Conditions conditions = new Conditions();
                // Cursor.getFloat on NULL is implementation-defined, so setTempC is called only
                // when a real reading exists.
                int temp = c.getColumnIndex("temp_c");
                if (temp >= 0 && !c.isNull(temp)) {
                    conditions.setTempC(c.getFloat(temp));
                }
                conditions.setObsTimeUtc(calendar(c, "obs_time_utc"));
                conditions.setObsTimeLocal(calendar(c, "obs_time_local"));
                conditions.setWindDirCompass(c.getString(c.getColumnIndex("wind_dir_compass")));
                conditions.setUpdateTime(c.getLong(c.getColumnIndex("update_time")));
                conditionsList.add(conditions);
            }
            c.close();
        }
        ArrayList<Forecast> forecasts = new ArrayList<>();
        // Ascending dates put the earliest day at index 0, which WeatherData falls back to for its
        // icon.
        c = resolver.query(Uri.withAppendedPath(Utils.getForecastUri(context), path), null, null, null, "forecast_date ASC");
        if (c != null) {
            while (c.moveToNext()) {
                Forecast f = new Forecast();
                f.setDay(c.getInt(c.getColumnIndex("day")));
                f.setDate(calendar(c, "forecast_date"));
                f.setDayName(c.getString(c.getColumnIndex("day_name")));
                f.setIcon(c.getString(c.getColumnIndex("icon")));
                f.setTempMinC(c.getInt(c.getColumnIndex("temp_min_c")));
                f.setTempMaxC(c.getInt(c.getColumnIndex("temp_max_c")));
                f.setPrecis(c.getString(c.getColumnIndex("precis")));
                f.setProbPrecip(c.getInt(c.getColumnIndex("prob_precip")));
                f.setSunriseTime(calendar(c, "sunrise_time"));
                f.setSunsetTime(calendar(c, "sunset_time"));
                f.setUpdateTime(c.getLong(c.getColumnIndex("update_time")));
                forecasts.add(f);
            }
            c.close();
        }
        // With nothing cached in either table the method returns null and skips the point-forecast
        // query.
        if (conditionsList.isEmpty() && forecasts.isEmpty()) {
            return null;
        }
        String icon = null;
        // The <= filter and the DESC order make the first row the latest forecast that has already
        // begun. Example: with rows at 09:00, 12:00 and 15:00 and the clock at 13:30, 12:00 and
        // 09:00 remain and 12:00 comes first. If none has begun, icon stays null and WeatherData
        // uses the first day's icon.
        c = resolver.query(Uri.withAppendedPath(Utils.getPointForecastUri(context), path), new String[]{"icon", "forecast_time"},
                "point_forecasts.forecast_time<=?", new String[]{String.valueOf(System.currentTimeMillis())},
                "forecast_time DESC");
        if (c != null) {
            if (c.moveToFirst()) {
                icon = c.getString(0);
            }
            c.close();
        }
        return new WeatherData(conditionsList, forecasts, icon);
    }

    /**
     * A null cursor and a missing row both throw CacheException; the finally block closes the
     * cursor even when the exception is thrown.
     */
    public WidgetData getWidgetData(Context context, int appWidgetId) throws CacheException {
        Cursor c = context.getContentResolver().query(Utils.getWidgetDataUri(context), null, "widget_id=?",
                new String[]{String.valueOf(appWidgetId)}, null);
        if (c == null) {
            throw new CacheException("No widget data for " + appWidgetId);
        }
        try {
            if (!c.moveToFirst()) {
                throw new CacheException("No widget data for " + appWidgetId);
            }
            // icon_is_night is stored by addNewWidgetData as 1 or 0 and read back as a boolean.
            return new WidgetData(appWidgetId, c.getInt(c.getColumnIndex("temp_max")), c.getInt(c.getColumnIndex("temp_min")),
                    c.getInt(c.getColumnIndex("next_day_temp_max")), c.getInt(c.getColumnIndex("next_day_temp_min")),
                    c.getString(c.getColumnIndex("location_name")), c.getString(c.getColumnIndex("loc_type")),
                    c.getString(c.getColumnIndex("loc_code")), c.getString(c.getColumnIndex("precis")),
                    c.getString(c.getColumnIndex("day_label")), c.getString(c.getColumnIndex("next_day_label")),
                    c.getString(c.getColumnIndex("icon_string")), c.getInt(c.getColumnIndex("icon_is_night")) == 1,
                    c.getFloat(c.getColumnIndex("temp_now")));
        } finally {
            c.close();
        }
    }

    /** Stores the snapshot a large widget redraws on each clock tick, replacing the previous one. */
    public void addNewWidgetData(Context context, WidgetData data) {
        ContentResolver resolver = context.getContentResolver();
        Uri uri = Utils.getWidgetDataUri(context);
        // Deleting by widget_id before the insert leaves one row per widget for getWidgetData's
        // moveToFirst to read. The insert's result is not checked.
        resolver.delete(uri, "widget_id=?", new String[]{String.valueOf(data.getWidgetId())});
        ContentValues v = new ContentValues();
        v.put("widget_id", data.getWidgetId());
        v.put("temp_max", data.getTempMax());
        v.put("temp_min", data.getTempMin());
        v.put("next_day_temp_max", data.getNextDayTempMax());
        v.put("next_day_temp_min", data.getNextDayTempMin());
        v.put("location_name", data.getLocationName());
        v.put("loc_type", data.getLocType());
        v.put("loc_code", data.getLocCode());
        v.put("precis", data.getPrecis());
        v.put("day_label", data.getDayLabel());
        v.put("next_day_label", data.getNextDayLabel());
        v.put("icon_string", data.getIconString());
        v.put("icon_is_night", data.isNight() ? 1 : 0);
        v.put("temp_now", data.getTempNow());
        resolver.insert(uri, v);
    }

    /** A location of the locations database by type and code. */
    public GarvilorLocation getLocationEntry(Context context, String type, String code) throws CacheException {
        // A null type or code throws before querying, with the same message as a missing row.
        if (type == null || code == null) {
            throw new CacheException("Location not found: " + type + ", " + code);
        }
        Uri uri = Uri.withAppendedPath(Utils.getLocationProviderUri(context), type + "/" + code);
        Cursor c = context.getContentResolver().query(uri, null, null, null, null);
        if (c == null) {
            throw new CacheException("Location not found: " + type + ", " + code);
        }
        try {
            if (!c.moveToFirst()) {
                throw new CacheException("Location not found: " + type + ", " + code);
            }
            // Only identity, address, lat, lon and elevation are copied; distances, bearing,
            // relative position and the fix time stay at their defaults.
            GarvilorLocation loc = new GarvilorLocation(c.getString(c.getColumnIndex("type")), c.getString(c.getColumnIndex("code")),
                    c.getString(c.getColumnIndex("name")), c.getString(c.getColumnIndex("state")),
                    c.getString(c.getColumnIndex("postcode")), c.getString(c.getColumnIndex("country_code")),
                    c.getString(c.getColumnIndex("country_name")));
            loc.setLat(c.getFloat(c.getColumnIndex("lat")));
            loc.setLon(c.getFloat(c.getColumnIndex("lon")));
            loc.setElevation(c.getInt(c.getColumnIndex("elevation")));
            return loc;
        } finally {
            c.close();
        }
    }

    /** The location of the newest fix, with the fix's time; null when there is none. */
    public GarvilorLocation getMostRecentCurrentLocation(Context context, ContentResolver resolver) throws CacheException {
        // Uses the resolver passed in for this query, while getLocationEntry below uses the
        // context's resolver.
        Cursor c = resolver.query(Utils.getRecentLocationUri(context), null, "is_current_location=1", null, "time DESC");
        // A null cursor throws, while an empty result returns null, so callers must handle both
        // outcomes.
        if (c == null) {
            throw new CacheException("No recent locations");
        }
        String type, code;
        long time;
        try {
            if (!c.moveToFirst()) {
                return null;
            }
            // The values are copied out here because the finally block closes the cursor before
            // getLocationEntry runs.
            type = c.getString(c.getColumnIndex("loc_type"));
            code = c.getString(c.getColumnIndex("loc_code"));
            time = c.getLong(c.getColumnIndex("time"));
        } finally {
            c.close();
        }
        // Throws CacheException when the fix's location has no row in the locations database.
        GarvilorLocation loc = getLocationEntry(context, type, code);
        // Attaches the fix time, so the returned location records when it became the current one.
        loc.setCurrentLocationTime(time);
        return loc;
    }
}
