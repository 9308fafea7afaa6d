/*
 * Builds seven fixed lookup tables that turn a weather condition string, such as "sunny" or
 * "rain_clearing", into an Android drawable resource id. One table picks a full background image.
 * Six pick a condition icon: small, medium or large, each in a day set (wx_ resources) and a night
 * set (wxn_ resources). Each table is filled once in the class's static initializer, then
 * published as a read-only view. All seven tables use the same 52 keys, so a caller can look up
 * the same condition string in any of them.
 */
package au.com.garvilor.android.weatherzonelib.constants;

import au.com.garvilor.android.weatherzonelib.R;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * Holds only public static final tables and no instance state or methods. Callers read a field
 * directly, for example Icons.smallIconMap.get(condition), and cast the result to Integer because
 * the maps are raw types. The first access to any field initializes the class, which runs the
 * static block below once and fills every table before any read. Keys are matched exactly and
 * case-sensitively, so a condition string with other casing or spelling finds nothing.
 */
public class Icons {
    // these need to be keyed using the condition key

    public final static Map smallIconMap;
    /**
     * Day-time medium icons, filled in the static block with the _m resources. The small day table
     * declared just above works the same way with the _s resources. A condition missing from
     * either table gives null from get, so callers must handle null before using the value as a
     * resource id.
     */
    public final static Map mediumIconMap;

    /**
     * Day-time large icons, keyed like the other icon tables and holding the _l resource variants.
     */
    public final static Map largeIconMap;
    /**
     * Night icon tables use the same keys as their day counterparts but point at wxn_ resources,
     * so the caller alone decides between day and night by choosing which field to read.
     */
    public final static Map smallIconNightMap;
    /**
     * Night medium icons; holds the same key set as mediumIconMap.
     */
    public final static Map mediumIconNightMap;
    /**
     * Night large icons; holds the same key set as largeIconMap.
     */
    public final static Map largeIconNightMap;

    /**
     * Background image per condition. Many keys share an image: all 52 keys map to just six wz_
     * drawables (clear, mostly_clear, mostly_cloudy, cloudy, rain, storm). There is no separate
     * night background table.
     */
    public final static Map backgroundMap;

