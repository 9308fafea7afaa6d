/*
 * Builds the RemoteViews for one large weather widget from a LocalWeather snapshot. The
 * constructor reads unit preferences, inflates widget_large and wires the configuration-button and
 * clock tap actions. setData then fills the location title, the current temperature, today's and
 * the next day's forecast, and the weather icon with its tap action. The caller takes the result
 * from getRemoteViews and pushes it through AppWidgetManager. Each instance is tied to the single
 * widget ID it was built with.
 */
package au.com.garvilor.android.weatherzonefreeapp.appwidgets;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.text.TextUtils;
import android.util.Log;
import android.widget.RemoteViews;

import androidx.core.app.TaskStackBuilder;

import au.com.garvilor.android.weatherzonefreeapp.LocalWeatherActivity;
import au.com.garvilor.android.weatherzonefreeapp.R;
import au.com.garvilor.android.weatherzonefreeapp.prefs.UnitPreferences;
import au.com.garvilor.android.weatherzonefreeapp.prefs.WidgetPrefs;
import au.com.garvilor.android.weatherzonefreeapp.utils.DateUtils;
import au.com.garvilor.android.weatherzonefreeapp.utils.DrawableUtils;
import au.com.garvilor.android.weatherzonefreeapp.utils.Units;
import au.com.garvilor.weatherzonewebservice.model.Condition;
import au.com.garvilor.weatherzonewebservice.model.Forecast;
import au.com.garvilor.weatherzonewebservice.model.LocalWeather;
import au.com.garvilor.weatherzonewebservice.model.Location;

import org.joda.time.DateTime;

/**
 * Helper class to update individual widget views
 */

public class WeatherWidgetViewsClassicUpdater {

    /**
     * Appended after every formatted temperature, e.g. a formatted 23 becomes "23°".
     */
    private final String SYMBOL_DEGREE = "°";

    private static boolean showProgress;
    private final int appWidgetId;
    private final AppWidgetManager appWidgetManager;
    private final Context context;
    private final Units.TemperatureUnits mTemperatureUnits;
    private final Units.RainUnits mRainUnits;
    private final Units.WindUnits mWindUnits;
    private RemoteViews mRemoteViews;

    private boolean showCentrePanel = true;

    private static final String TAG = "WidgetViews";

    /**
     * Known clock apps as rows of label, package and activity class. Row order sets the preference
     * in getSystemClockIntent, which reads only the package and class.
     */
    private static final String[][] sClockImpls = new String[][]{
            {"HTC Alarm Clock", "com.htc.android.worldclock", "com.htc.android.worldclock.WorldClockTabControl"},
            {"Standard Alarm Clock", "com.android.deskclock", "com.android.deskclock.DeskClock"},
            {"Froyo Nexus Alarm Clock", "com.google.android.deskclock", "com.android.deskclock.DeskClock"},
            {"Moto Blur Alarm Clock", "com.motorola.blur.alarmclock", "com.motorola.blur.alarmclock.AlarmClock"},
            {"Samsung Galaxy Clock", "com.sec.android.app.clockpackage", "com.sec.android.app.clockpackage.ClockPackage"},
    };

    public WeatherWidgetViewsClassicUpdater(Context context, int appWidgetId, AppWidgetManager appWidgetManager) {
        // 0 is AppWidgetManager.INVALID_APPWIDGET_ID, so requests that lacked a widget ID are
        // rejected here.
        if (appWidgetId == 0) {
            throw new IllegalStateException("Cannot update views for invalid widget ID");
        }

        this.appWidgetId = appWidgetId;
        this.appWidgetManager = appWidgetManager;
        this.context = context;

        // Units are read once per instance, and a later preference change shows up on the next
        // instance built.
        mTemperatureUnits = UnitPreferences.temperatureUnits(context);
        mRainUnits = UnitPreferences.rainUnits(context);
        mWindUnits = UnitPreferences.windUnits(context);

        mRemoteViews = new RemoteViews("au.com.garvilor.android.weatherzonefreeapp", R.layout.widget_large);

        setConfigButtonAction();
        setRefresh();
        setClock();
    }

