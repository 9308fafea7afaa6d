/*
 * Sends screen views and events to one Google Analytics tracker that is built from the
 * global_tracker XML resource. trackPage sets the screen name on the tracker. It then renumbers
 * each custom dimension through DIMENSION_MAP and sends a screen-view hit. trackAction sends a
 * plain event hit. The resume and pause hooks do nothing here. Callers can share one instance
 * through getInstance, but the public constructor also builds independent clients, each with its
 * own tracker.
 */
package au.com.garvilor.android.weatherzonefreeapp.analytics;

import android.app.Activity;
import android.content.Context;
import androidx.annotation.Nullable;

import au.com.garvilor.android.weatherzonefreeapp.R;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class GoogleAnalyticsClient implements AnalyticsClient {
    public static final String DAILY_FORECASTS = "DailyForecasts";
    public static final String WEEKLY_FORECAST = "WeeklyForecast";

    public static final String RAIN_ALERTS = "RainAlerts";
    public static final String STORMS = "Storms";
    public static final String LIGHTNING_ALERTS = "LightningAlerts";
    public static final String WARNING_ALERTS = "WarningAlerts";
    public static final String SUNRISE_SUNSET = "SunriseSunset";
    public static final String MIN_TEMPERATURE = "MinTemperature";
    public static final String MAX_TEMPERATURE = "MaxTemperature";

    public static final String WIDGET = "Widget";
    public static final String WIDGET_SMALL = "Small";
    public static final String WIDGET_MEDIUM = "Medium";
    public static final String WIDGET_LARGE = "Large";
    public static final String WIDGET_CLASSIC = "Classic";
    public static final String WIDGET_RADAR = "Radar";

    public static final String STATS_TRUE = "true";
    public static final String STATS_FALSE = "false";

    /**
     * Maps CustomDimensions keys to the tracker's dimension indices. Keys 1 and 4 swap, and keys 2
     * and 3 keep the same index.
     */
    public static final Map<Integer, Integer> DIMENSION_MAP;

    public static String DAILY_NOTIFICATION = "DailyNotification";
    public static String WARNING_NOTIFICATION = "WarningNotification";


    static {
        Map<Integer,Integer> map = new HashMap<>();
        map.put(1, 4);
        map.put(2, 2);
        map.put(3, 3);
        map.put(4, 1);
        // Wrapping the map makes it read-only, so callers of the public field cannot change it.
        DIMENSION_MAP = Collections.unmodifiableMap(map);
    }

    private static GoogleAnalyticsClient googleAnalyticsClient;
    private Tracker mTracker;
    private static final String TAG = "GAClient";

    /**
     * Creates the client on the first call and returns that same instance afterwards. The context
     * is only used on that first call.
     */
    public static GoogleAnalyticsClient getInstance(Context context) {
        if (googleAnalyticsClient == null) {
            googleAnalyticsClient = new GoogleAnalyticsClient(context);
        }
        return googleAnalyticsClient;
    }

    /**
     * Each direct construction makes a new tracker, separate from the one held by getInstance.
     */
    public GoogleAnalyticsClient(Context context) {
        GoogleAnalytics analytics = GoogleAnalytics.getInstance(context);
        mTracker = analytics.newTracker(R.xml.global_tracker);
    }

    public int clientType() {
        // The Adobe client returns 3 here, so callers can tell the two client types apart by this
        // value.
        return 1;
    }

    public void resume(Activity activity) {
        // Do nothing
    }
    public void pause(Activity activity) {
        // Do nothing
    }

    public void trackPage(String label, @Nullable CustomDimensions customDimensions) {
        // Track the activity request
        mTracker.setScreenName(label);
        HitBuilders.ScreenViewBuilder screenViewBuilder = new HitBuilders.ScreenViewBuilder();
        if (customDimensions != null) {
            Map<Integer,String> dimensions = customDimensions.getDimensions();
            for (Map.Entry<Integer,String> entry : dimensions.entrySet()) {
                // For example, key 1 with value "true" is sent as custom dimension 4. A key
                // outside 1 to 4 gets null from the map, and unboxing that null to the int index
                // throws NullPointerException.
                screenViewBuilder.setCustomDimension(GoogleAnalyticsClient.DIMENSION_MAP.get(entry.getKey()), entry.getValue());
            }
        }
        mTracker.send(screenViewBuilder.build());
    }

    /**
     * Category is sent as the event category.
     */
    public void trackAction(String category, String action) {
        // The event carries only category and action, with no label or value.
        HitBuilders.EventBuilder eventBuilder = new HitBuilders.EventBuilder(category, action);
        mTracker.send(eventBuilder.build());
    }
}