    static {
        // Each table is first built in a local mutable HashMap and only then wrapped. No reference
        // to the local map escapes the block, so once wrapped the published view can never change.
        Map t_backgroundMap = new HashMap();

        // background image mapping
        t_backgroundMap.put("sunny", R.drawable.wz_clear);
        t_backgroundMap.put("clear", R.drawable.wz_clear);
        // "mostly_clear" gets wz_mostly_clear here, while in every icon table the same key uses
        // the cloud_increasing icon. Background and icon groupings are therefore independent and
        // must be edited separately.
        t_backgroundMap.put("mostly_clear", R.drawable.wz_mostly_clear);
        // Fog, frost, haze and wind have no background image of their own. All of them reuse
        // wz_clear, as do both "then_sunny" forms.
        t_backgroundMap.put("fog_then_sunny", R.drawable.wz_clear);
        t_backgroundMap.put("fog", R.drawable.wz_clear);
        t_backgroundMap.put("frost_then_sunny", R.drawable.wz_clear);
        t_backgroundMap.put("frost", R.drawable.wz_clear);
        t_backgroundMap.put("hazy", R.drawable.wz_clear);
        t_backgroundMap.put("windy", R.drawable.wz_clear);
        // "increasing_sunshine" and "mostly_sunny" share the mostly_clear background with
        // "mostly_clear" and "cloud_increasing".
        t_backgroundMap.put("increasing_sunshine", R.drawable.wz_mostly_clear);
        t_backgroundMap.put("mostly_sunny", R.drawable.wz_mostly_clear);
        t_backgroundMap.put("cloud_and_wind_increasing", R.drawable.wz_mostly_cloudy);
        t_backgroundMap.put("cloud_increasing", R.drawable.wz_mostly_clear);
        // Light or passing showers use wz_mostly_cloudy, not the rain image. Seven keys reach
        // wz_mostly_cloudy this way: cloud_and_wind_increasing, clearing_shower, possible_shower,
        // drizzle_clearing, late_shower, showers_easing and showers_increasing.
        t_backgroundMap.put("clearing_shower", R.drawable.wz_mostly_cloudy);
        t_backgroundMap.put("possible_shower", R.drawable.wz_mostly_cloudy);
        // The "mostly_cloudy" key maps to wz_cloudy, not to wz_mostly_cloudy. Overcast, cloudy and
        // mostly cloudy all share one background.
        t_backgroundMap.put("mostly_cloudy", R.drawable.wz_cloudy);
        t_backgroundMap.put("overcast", R.drawable.wz_cloudy);
        t_backgroundMap.put("cloudy", R.drawable.wz_cloudy);
        // Drizzle counts as rain for the background, while "drizzle_clearing" two lines down drops
        // back to mostly cloudy.
        t_backgroundMap.put("drizzle", R.drawable.wz_rain);
        t_backgroundMap.put("drizzle_clearing", R.drawable.wz_mostly_cloudy);
        t_backgroundMap.put("heavy_rain", R.drawable.wz_rain);
        // Plural and singular forms ("heavy_showers" and "heavy_shower") are separate keys.
        // Removing either would make that spelling return null.
        t_backgroundMap.put("heavy_showers", R.drawable.wz_rain);
        t_backgroundMap.put("heavy_shower", R.drawable.wz_rain);
        t_backgroundMap.put("late_shower", R.drawable.wz_mostly_cloudy);
        t_backgroundMap.put("rain", R.drawable.wz_rain);
        t_backgroundMap.put("rain_and_snow", R.drawable.wz_rain);
        t_backgroundMap.put("rain_clearing", R.drawable.wz_rain);
        t_backgroundMap.put("rain_developing", R.drawable.wz_rain);
        t_backgroundMap.put("rain_tending_to_snow", R.drawable.wz_rain);
        t_backgroundMap.put("showers", R.drawable.wz_rain);
        t_backgroundMap.put("shower", R.drawable.wz_rain);
        // Easing and increasing showers are treated alike here: both use wz_mostly_cloudy.
        t_backgroundMap.put("showers_easing", R.drawable.wz_mostly_cloudy);
        t_backgroundMap.put("showers_increasing", R.drawable.wz_mostly_cloudy);
        t_backgroundMap.put("snow", R.drawable.wz_rain);
        t_backgroundMap.put("snowfalls_clearing", R.drawable.wz_rain);
        t_backgroundMap.put("snow_developing", R.drawable.wz_rain);
        t_backgroundMap.put("snow_showers", R.drawable.wz_rain);
        t_backgroundMap.put("snow_shower", R.drawable.wz_rain);
        t_backgroundMap.put("snow_tending_to_rain", R.drawable.wz_rain);
        // Every windy-with-precipitation key uses wz_rain, including "windy_with_snow".
        t_backgroundMap.put("windy_with_rain", R.drawable.wz_rain);
        t_backgroundMap.put("windy_with_showers", R.drawable.wz_rain);
        t_backgroundMap.put("windy_with_shower", R.drawable.wz_rain);
        t_backgroundMap.put("windy_with_snow", R.drawable.wz_rain);
        t_backgroundMap.put("wind_and_rain_increasing", R.drawable.wz_rain);
        t_backgroundMap.put("wind_and_showers_easing", R.drawable.wz_rain);
        // Every thunder-related key, including "thundersnow" and "thunderstorms_clearing", uses
        // the single storm background.
        t_backgroundMap.put("late_thunder", R.drawable.wz_storm);
        t_backgroundMap.put("possible_thunderstorm", R.drawable.wz_storm);
        t_backgroundMap.put("thunderstorms", R.drawable.wz_storm);
        t_backgroundMap.put("thunderstorm", R.drawable.wz_storm);
        t_backgroundMap.put("thundersnow", R.drawable.wz_storm);
        t_backgroundMap.put("thunderstorms_clearing", R.drawable.wz_storm);
        t_backgroundMap.put("possible_thundersnow", R.drawable.wz_storm);

        // Wrapping with Collections.unmodifiableMap makes put, remove or clear through
        // backgroundMap throw UnsupportedOperationException. Reads such as get("fog") still return
        // R.drawable.wz_clear as an autoboxed Integer.
        backgroundMap = Collections.unmodifiableMap(t_backgroundMap);


        // The small day icon table comes next. Its 52 keys match the background table's keys, but
        // they are grouped differently onto icons.
        Map t_smallIconMap = new HashMap();

        // Worked example: smallIconMap.get("clear") returns R.drawable.wx_sunny_s, the same value
        // as get("sunny"). get("Clear") returns null because of the capital letter.
        t_smallIconMap.put("sunny", R.drawable.wx_sunny_s);
        t_smallIconMap.put("clear", R.drawable.wx_sunny_s);
        // "fog" and "hazy" both reuse the fog_then_sunny icon, so fog and haze look the same at
        // this size.
        t_smallIconMap.put("fog_then_sunny", R.drawable.wx_fog_then_sunny_s);
        t_smallIconMap.put("fog", R.drawable.wx_fog_then_sunny_s);
        // Plain "frost" shares the frost_then_sunny icon.
        t_smallIconMap.put("frost_then_sunny", R.drawable.wx_frost_then_sunny_s);
        t_smallIconMap.put("frost", R.drawable.wx_frost_then_sunny_s);
        t_smallIconMap.put("hazy", R.drawable.wx_fog_then_sunny_s);
        t_smallIconMap.put("windy", R.drawable.wx_windy_s);
        // Four keys share the cloud_increasing icon: increasing_sunshine, mostly_clear,
        // mostly_sunny and cloud_increasing.
        t_smallIconMap.put("increasing_sunshine", R.drawable.wx_cloud_increasing_s);
        t_smallIconMap.put("mostly_clear", R.drawable.wx_cloud_increasing_s);
        t_smallIconMap.put("mostly_sunny", R.drawable.wx_cloud_increasing_s);
        // Only this key uses the cloud_and_wind_increasing icon.
        t_smallIconMap.put("cloud_and_wind_increasing", R.drawable.wx_cloud_and_wind_increasing_s);
        t_smallIconMap.put("cloud_increasing", R.drawable.wx_cloud_increasing_s);
        // The clearing_shower icon covers clearing_shower, possible_shower, drizzle_clearing,
        // late_shower, showers_easing and showers_increasing.
        t_smallIconMap.put("clearing_shower", R.drawable.wx_clearing_shower_s);
        t_smallIconMap.put("possible_shower", R.drawable.wx_clearing_shower_s);
        // "mostly_cloudy" and "cloudy" share the cloudy icon, while "overcast" has an icon of its
        // own.
        t_smallIconMap.put("mostly_cloudy", R.drawable.wx_cloudy_s);
        t_smallIconMap.put("overcast", R.drawable.wx_overcast_s);
        t_smallIconMap.put("cloudy", R.drawable.wx_cloudy_s);
        // Drizzle has its own icon, but "drizzle_clearing" reuses clearing_shower.
        t_smallIconMap.put("drizzle", R.drawable.wx_drizzle_s);
        t_smallIconMap.put("drizzle_clearing", R.drawable.wx_clearing_shower_s);
        t_smallIconMap.put("heavy_rain", R.drawable.wx_heavy_rain_s);
        t_smallIconMap.put("heavy_showers", R.drawable.wx_rain_clearing_s);
        t_smallIconMap.put("heavy_shower", R.drawable.wx_rain_clearing_s);
        t_smallIconMap.put("late_shower", R.drawable.wx_clearing_shower_s);
        t_smallIconMap.put("rain", R.drawable.wx_heavy_rain_s);
        // "rain_and_snow" and "rain_tending_to_snow" use the snow icon, unlike the background
        // table, which sends them to rain.
        t_smallIconMap.put("rain_and_snow", R.drawable.wx_snow_s);
        t_smallIconMap.put("rain_clearing", R.drawable.wx_rain_clearing_s);
        t_smallIconMap.put("rain_developing", R.drawable.wx_rain_clearing_s);
        t_smallIconMap.put("rain_tending_to_snow", R.drawable.wx_snow_s);
        t_smallIconMap.put("showers", R.drawable.wx_rain_clearing_s);
        t_smallIconMap.put("shower", R.drawable.wx_rain_clearing_s);
        t_smallIconMap.put("showers_easing", R.drawable.wx_clearing_shower_s);
        t_smallIconMap.put("showers_increasing", R.drawable.wx_clearing_shower_s);
        t_smallIconMap.put("snow", R.drawable.wx_snow_s);
        // "snowfalls_clearing" shares the snow_developing icon. The other snow keys use the plain
        // snow icon.
        t_smallIconMap.put("snowfalls_clearing", R.drawable.wx_snow_developing_s);
        t_smallIconMap.put("snow_developing", R.drawable.wx_snow_developing_s);
        t_smallIconMap.put("snow_showers", R.drawable.wx_snow_s);
        t_smallIconMap.put("snow_shower", R.drawable.wx_snow_s);
        t_smallIconMap.put("snow_tending_to_rain", R.drawable.wx_snow_s);
        // "windy_with_rain" and "windy_with_snow" have their own icons. Windy showers and
        // "wind_and_showers_easing" reuse wind_and_rain_increasing.
        t_smallIconMap.put("windy_with_rain", R.drawable.wx_windy_with_rain_s);
        t_smallIconMap.put("windy_with_showers", R.drawable.wx_wind_and_rain_increasing_s);
        t_smallIconMap.put("windy_with_shower", R.drawable.wx_wind_and_rain_increasing_s);
        t_smallIconMap.put("windy_with_snow", R.drawable.wx_windy_with_snow_s);
        t_smallIconMap.put("wind_and_rain_increasing", R.drawable.wx_wind_and_rain_increasing_s);
        t_smallIconMap.put("wind_and_showers_easing", R.drawable.wx_wind_and_rain_increasing_s);
        // The late_thunder icon covers late_thunder, possible_thunderstorm and
        // thunderstorms_clearing. The other thunder keys, including both thundersnow forms, use
        // the thunderstorms icon.
        t_smallIconMap.put("late_thunder", R.drawable.wx_late_thunder_s);
        t_smallIconMap.put("possible_thunderstorm", R.drawable.wx_late_thunder_s);
        t_smallIconMap.put("thunderstorms", R.drawable.wx_thunderstorms_s);
        t_smallIconMap.put("thunderstorm", R.drawable.wx_thunderstorms_s);
        t_smallIconMap.put("thundersnow", R.drawable.wx_thunderstorms_s);
        t_smallIconMap.put("thunderstorms_clearing", R.drawable.wx_late_thunder_s);
        t_smallIconMap.put("possible_thundersnow", R.drawable.wx_thunderstorms_s);

        // Published read-only like the background table. The small local map stays reachable only
        // through this view.
        smallIconMap = Collections.unmodifiableMap(t_smallIconMap);

        // medium icon mapping
        Map t_mediumIconMap = new HashMap();

        // The medium day table repeats the small table key for key, with _m resources in place of
        // _s. A change to one icon grouping has to be copied into all six icon tables to keep them
        // in step.
        t_mediumIconMap.put("sunny", R.drawable.wx_sunny_m);
        t_mediumIconMap.put("clear", R.drawable.wx_sunny_m);
        t_mediumIconMap.put("fog_then_sunny", R.drawable.wx_fog_then_sunny_m);
        t_mediumIconMap.put("fog", R.drawable.wx_fog_then_sunny_m);
        t_mediumIconMap.put("frost_then_sunny", R.drawable.wx_frost_then_sunny_m);
        t_mediumIconMap.put("frost", R.drawable.wx_frost_then_sunny_m);
        t_mediumIconMap.put("hazy", R.drawable.wx_fog_then_sunny_m);
        t_mediumIconMap.put("windy", R.drawable.wx_windy_m);
        t_mediumIconMap.put("increasing_sunshine", R.drawable.wx_cloud_increasing_m);
        t_mediumIconMap.put("mostly_clear", R.drawable.wx_cloud_increasing_m);
        t_mediumIconMap.put("mostly_sunny", R.drawable.wx_cloud_increasing_m);
        t_mediumIconMap.put("cloud_and_wind_increasing", R.drawable.wx_cloud_and_wind_increasing_m);
        t_mediumIconMap.put("cloud_increasing", R.drawable.wx_cloud_increasing_m);
        t_mediumIconMap.put("clearing_shower", R.drawable.wx_clearing_shower_m);
        t_mediumIconMap.put("possible_shower", R.drawable.wx_clearing_shower_m);
        t_mediumIconMap.put("mostly_cloudy", R.drawable.wx_cloudy_m);
        t_mediumIconMap.put("overcast", R.drawable.wx_overcast_m);
        t_mediumIconMap.put("cloudy", R.drawable.wx_cloudy_m);
        t_mediumIconMap.put("drizzle", R.drawable.wx_drizzle_m);
        t_mediumIconMap.put("drizzle_clearing", R.drawable.wx_clearing_shower_m);
        // As in the small table, "heavy_rain" and "rain" share one icon, and shower keys use
        // rain_clearing.
        t_mediumIconMap.put("heavy_rain", R.drawable.wx_heavy_rain_m);
        t_mediumIconMap.put("heavy_showers", R.drawable.wx_rain_clearing_m);
        t_mediumIconMap.put("heavy_shower", R.drawable.wx_rain_clearing_m);
        t_mediumIconMap.put("late_shower", R.drawable.wx_clearing_shower_m);
        t_mediumIconMap.put("rain", R.drawable.wx_heavy_rain_m);
        t_mediumIconMap.put("rain_and_snow", R.drawable.wx_snow_m);
        t_mediumIconMap.put("rain_clearing", R.drawable.wx_rain_clearing_m);
        t_mediumIconMap.put("rain_developing", R.drawable.wx_rain_clearing_m);
        t_mediumIconMap.put("rain_tending_to_snow", R.drawable.wx_snow_m);
        t_mediumIconMap.put("showers", R.drawable.wx_rain_clearing_m);
        t_mediumIconMap.put("shower", R.drawable.wx_rain_clearing_m);
        t_mediumIconMap.put("showers_easing", R.drawable.wx_clearing_shower_m);
        t_mediumIconMap.put("showers_increasing", R.drawable.wx_clearing_shower_m);
        t_mediumIconMap.put("snow", R.drawable.wx_snow_m);
        // "snowfalls_clearing" and "snow_developing" share the snow_developing icon at this size
        // too.
        t_mediumIconMap.put("snowfalls_clearing", R.drawable.wx_snow_developing_m);
        t_mediumIconMap.put("snow_developing", R.drawable.wx_snow_developing_m);
        t_mediumIconMap.put("snow_showers", R.drawable.wx_snow_m);
        t_mediumIconMap.put("snow_shower", R.drawable.wx_snow_m);
        t_mediumIconMap.put("snow_tending_to_rain", R.drawable.wx_snow_m);
        t_mediumIconMap.put("windy_with_rain", R.drawable.wx_windy_with_rain_m);
        t_mediumIconMap.put("windy_with_showers", R.drawable.wx_wind_and_rain_increasing_m);
        t_mediumIconMap.put("windy_with_shower", R.drawable.wx_wind_and_rain_increasing_m);
        t_mediumIconMap.put("windy_with_snow", R.drawable.wx_windy_with_snow_m);
        t_mediumIconMap.put("wind_and_rain_increasing", R.drawable.wx_wind_and_rain_increasing_m);
        t_mediumIconMap.put("wind_and_showers_easing", R.drawable.wx_wind_and_rain_increasing_m);
        // Thunder groupings match the small table: late_thunder for possible or clearing storms,
        // and thunderstorms for the rest.
        t_mediumIconMap.put("late_thunder", R.drawable.wx_late_thunder_m);
        t_mediumIconMap.put("possible_thunderstorm", R.drawable.wx_late_thunder_m);
        t_mediumIconMap.put("thunderstorms", R.drawable.wx_thunderstorms_m);
        t_mediumIconMap.put("thunderstorm", R.drawable.wx_thunderstorms_m);
        t_mediumIconMap.put("thundersnow", R.drawable.wx_thunderstorms_m);
        t_mediumIconMap.put("thunderstorms_clearing", R.drawable.wx_late_thunder_m);
        t_mediumIconMap.put("possible_thundersnow", R.drawable.wx_thunderstorms_m);

        // From here on mediumIconMap is read-only.
        mediumIconMap = Collections.unmodifiableMap(t_mediumIconMap);

        // large icon mapping
        Map t_largeIconMap = new HashMap();

        // The large day table follows the same key-to-icon grouping with _l resources. For
        // example, largeIconMap.get("mostly_sunny") returns R.drawable.wx_cloud_increasing_l.
        t_largeIconMap.put("sunny", R.drawable.wx_sunny_l);
        t_largeIconMap.put("clear", R.drawable.wx_sunny_l);
        t_largeIconMap.put("fog_then_sunny", R.drawable.wx_fog_then_sunny_l);
        t_largeIconMap.put("fog", R.drawable.wx_fog_then_sunny_l);
        t_largeIconMap.put("frost_then_sunny", R.drawable.wx_frost_then_sunny_l);
        t_largeIconMap.put("frost", R.drawable.wx_frost_then_sunny_l);
        t_largeIconMap.put("hazy", R.drawable.wx_fog_then_sunny_l);
        t_largeIconMap.put("windy", R.drawable.wx_windy_l);
        t_largeIconMap.put("increasing_sunshine", R.drawable.wx_cloud_increasing_l);
        t_largeIconMap.put("mostly_clear", R.drawable.wx_cloud_increasing_l);
        t_largeIconMap.put("mostly_sunny", R.drawable.wx_cloud_increasing_l);
        t_largeIconMap.put("cloud_and_wind_increasing", R.drawable.wx_cloud_and_wind_increasing_l);
        t_largeIconMap.put("cloud_increasing", R.drawable.wx_cloud_increasing_l);
        t_largeIconMap.put("clearing_shower", R.drawable.wx_clearing_shower_l);
        t_largeIconMap.put("possible_shower", R.drawable.wx_clearing_shower_l);
        t_largeIconMap.put("mostly_cloudy", R.drawable.wx_cloudy_l);
        // "overcast" keeps its own icon while "mostly_cloudy" and "cloudy" share one, the same as
        // at the other sizes.
        t_largeIconMap.put("overcast", R.drawable.wx_overcast_l);
        t_largeIconMap.put("cloudy", R.drawable.wx_cloudy_l);
        t_largeIconMap.put("drizzle", R.drawable.wx_drizzle_l);
        t_largeIconMap.put("drizzle_clearing", R.drawable.wx_clearing_shower_l);
        t_largeIconMap.put("heavy_rain", R.drawable.wx_heavy_rain_l);
        t_largeIconMap.put("heavy_showers", R.drawable.wx_rain_clearing_l);
        t_largeIconMap.put("heavy_shower", R.drawable.wx_rain_clearing_l);
        t_largeIconMap.put("late_shower", R.drawable.wx_clearing_shower_l);
        t_largeIconMap.put("rain", R.drawable.wx_heavy_rain_l);
        // Mixed rain-and-snow keys use the snow icon at this size as well.
        t_largeIconMap.put("rain_and_snow", R.drawable.wx_snow_l);
        t_largeIconMap.put("rain_clearing", R.drawable.wx_rain_clearing_l);
        t_largeIconMap.put("rain_developing", R.drawable.wx_rain_clearing_l);
        t_largeIconMap.put("rain_tending_to_snow", R.drawable.wx_snow_l);
        t_largeIconMap.put("showers", R.drawable.wx_rain_clearing_l);
        t_largeIconMap.put("shower", R.drawable.wx_rain_clearing_l);
        t_largeIconMap.put("showers_easing", R.drawable.wx_clearing_shower_l);
        t_largeIconMap.put("showers_increasing", R.drawable.wx_clearing_shower_l);
        t_largeIconMap.put("snow", R.drawable.wx_snow_l);
        t_largeIconMap.put("snowfalls_clearing", R.drawable.wx_snow_developing_l);
        t_largeIconMap.put("snow_developing", R.drawable.wx_snow_developing_l);
        t_largeIconMap.put("snow_showers", R.drawable.wx_snow_l);
        t_largeIconMap.put("snow_shower", R.drawable.wx_snow_l);
        t_largeIconMap.put("snow_tending_to_rain", R.drawable.wx_snow_l);
        t_largeIconMap.put("windy_with_rain", R.drawable.wx_windy_with_rain_l);
        t_largeIconMap.put("windy_with_showers", R.drawable.wx_wind_and_rain_increasing_l);
        t_largeIconMap.put("windy_with_shower", R.drawable.wx_wind_and_rain_increasing_l);
        t_largeIconMap.put("windy_with_snow", R.drawable.wx_windy_with_snow_l);
        t_largeIconMap.put("wind_and_rain_increasing", R.drawable.wx_wind_and_rain_increasing_l);
        t_largeIconMap.put("wind_and_showers_easing", R.drawable.wx_wind_and_rain_increasing_l);
        t_largeIconMap.put("late_thunder", R.drawable.wx_late_thunder_l);
        t_largeIconMap.put("possible_thunderstorm", R.drawable.wx_late_thunder_l);
        t_largeIconMap.put("thunderstorms", R.drawable.wx_thunderstorms_l);
        t_largeIconMap.put("thunderstorm", R.drawable.wx_thunderstorms_l);
        t_largeIconMap.put("thundersnow", R.drawable.wx_thunderstorms_l);
        t_largeIconMap.put("thunderstorms_clearing", R.drawable.wx_late_thunder_l);
        t_largeIconMap.put("possible_thundersnow", R.drawable.wx_thunderstorms_l);

        // largeIconMap is now fixed. None of these tables reads another during setup, so the order
        // they are built in does not matter.
        largeIconMap = Collections.unmodifiableMap(t_largeIconMap);

        // night variants

        // large icon mapping
        Map t_largeIconNightMap = new HashMap();

        // The large night table uses wxn_ resources with the _l suffix and the same grouping as
        // the day table. For example, largeIconNightMap.get("fog") returns
        // R.drawable.wxn_fog_then_sunny_l.
        t_largeIconNightMap.put("sunny", R.drawable.wxn_sunny_l);
        t_largeIconNightMap.put("clear", R.drawable.wxn_sunny_l);
        t_largeIconNightMap.put("fog_then_sunny", R.drawable.wxn_fog_then_sunny_l);
        t_largeIconNightMap.put("fog", R.drawable.wxn_fog_then_sunny_l);
        t_largeIconNightMap.put("frost_then_sunny", R.drawable.wxn_frost_then_sunny_l);
        t_largeIconNightMap.put("frost", R.drawable.wxn_frost_then_sunny_l);
        t_largeIconNightMap.put("hazy", R.drawable.wxn_fog_then_sunny_l);
        t_largeIconNightMap.put("windy", R.drawable.wxn_windy_l);
        t_largeIconNightMap.put("increasing_sunshine", R.drawable.wxn_cloud_increasing_l);
        // At night "mostly_clear" and "mostly_sunny" still share the cloud_increasing icon with
        // "increasing_sunshine".
        t_largeIconNightMap.put("mostly_clear", R.drawable.wxn_cloud_increasing_l);
        t_largeIconNightMap.put("mostly_sunny", R.drawable.wxn_cloud_increasing_l);
        t_largeIconNightMap.put("cloud_and_wind_increasing", R.drawable.wxn_cloud_and_wind_increasing_l);
        t_largeIconNightMap.put("cloud_increasing", R.drawable.wxn_cloud_increasing_l);
        t_largeIconNightMap.put("clearing_shower", R.drawable.wxn_clearing_shower_l);
        t_largeIconNightMap.put("possible_shower", R.drawable.wxn_clearing_shower_l);
        t_largeIconNightMap.put("mostly_cloudy", R.drawable.wxn_cloudy_l);
        t_largeIconNightMap.put("overcast", R.drawable.wxn_overcast_l);
        t_largeIconNightMap.put("cloudy", R.drawable.wxn_cloudy_l);
        t_largeIconNightMap.put("drizzle", R.drawable.wxn_drizzle_l);
        t_largeIconNightMap.put("drizzle_clearing", R.drawable.wxn_clearing_shower_l);
        t_largeIconNightMap.put("heavy_rain", R.drawable.wxn_heavy_rain_l);
        t_largeIconNightMap.put("heavy_showers", R.drawable.wxn_rain_clearing_l);
        t_largeIconNightMap.put("heavy_shower", R.drawable.wxn_rain_clearing_l);
        t_largeIconNightMap.put("late_shower", R.drawable.wxn_clearing_shower_l);
        t_largeIconNightMap.put("rain", R.drawable.wxn_heavy_rain_l);
        t_largeIconNightMap.put("rain_and_snow", R.drawable.wxn_snow_l);
        t_largeIconNightMap.put("rain_clearing", R.drawable.wxn_rain_clearing_l);
        t_largeIconNightMap.put("rain_developing", R.drawable.wxn_rain_clearing_l);
        t_largeIconNightMap.put("rain_tending_to_snow", R.drawable.wxn_snow_l);
        t_largeIconNightMap.put("showers", R.drawable.wxn_rain_clearing_l);
        t_largeIconNightMap.put("shower", R.drawable.wxn_rain_clearing_l);
        t_largeIconNightMap.put("showers_easing", R.drawable.wxn_clearing_shower_l);
        t_largeIconNightMap.put("showers_increasing", R.drawable.wxn_clearing_shower_l);
        t_largeIconNightMap.put("snow", R.drawable.wxn_snow_l);
        t_largeIconNightMap.put("snowfalls_clearing", R.drawable.wxn_snow_developing_l);
        t_largeIconNightMap.put("snow_developing", R.drawable.wxn_snow_developing_l);
        t_largeIconNightMap.put("snow_showers", R.drawable.wxn_snow_l);
        t_largeIconNightMap.put("snow_shower", R.drawable.wxn_snow_l);
        t_largeIconNightMap.put("snow_tending_to_rain", R.drawable.wxn_snow_l);
        // Windy keys keep the day grouping: rain and snow have their own icons, and showers reuse
        // wind_and_rain_increasing.
        t_largeIconNightMap.put("windy_with_rain", R.drawable.wxn_windy_with_rain_l);
        t_largeIconNightMap.put("windy_with_showers", R.drawable.wxn_wind_and_rain_increasing_l);
        t_largeIconNightMap.put("windy_with_shower", R.drawable.wxn_wind_and_rain_increasing_l);
        t_largeIconNightMap.put("windy_with_snow", R.drawable.wxn_windy_with_snow_l);
        t_largeIconNightMap.put("wind_and_rain_increasing", R.drawable.wxn_wind_and_rain_increasing_l);
        t_largeIconNightMap.put("wind_and_showers_easing", R.drawable.wxn_wind_and_rain_increasing_l);
        t_largeIconNightMap.put("late_thunder", R.drawable.wxn_late_thunder_l);
        t_largeIconNightMap.put("possible_thunderstorm", R.drawable.wxn_late_thunder_l);
        t_largeIconNightMap.put("thunderstorms", R.drawable.wxn_thunderstorms_l);
        t_largeIconNightMap.put("thunderstorm", R.drawable.wxn_thunderstorms_l);
        t_largeIconNightMap.put("thundersnow", R.drawable.wxn_thunderstorms_l);
        t_largeIconNightMap.put("thunderstorms_clearing", R.drawable.wxn_late_thunder_l);
        t_largeIconNightMap.put("possible_thundersnow", R.drawable.wxn_thunderstorms_l);

        // The night large table is published read-only before the small and medium night tables
        // are built. Nothing depends on that order.
        largeIconNightMap = Collections.unmodifiableMap(t_largeIconNightMap);

        // small icon mapping
        Map t_smallIconNightMap = new HashMap();

        // The small night table uses wxn_ resources with the _s suffix and repeats the small day
        // grouping exactly.
        t_smallIconNightMap.put("sunny", R.drawable.wxn_sunny_s);
        t_smallIconNightMap.put("clear", R.drawable.wxn_sunny_s);
        t_smallIconNightMap.put("fog_then_sunny", R.drawable.wxn_fog_then_sunny_s);
        t_smallIconNightMap.put("fog", R.drawable.wxn_fog_then_sunny_s);
        t_smallIconNightMap.put("frost_then_sunny", R.drawable.wxn_frost_then_sunny_s);
        t_smallIconNightMap.put("frost", R.drawable.wxn_frost_then_sunny_s);
        t_smallIconNightMap.put("hazy", R.drawable.wxn_fog_then_sunny_s);
        t_smallIconNightMap.put("windy", R.drawable.wxn_windy_s);
        t_smallIconNightMap.put("increasing_sunshine", R.drawable.wxn_cloud_increasing_s);
        t_smallIconNightMap.put("mostly_clear", R.drawable.wxn_cloud_increasing_s);
        t_smallIconNightMap.put("mostly_sunny", R.drawable.wxn_cloud_increasing_s);
        t_smallIconNightMap.put("cloud_and_wind_increasing", R.drawable.wxn_cloud_and_wind_increasing_s);
        t_smallIconNightMap.put("cloud_increasing", R.drawable.wxn_cloud_increasing_s);
        t_smallIconNightMap.put("clearing_shower", R.drawable.wxn_clearing_shower_s);
        t_smallIconNightMap.put("possible_shower", R.drawable.wxn_clearing_shower_s);
        t_smallIconNightMap.put("mostly_cloudy", R.drawable.wxn_cloudy_s);
        t_smallIconNightMap.put("overcast", R.drawable.wxn_overcast_s);
        t_smallIconNightMap.put("cloudy", R.drawable.wxn_cloudy_s);
        t_smallIconNightMap.put("drizzle", R.drawable.wxn_drizzle_s);
        t_smallIconNightMap.put("drizzle_clearing", R.drawable.wxn_clearing_shower_s);
        t_smallIconNightMap.put("heavy_rain", R.drawable.wxn_heavy_rain_s);
        // Both spellings, "heavy_showers" and "heavy_shower", must stay, since exact matching
        // gives null for any key not listed.
        t_smallIconNightMap.put("heavy_showers", R.drawable.wxn_rain_clearing_s);
        t_smallIconNightMap.put("heavy_shower", R.drawable.wxn_rain_clearing_s);
        t_smallIconNightMap.put("late_shower", R.drawable.wxn_clearing_shower_s);
        t_smallIconNightMap.put("rain", R.drawable.wxn_heavy_rain_s);
        t_smallIconNightMap.put("rain_and_snow", R.drawable.wxn_snow_s);
        t_smallIconNightMap.put("rain_clearing", R.drawable.wxn_rain_clearing_s);
        t_smallIconNightMap.put("rain_developing", R.drawable.wxn_rain_clearing_s);
        t_smallIconNightMap.put("rain_tending_to_snow", R.drawable.wxn_snow_s);
        t_smallIconNightMap.put("showers", R.drawable.wxn_rain_clearing_s);
        t_smallIconNightMap.put("shower", R.drawable.wxn_rain_clearing_s);
        t_smallIconNightMap.put("showers_easing", R.drawable.wxn_clearing_shower_s);
        t_smallIconNightMap.put("showers_increasing", R.drawable.wxn_clearing_shower_s);
        t_smallIconNightMap.put("snow", R.drawable.wxn_snow_s);
        t_smallIconNightMap.put("snowfalls_clearing", R.drawable.wxn_snow_developing_s);
        t_smallIconNightMap.put("snow_developing", R.drawable.wxn_snow_developing_s);
        t_smallIconNightMap.put("snow_showers", R.drawable.wxn_snow_s);
        t_smallIconNightMap.put("snow_shower", R.drawable.wxn_snow_s);
        t_smallIconNightMap.put("snow_tending_to_rain", R.drawable.wxn_snow_s);
        t_smallIconNightMap.put("windy_with_rain", R.drawable.wxn_windy_with_rain_s);
        t_smallIconNightMap.put("windy_with_showers", R.drawable.wxn_wind_and_rain_increasing_s);
        t_smallIconNightMap.put("windy_with_shower", R.drawable.wxn_wind_and_rain_increasing_s);
        t_smallIconNightMap.put("windy_with_snow", R.drawable.wxn_windy_with_snow_s);
        t_smallIconNightMap.put("wind_and_rain_increasing", R.drawable.wxn_wind_and_rain_increasing_s);
        t_smallIconNightMap.put("wind_and_showers_easing", R.drawable.wxn_wind_and_rain_increasing_s);
        // Thunder keys split between late_thunder and thunderstorms here just as they do by day.
        t_smallIconNightMap.put("late_thunder", R.drawable.wxn_late_thunder_s);
        t_smallIconNightMap.put("possible_thunderstorm", R.drawable.wxn_late_thunder_s);
        t_smallIconNightMap.put("thunderstorms", R.drawable.wxn_thunderstorms_s);
        t_smallIconNightMap.put("thunderstorm", R.drawable.wxn_thunderstorms_s);
        t_smallIconNightMap.put("thundersnow", R.drawable.wxn_thunderstorms_s);
        t_smallIconNightMap.put("thunderstorms_clearing", R.drawable.wxn_late_thunder_s);
        t_smallIconNightMap.put("possible_thundersnow", R.drawable.wxn_thunderstorms_s);

        // smallIconNightMap becomes read-only here.
        smallIconNightMap = Collections.unmodifiableMap(t_smallIconNightMap);

        // medium icon night mapping
        Map t_mediumIconNightMap = new HashMap();

        // The medium night table is the last one built, using wxn_ resources with the _m suffix
        // and the same 52 keys.
        t_mediumIconNightMap.put("sunny", R.drawable.wxn_sunny_m);
        t_mediumIconNightMap.put("clear", R.drawable.wxn_sunny_m);
        t_mediumIconNightMap.put("fog_then_sunny", R.drawable.wxn_fog_then_sunny_m);
        t_mediumIconNightMap.put("fog", R.drawable.wxn_fog_then_sunny_m);
        t_mediumIconNightMap.put("frost_then_sunny", R.drawable.wxn_frost_then_sunny_m);
        t_mediumIconNightMap.put("frost", R.drawable.wxn_frost_then_sunny_m);
        t_mediumIconNightMap.put("hazy", R.drawable.wxn_fog_then_sunny_m);
        t_mediumIconNightMap.put("windy", R.drawable.wxn_windy_m);
        t_mediumIconNightMap.put("increasing_sunshine", R.drawable.wxn_cloud_increasing_m);
        t_mediumIconNightMap.put("mostly_clear", R.drawable.wxn_cloud_increasing_m);
        t_mediumIconNightMap.put("mostly_sunny", R.drawable.wxn_cloud_increasing_m);
        t_mediumIconNightMap.put("cloud_and_wind_increasing", R.drawable.wxn_cloud_and_wind_increasing_m);
        t_mediumIconNightMap.put("cloud_increasing", R.drawable.wxn_cloud_increasing_m);
        t_mediumIconNightMap.put("clearing_shower", R.drawable.wxn_clearing_shower_m);
        t_mediumIconNightMap.put("possible_shower", R.drawable.wxn_clearing_shower_m);
        t_mediumIconNightMap.put("mostly_cloudy", R.drawable.wxn_cloudy_m);
        t_mediumIconNightMap.put("overcast", R.drawable.wxn_overcast_m);
        t_mediumIconNightMap.put("cloudy", R.drawable.wxn_cloudy_m);
        t_mediumIconNightMap.put("drizzle", R.drawable.wxn_drizzle_m);
        t_mediumIconNightMap.put("drizzle_clearing", R.drawable.wxn_clearing_shower_m);
        t_mediumIconNightMap.put("heavy_rain", R.drawable.wxn_heavy_rain_m);
        t_mediumIconNightMap.put("heavy_showers", R.drawable.wxn_rain_clearing_m);
        t_mediumIconNightMap.put("heavy_shower", R.drawable.wxn_rain_clearing_m);
        t_mediumIconNightMap.put("late_shower", R.drawable.wxn_clearing_shower_m);
        t_mediumIconNightMap.put("rain", R.drawable.wxn_heavy_rain_m);
        t_mediumIconNightMap.put("rain_and_snow", R.drawable.wxn_snow_m);
        t_mediumIconNightMap.put("rain_clearing", R.drawable.wxn_rain_clearing_m);
        t_mediumIconNightMap.put("rain_developing", R.drawable.wxn_rain_clearing_m);
        t_mediumIconNightMap.put("rain_tending_to_snow", R.drawable.wxn_snow_m);
        t_mediumIconNightMap.put("showers", R.drawable.wxn_rain_clearing_m);
        t_mediumIconNightMap.put("shower", R.drawable.wxn_rain_clearing_m);
        t_mediumIconNightMap.put("showers_easing", R.drawable.wxn_clearing_shower_m);
        t_mediumIconNightMap.put("showers_increasing", R.drawable.wxn_clearing_shower_m);
        t_mediumIconNightMap.put("snow", R.drawable.wxn_snow_m);
        // "snowfalls_clearing" reuses the snow_developing icon here as well.
        t_mediumIconNightMap.put("snowfalls_clearing", R.drawable.wxn_snow_developing_m);
        t_mediumIconNightMap.put("snow_developing", R.drawable.wxn_snow_developing_m);
        t_mediumIconNightMap.put("snow_showers", R.drawable.wxn_snow_m);
        t_mediumIconNightMap.put("snow_shower", R.drawable.wxn_snow_m);
        t_mediumIconNightMap.put("snow_tending_to_rain", R.drawable.wxn_snow_m);
        t_mediumIconNightMap.put("windy_with_rain", R.drawable.wxn_windy_with_rain_m);
        t_mediumIconNightMap.put("windy_with_showers", R.drawable.wxn_wind_and_rain_increasing_m);
        t_mediumIconNightMap.put("windy_with_shower", R.drawable.wxn_wind_and_rain_increasing_m);
        t_mediumIconNightMap.put("windy_with_snow", R.drawable.wxn_windy_with_snow_m);
        t_mediumIconNightMap.put("wind_and_rain_increasing", R.drawable.wxn_wind_and_rain_increasing_m);
        t_mediumIconNightMap.put("wind_and_showers_easing", R.drawable.wxn_wind_and_rain_increasing_m);
        t_mediumIconNightMap.put("late_thunder", R.drawable.wxn_late_thunder_m);
        t_mediumIconNightMap.put("possible_thunderstorm", R.drawable.wxn_late_thunder_m);
        t_mediumIconNightMap.put("thunderstorms", R.drawable.wxn_thunderstorms_m);
        t_mediumIconNightMap.put("thunderstorm", R.drawable.wxn_thunderstorms_m);
        t_mediumIconNightMap.put("thundersnow", R.drawable.wxn_thunderstorms_m);
        t_mediumIconNightMap.put("thunderstorms_clearing", R.drawable.wxn_late_thunder_m);
        t_mediumIconNightMap.put("possible_thundersnow", R.drawable.wxn_thunderstorms_m);

        // This is the last assignment in the static block. Every final table field is set once the
        // block finishes, which is what the compiler requires of static final fields.
        mediumIconNightMap = Collections.unmodifiableMap(t_mediumIconNightMap);
    }


}
