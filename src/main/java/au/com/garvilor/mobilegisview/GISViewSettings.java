/*
 * Holds the display options for the map view as plain public fields: how far back to look (scope),
 * whether to show the latest data, animation speed, dwell, and base map. Each option has a set of
 * integer constants. The nested @IntDef annotations let lint flag constructor arguments that fall
 * outside those sets. They use SOURCE retention, so nothing is checked at run time and any int is
 * stored as given.
 */
package au.com.garvilor.mobilegisview;

import androidx.annotation.IntDef;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class GISViewSettings {
    public static final int UNCHANGED = 0;

    public static final int DWELL_NONE = 1;
    public static final int DWELL_SHORT = 2;
    public static final int DWELL_NORMAL = 3;
    public static final int DWELL_LONG = 10;
    public static final int DWELL_DEFAULT = DWELL_NORMAL;

    public static final int SPEED_FASTEST = 200;
    public static final int SPEED_FAST = 500;
    public static final int SPEED_NORMAL = 800;
    public static final int SPEED_SLOW = 1400;
    public static final int SPEED_SLOWEST = 5000;
    public static final int SPEED_DEFAULT = 333;

    /**
     * Each value equals its name in minutes, e.g. 720 = 12 × 60 and 30 for half an hour.
     */
    public static final int DURATION_12HOUR = 720;
    public static final int DURATION_6HOUR = 360;
    public static final int DURATION_3HOUR = 180;
    public static final int DURATION_2HOUR = 120;
    public static final int DURATION_1HOUR = 60;
    public static final int DURATION_30MIN = 30;
    public static final int SCOPE_DEFAULT = DURATION_30MIN;

    private static final boolean LATEST_DEFAULT = true;

    public static final int MAP_TYPE_NORMAL         = 1;
    public static final int MAP_TYPE_TERRAIN        = 4;
    public static final int MAP_TYPE_SATELLITE      = 2;
    public static final int MAP_TYPE_SATELLITE_WITH_LABELS = 3;

    public static final int BASE_MAP_SATELLITE = 1;
    public static final int BASE_MAP_GREY = 2;
    public static final int BASE_MAP_DEFAULT = BASE_MAP_SATELLITE;

    /**
     * These initialisers show the defaults, but the only constructor assigns every field, so they
     * are always replaced at construction.
     */
    public int scope = SCOPE_DEFAULT;
    public boolean latest = LATEST_DEFAULT;
    public int speed = SPEED_DEFAULT;
    public int dwell = DWELL_DEFAULT;
    public int baseMap = BASE_MAP_DEFAULT;

    public GISViewSettings (@Duration int mScope, boolean mShowLatest, @Speed int mSpeed, @Dwell int mDwellTime, @BaseMap int mBaseMap) {
        scope = mScope;
        latest = mShowLatest;
        speed = mSpeed;
        dwell = mDwellTime;
        baseMap = mBaseMap;
    }

    @Retention(RetentionPolicy.SOURCE)
    @IntDef({DWELL_NONE, DWELL_SHORT, DWELL_NORMAL, DWELL_LONG})
    public @interface Dwell {}

    @Retention(RetentionPolicy.SOURCE)
    @IntDef({SPEED_FASTEST, SPEED_FAST, SPEED_NORMAL, SPEED_SLOW, SPEED_SLOWEST})
    public @interface Speed {}

    @Retention(RetentionPolicy.SOURCE)
    @IntDef({DURATION_12HOUR, DURATION_6HOUR, DURATION_3HOUR, DURATION_2HOUR, DURATION_1HOUR, DURATION_30MIN})
    public @interface Duration {}

    @Retention(RetentionPolicy.SOURCE)
    @IntDef({MAP_TYPE_NORMAL, MAP_TYPE_TERRAIN, MAP_TYPE_SATELLITE, MAP_TYPE_SATELLITE_WITH_LABELS})
    public @interface MapType {}

    @Retention(RetentionPolicy.SOURCE)
    @IntDef({BASE_MAP_SATELLITE, BASE_MAP_GREY})
    public @interface BaseMap {}
}