    /**
     * The widget ID as request code gives each widget its own PendingIntent. FLAG_CANCEL_CURRENT
     * replaces the previous one so the extra always carries the latest location. NEW_TASK is
     * needed to start an activity from a non-activity context.
     */
    private PendingIntent getLocalWeatherIntent(Location location) {
        Intent intent = new Intent(context, LocalWeatherActivity.class);
        intent.setAction(Intent.ACTION_VIEW);

        if (WidgetPrefs.widgetIsFollowingMyLocation(context, appWidgetId)) {
            LocalWeatherActivity.markIntentAsRequestingMyLocationToBeFollowed(intent);
        }

        intent.putExtra("au.com.garvilor.android.v5.location", (android.os.Parcelable) location);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);

        return PendingIntent.getActivity(context, appWidgetId, intent, PendingIntent.FLAG_CANCEL_CURRENT);
    }
    private int getLocationView() {
        String type = WidgetPrefs.getWidgetCentrePanel(context, appWidgetId);

        // Any value other than "clock", including null, puts the title in the forecast-panel view.
        return "clock".equals(type) ? R.id.widget_location : R.id.widget_location_forecast;
    }

    /**
     * Probes each table row with getActivityInfo. NameNotFoundException means the app is absent,
     * so the next row is tried. Returns null when none is installed.
     */
    private Intent getSystemClockIntent() {
        PackageManager pm = context.getPackageManager();
        Intent launchIntent = new Intent();
        ComponentName cn = null;

        // use the first known clock app that is installed
        for (String[] clockImpl : sClockImpls) {
            String packageName = clockImpl[1];
            String className = clockImpl[2];
            try {
                ComponentName cn2 = new ComponentName(packageName, className);
                pm.getActivityInfo(cn2, PackageManager.GET_META_DATA);
                cn = cn2;
                break;
            } catch (PackageManager.NameNotFoundException ignored) {
            }
        }

        if (cn != null) {
            launchIntent.setComponent(cn);
            return launchIntent;
        } else {
            return null;
        }
    }

    /**
     * clockApp[0] is the package and clockApp[1] the activity class. Returns null when either is
     * empty or the activity isn't installed.
     */
    private Intent getUserClockIntent(String[] clockApp) {
        PackageManager pm = context.getPackageManager();
        Intent launchIntent = new Intent();
        ComponentName cn = null;

        if (clockApp != null && !TextUtils.isEmpty(clockApp[0]) && !TextUtils.isEmpty(clockApp[1])) {
            try {
                cn = new ComponentName(clockApp[0], clockApp[1]);
                pm.getActivityInfo(cn, PackageManager.GET_META_DATA);
            } catch (PackageManager.NameNotFoundException e) {
                Log.w(TAG, "Could not get user clock", e);
                return null;
            }
        } else {
            return null;
        }

        launchIntent.setComponent(cn);
        return launchIntent;
    }

    private void setAppButtonAction(LocalWeather localWeather) {
        mRemoteViews.setOnClickPendingIntent(R.id.widget_obs_container, getLocalWeatherIntent(localWeather));
    }

    private void setClock() {
        setClockApp();
    }

    private void setClockApp() {
        try {
            String[] userClock = WidgetPrefs.getWidgetClockApp(context);
            Intent launchIntent;

            // A stored user choice wins; a missing or partial one falls back to the system table.
            if (userClock == null || TextUtils.isEmpty(userClock[0]) || TextUtils.isEmpty(userClock[1])) {
                launchIntent = getSystemClockIntent();
            } else {
                launchIntent = getUserClockIntent(userClock);
            }

            // Any exception here is caught, leaving the time view without a tap action while the
            // rest of the widget is still built.
            PendingIntent clockIntent = PendingIntent.getActivity(context, appWidgetId, launchIntent, PendingIntent.FLAG_UPDATE_CURRENT);
            mRemoteViews.setOnClickPendingIntent(R.id.widget_time, clockIntent);
        } catch(Exception e) {
            e.printStackTrace();
        }
    }

    private void setConditionsData(LocalWeather localWeather) {
        // Uses only the first condition. When it is absent the temperature view keeps the layout's
        // own text.
        Condition condition = localWeather.getConditions(0);
        if (condition == null) {
            return;
        }

        // The current temperature uses the double formatter, while the forecast rows use the
        // integer one.
        mRemoteViews.setTextViewText(R.id.widget_now_temp, Units.formatDoubleTemperatureFromCelcius(condition.getTemperature(), mTemperatureUnits) + SYMBOL_DEGREE);
    }
    
    private void setConfigButtonAction() {
        // TaskStackBuilder adds the declared parents of WeatherWidgetConfigurationActivity, so
        // Back from the configuration screen leads there. The widget-ID request code and
        // FLAG_CANCEL_CURRENT keep each widget's button carrying its own ID.
        Intent launchIntent = new Intent(context, WeatherWidgetConfigurationClassicActivity.class);
        launchIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);

        TaskStackBuilder stackBuilder = TaskStackBuilder.create(context);
        stackBuilder.addParentStack(WeatherWidgetConfigurationActivity.class);
        stackBuilder.addNextIntent(launchIntent);
        PendingIntent pendingIntent = stackBuilder.getPendingIntent(appWidgetId, PendingIntent.FLAG_CANCEL_CURRENT);

        mRemoteViews.setOnClickPendingIntent(R.id.widget_clickable_config, pendingIntent);
    }

    private void setForecastData(LocalWeather localWeather) {
        // Index 0 fills the today row and index 1 the next-day row. A missing first forecast
        // leaves both rows unset, and a missing second leaves only the next-day row unset.
        Forecast f0 = localWeather.getLocalForecast(0);
        if (f0 == null)
            return;

        mRemoteViews.setTextViewText(R.id.today, DateUtils.getRelativeDayName(context, f0.getDate()));

        mRemoteViews.setTextViewText(R.id.forecast_min, Units.formatIntegerTemperatureFromCelcius(f0.getMin(), mTemperatureUnits) + SYMBOL_DEGREE);
        mRemoteViews.setTextViewText(R.id.forecast_max, Units.formatIntegerTemperatureFromCelcius(f0.getMax(), mTemperatureUnits) + SYMBOL_DEGREE);

        Forecast f1 = localWeather.getLocalForecast(1);
        if (f1 == null)
            return;

        mRemoteViews.setTextViewText(R.id.forecast_day, DateUtils.getRelativeDayName(context, f1.getDate()));

        mRemoteViews.setTextViewText(R.id.forecast_min_next, Units.formatIntegerTemperatureFromCelcius(f1.getMin(), mTemperatureUnits) + SYMBOL_DEGREE);
        mRemoteViews.setTextViewText(R.id.forecast_max_next, Units.formatIntegerTemperatureFromCelcius(f1.getMax(), mTemperatureUnits) + SYMBOL_DEGREE);
    }

    /**
     * Night is judged at the current time to pick the day or night icon. With no icon resource,
     * neither the icon nor the weather-panel tap action is set.
     */
    private void setIcon(LocalWeather localWeather) {
        Integer iconResId = localWeather.getWidgetLargeIcon(context, localWeather.isNight(new DateTime()));

        if (iconResId == null) {
            return;
        }

        DrawableUtils.setRemoteViewsVectorDrawable(context, mRemoteViews, R.id.widget_icon, iconResId);

        setIconAction(localWeather);
    }

    private void setIconAction(LocalWeather localWeather) {
        mRemoteViews.setOnClickPendingIntent(R.id.weather_panel, getLocalWeatherIntent(localWeather));
    }

    /**
     * The name goes into whichever view getLocationView picks; the icon phrase is written only
     * when a first forecast exists.
     */
    private void setLocationTitle(LocalWeather localWeather) {
        mRemoteViews.setTextViewText(getLocationView(), localWeather.getName());
        if (localWeather.getLocalForecast(0) != null)
            mRemoteViews.setTextViewText(R.id.forecast, localWeather.getLocalForecast(0).getIconPhrase());
    }
    private void setRefresh() {
        Intent i = new Intent(context,WeatherWidgetClassicService.class);
        i.setAction("au.com.garvilor.android.v5.appwidgets.action.UPDATE_ALL_WIDGETS");
        i.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);

        PendingIntent.getService(context, 0, i, 0);
    }
    /**
     * Returns the same object that setData fills, so call it after setData for the data to appear.
     */
    public RemoteViews getRemoteViews() {
        return this.mRemoteViews;
    }

    /**
     * localWeather must be non-null. Each step checks its own sub-parts, so partial data fills
     * what it can and leaves the rest as inflated.
     */
    public void setData(LocalWeather localWeather) {
        setLocationTitle(localWeather);
        setConditionsData(localWeather);
        setForecastData(localWeather);
        setIcon(localWeather);
    }
}
