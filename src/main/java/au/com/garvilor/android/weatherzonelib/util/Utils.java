/*
 * Builds the content URIs through which weather, radar and location data is read from the app's
 * own providers, works out how old cached data may be, and asks the widget receiver to redraw.
 * Every URI helper puts the running package name into the authority, so the authority follows
 * whichever package is installed. checkForRadarUpdate ties these together: it queries the radar
 * frames URI and compares the newest row with the cut-off from getValidWxDataTime. The remaining
 * helpers are stateless conversions; the fixed radar zoom table is the only shared data.
 */
package au.com.garvilor.android.weatherzonelib.util;

import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.text.TextUtils;
import android.widget.Toast;

import androidx.loader.content.AsyncTaskLoader;
import androidx.loader.content.Loader;

import au.com.garvilor.android.weatherzonelib.model.GarvilorLocation;

import java.io.IOException;
import java.io.InputStream;
import java.util.Calendar;
import java.util.Locale;

/**
 * Static helpers of the older generation: content URIs of the weather cache and the locations
 * database, validity times, widget refresh, and small conversions.
 */
public class Utils {
    /**
     * A level's position in this array is the value radarZoomToIndex returns, so inserting or
     * reordering entries shifts the index of every later level.
     */
    private static final String[] RADAR_ZOOM_LEVELS = {"radarzz", "radarz", "radar", "wzstate", "wzcountry"};

    private static Uri cacheUri(Context context, String path) {
        // The authority is the package name plus a fixed provider suffix, and the path is appended
        // unchanged, so "update_times/forecasts" becomes two path segments under that authority.
        return Uri.parse("content://" + context.getPackageName() + ".providers.GarvilorContentProvider/" + path);
    }

    public static Uri getLocationProviderUri(Context context) {
        // Unlike the cache URIs, this targets a separate locations provider authority with a fixed
        // path.
        return Uri.parse("content://" + context.getPackageName() + ".providers.LocationsProvider/locations");
    }

    public static Uri getLocationPreferenceUri(Context context) { return cacheUri(context, "location_preferences"); }
    public static Uri getForecastUri(Context context) { return cacheUri(context, "forecasts"); }
    public static Uri getConditionsUri(Context context) { return cacheUri(context, "conditions"); }
    public static Uri getPointForecastUri(Context context) { return cacheUri(context, "point_forecasts"); }
    public static Uri getWarningUri(Context context) { return cacheUri(context, "warnings"); }
    public static Uri getBackgroundInfoUri(Context context) { return cacheUri(context, "background_info"); }
    public static Uri getAdProviderUri(Context context) { return cacheUri(context, "ad_providers"); }
    public static Uri getHistoricalObsUri(Context context) { return cacheUri(context, "historical_obs"); }
    public static Uri getForecastUpdateTimesUri(Context context) { return cacheUri(context, "update_times/forecasts"); }
    public static Uri getHistoricalObsUpdateTimesUri(Context context) { return cacheUri(context, "update_times/historical_obs"); }
    public static Uri getRadarFramesUpdateTimesUri(Context context) { return cacheUri(context, "update_times/radar_frames"); }
    public static Uri getRadarFramesUri(Context context) { return cacheUri(context, "radar_frames"); }
    public static Uri getRecentLocationUri(Context context) { return cacheUri(context, "recent_locations"); }
    public static Uri getRadarUri(Context context) { return cacheUri(context, "radars"); }
    public static Uri getWidgetDataUri(Context context) { return cacheUri(context, "widget_data"); }
    public static Uri getDistrictForecastUri(Context context) { return cacheUri(context, "district_forecasts"); }

