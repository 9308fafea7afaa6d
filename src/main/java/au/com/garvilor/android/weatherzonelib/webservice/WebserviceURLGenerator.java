/*
 * Assembles web-service request URLs from a base address that a stored setting can replace.
 * getBaseUrl reads the setting whenever it gets a context and caches the result in a static field.
 * The radar frames URL passes no context, so it uses whichever base was cached last, or the
 * configured default. Location requests share one query prefix of format, location type, location
 * code and user id, and each request adds its own flags.
 */
package au.com.garvilor.android.weatherzonelib.webservice;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import au.com.garvilor.android.weatherzonelib.util.ConfigValues;
import au.com.garvilor.android.weatherzonelib.util.Utils;

import java.net.URI;

/**
 * Builds the XML web-service and radar-frames URLs. The base is ConfigValues.WS_BASE_URL unless
 * the web-service settings (preferences "web_service", key "base_url") name another host.
 */
public class WebserviceURLGenerator {
    /**
     * This field is shared by all calls. It holds the last base read with a context and stays null
     * until the first such read.
     */
    private static String sBaseUrl;

    public static String getBaseUrl(Context context) {
        if (context != null) {
            String base = context.getSharedPreferences("web_service", Context.MODE_PRIVATE).getString("base_url", null);
            sBaseUrl = TextUtils.isEmpty(base) ? ConfigValues.WS_BASE_URL : (base.endsWith("/") ? base : base + "/");
        }
        return sBaseUrl != null ? sBaseUrl : ConfigValues.WS_BASE_URL;
    }

    private static Uri.Builder builder(Context context, String type, String code) {
        // The user id is chosen by which package is running, through Utils.isPlus.
        return Uri.parse(getBaseUrl(context)).buildUpon()
                .appendQueryParameter("format", "xml")
                .appendQueryParameter("lt", type)
                .appendQueryParameter("lc", code)
                .appendQueryParameter("u", Utils.isPlus(context) ? ConfigValues.WS_PLUS_UID : ConfigValues.WS_FREE_UID);
    }

    /** Forecasts (7 days with point forecasts), conditions, district forecasts, warnings, radar image and ad providers. */
    public static URI getURLForForecastsAndObsForLocation(Context context, String type, String code) {
        return URI.create(builder(context, type, code)
                .appendQueryParameter("fc", String.valueOf(ConfigValues.FORECAST_DAYS))
                .appendQueryParameter("pf", "1")
                .appendQueryParameter("dist_fc", "1")
                .appendQueryParameter("obs", "1")
                .appendQueryParameter("warn", "1")
                .appendQueryParameter("images", "1")
                .appendQueryParameter("ad_providers", "1")
                .build().toString());
    }

    public static URI getURLForHistoricalObsForLocation(Context context, String type, String code) {
        return URI.create(builder(context, type, code)
                .appendQueryParameter("histobs", "1")
                .build().toString());
    }

    /** The radar animator's frame list (JSON) for a radar code, zoom level and image size. */
    public static String getURLForRadarFramesJson(String code, String zoom, String resolution, boolean includeExtras) {
        // With a null context, this uses the base cached by an earlier call that had a context;
        // before any such call, it uses the configured default.
        return Uri.parse(getBaseUrl(null)).buildUpon()
                .appendPath("radar_frames.json")
                .appendQueryParameter("code", code)
                .appendQueryParameter("zoom", zoom)
                .appendQueryParameter("res", resolution)
                .appendQueryParameter("extras", includeExtras ? "1" : "0")
                .build().toString();
    }
}