    /**
     * The oldest update time that is still valid for a kind of data: 0 forecasts, 1 conditions,
     * 2 point forecasts, 3 radar frames.
     */
    public static Calendar getValidWxDataTime(int type) {
        // Starts from the current device time and steps back by the validity window, so a cached
        // row is fresh when its update time is not before the returned instant.
        Calendar calendar = Calendar.getInstance();
        switch (type) {
            case 1:
                calendar.add(Calendar.MINUTE, -ConfigValues.VALID_CONDITIONS_MINUTES);
                break;
            case 3:
                calendar.add(Calendar.SECOND, -ConfigValues.VALID_RADAR_FRAME_SECONDS);
                break;
            // Types 0 and 2, and any unlisted value, all take the forecast window.
            default:
                calendar.add(Calendar.MINUTE, -ConfigValues.VALID_FORECAST_MINUTES);
                break;
        }
        return calendar;
    }

    /** Asks the gen-A widget receiver to redraw one widget (or all, with an invalid id). */
    public static void updateAppWidget(Context context, int appWidgetId, boolean updateIfNecessary,
                                       boolean fetchNewCurrentLocation) {
        // setPackage limits the broadcast to receivers in this package. An id of 0 is sent as
        // INVALID_APPWIDGET_ID, so callers can pass 0 for that case.
        Intent intent = new Intent(GarvilorKeys.getActionUpdateData(context));
        intent.setPackage(context.getPackageName());
        intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID,
                appWidgetId == 0 ? AppWidgetManager.INVALID_APPWIDGET_ID : appWidgetId);
        intent.putExtra("au.com.garvilor.android.weatherzonelib.update_if_necessary", updateIfNecessary);
        intent.putExtra("au.com.garvilor.android.weatherzonelib.fetch_new_current_location", fetchNewCurrentLocation);
        context.sendBroadcast(intent);
    }

    public static boolean isPlus(Context context) {
        // The full package name must match exactly; any other package name returns false.
        return "au.com.garvilor.android.weatherzoneplus".equals(context.getPackageName());
    }

    public static boolean isOnline(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing connectivity service or no active network both give false rather than an
        // exception.
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    public static int pixelsFromDip(Context context, float dip) {
        // Adding 0.5 before the truncating cast rounds positive results to the nearest pixel: 10
        // dip at density 1.5 is 15.0 + 0.5, giving 15, and 11 dip is 16.5 + 0.5 = 17.
        return (int) (dip * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    /** "NORTH SYDNEY" and "north sydney" become "North Sydney". */
    public static String initCap(String text) {
        if (text == null) {
            return null;
        }
        // Each character's case depends only on the character before it. The first character, and
        // any character after whitespace or a hyphen, is upper-cased, so "NORTH-WEST" becomes
        // "North-West". An empty string returns empty.
        StringBuilder sb = new StringBuilder(text.length());
        boolean start = true;
        for (char c : text.toCharArray()) {
            sb.append(start ? Character.toUpperCase(c) : Character.toLowerCase(c));
            start = Character.isWhitespace(c) || c == '-';
        }
        return sb.toString();
    }

    /** Calendar.DAY_OF_WEEK of a day name ("Monday", "Mon"); today for other period names. */
    public static int getDayValue(String dayName) {
        // Only the first three letters are compared, lower-cased in English, so "Thursday", "THU"
        // and "thur" all match.
        String[] days = {"sun", "mon", "tue", "wed", "thu", "fri", "sat"};
        if (dayName != null && dayName.length() >= 3) {
            String prefix = dayName.substring(0, 3).toLowerCase(Locale.ENGLISH);
            for (int i = 0; i < days.length; i++) {
                if (days[i].equals(prefix)) {
                    // Calendar.SUNDAY is 1 and the weekday constants are consecutive, so index 4
                    // ("thu") gives 5, which is Calendar.THURSDAY.
                    return Calendar.SUNDAY + i;
                }
            }
        }
        // Null input, names shorter than three letters, and unmatched names such as "Tonight"
        // ("ton") all fall back to today's weekday in the device time zone.
        return Calendar.getInstance().get(Calendar.DAY_OF_WEEK);
    }

    public static void closeStreamQuietly(InputStream stream) {
        if (stream != null) {
            try {
                // A failing close is logged and swallowed, so callers can use this during cleanup
                // without another try block.
                stream.close();
            } catch (IOException e) {
                LogManager.w("Utils", "Could not close stream", e);
            }
        }
    }

    public static void longToast(Context context, String text) {
        Toast.makeText(context, text, Toast.LENGTH_LONG).show();
    }

    /** Index of a radar zoom level (radarzz .. wzcountry), -1 if unknown. */
    public static int radarZoomToIndex(String zoom) {
        // A null or unknown zoom matches no entry, because equals on a non-null element never
        // matches null, and the method returns -1.
        for (int i = 0; i < RADAR_ZOOM_LEVELS.length; i++) {
            if (RADAR_ZOOM_LEVELS[i].equals(zoom)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Loads {newer frames are due}: true when no frame of this radar code and zoom is cached
     * within the radar frame validity, or when the lightning or observation layer is wanted and
     * the newest cached frame has none.
     */
    public static Loader<boolean[]> checkForRadarUpdate(String zoom, String code, long lastTs, Context context,
                                                        boolean lightning, boolean obf, int zoomIndex) {
        return new AsyncTaskLoader<boolean[]>(context) {
            @Override
            protected void onStartLoading() {
                // Every start of the loader, including a restart, runs the query again instead of
                // reusing an earlier result.
                forceLoad();
            }

            @Override
            public boolean[] loadInBackground() {
                // Rows for this radar code and zoom are sorted newest first, so the first row is
                // the latest cached frame.
                Cursor c = context.getContentResolver().query(getRadarFramesUri(context), null,
                        "radar_code=? AND radar_zoom=?", new String[]{code, zoom}, "timestamp DESC");
                // The null and empty-cursor checks short-circuit before any column is read.
                // Because && binds tighter than ||, a missing lightning or observation image
                // counts only when that layer is requested. If the newest update_time is older
                // than the radar validity cut-off, the result is true whatever the layer flags.
                boolean update = c == null || !c.moveToFirst()
                        || c.getLong(c.getColumnIndex("update_time")) < getValidWxDataTime(3).getTimeInMillis()
                        || lightning && TextUtils.isEmpty(c.getString(c.getColumnIndex("lightning_image_filename")))
                        || obf && TextUtils.isEmpty(c.getString(c.getColumnIndex("obf_image_filename")));
                if (c != null) {
                    c.close();
                }
                // The single flag is wrapped in a one-element array to fit the loader's result
                // type.
                return new boolean[]{update};
            }
        };
    }

    /** True when the current time at the location is before sunrise or after sunset. */
    public static boolean isNight(GarvilorLocation loc, Calendar sunrise, Calendar sunset) {
        if (sunrise == null || sunset == null) {
            // Without both times, the location is treated as daytime.
            return false;
        }
        // The current time is read in the location's time zone, or the device zone when there is
        // no location. Sunrise and sunset hours are read in whatever zone their own calendars
        // carry.
        Calendar now = loc != null ? Calendar.getInstance(loc.getTimeZone()) : Calendar.getInstance();
        int minutes = now.get(Calendar.HOUR_OF_DAY) * 60 + now.get(Calendar.MINUTE);
        int rise = sunrise.get(Calendar.HOUR_OF_DAY) * 60 + sunrise.get(Calendar.MINUTE);
        int set = sunset.get(Calendar.HOUR_OF_DAY) * 60 + sunset.get(Calendar.MINUTE);
        // Only minutes of the day are compared and dates are ignored. With sunrise 06:30 (390) and
        // sunset 19:45 (1185), 05:59 (359) and 19:45 itself are night, while 12:00 (720) is day.
        return minutes < rise || minutes >= set;
    }

    public static int[] concatIntArrays(int[]... arrays) {
        // Works in two passes: the first sizes the result, counting null arrays as empty, and the
        // second copies each non-null array in argument order. Passing no arrays gives an empty
        // array.
        int length = 0;
        for (int[] array : arrays) {
            length += array == null ? 0 : array.length;
        }
        int[] result = new int[length];
        int pos = 0;
        for (int[] array : arrays) {
            if (array != null) {
                System.arraycopy(array, 0, result, pos, array.length);
                pos += array.length;
            }
        }
        return result;
    }
}
