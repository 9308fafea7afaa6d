/*
 * Builds the RemoteViews for one instance of the home-screen weather widget and fills it with
 * weather data. The constructor reads the unit preferences and this widget's settings, then
 * inflates the layout. It uses the widget's minimum width to decide whether the centre panel fits,
 * wires the settings tap, applies the background scheme, shows either the clock or the forecast
 * centre panel, and wires the clock tap. setData then fills the same views from a LocalWeather and
 * makes most weather areas open LocalWeatherActivity; callers fetch the result through
 * getRemoteViews. All methods share mRemoteViews plus the context, widget id and manager, which
 * the constructor sets once.
 */
package au.com.garvilor.android.weatherzonefreeapp.appwidgets;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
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
import au.com.garvilor.weatherzonewebservice.model.PointForecast;

import java.util.List;

import org.joda.time.DateTime;

public class WeatherWidgetViewsUpdater {
    private Units.WindUnits mWindUnits;
    /**
     * Each row is {label, package, activity class}. Only the package and class are read, and the
     * row order is the lookup priority in getSystemClockIntent.
     */
    private static final String[][] sClockImpls;
    private Units.TemperatureUnits mTemperatureUnits;
    private Units.RainUnits mRainUnits;
    /**
     * Appended to every formatted temperature, with no unit letter after it.
     */
    private static final String SYMBOL_DEGREE = "°";
    private RemoteViews mRemoteViews;
    private int appWidgetId;
    private AppWidgetManager appWidgetManager;
    private Context context;
    /**
     * Replaced in the constructor by setShowCentrePanel before anything reads it.
     */
    private boolean showCentrePanel = true;

    private static final String TAG = "WidgetViews";

    static {
        sClockImpls = new String[][]{
                // this is the worldclock for the HTC widget
                {"HTC Alarm Clock", "com.htc.android.worldclock", "com.htc.android.worldclock.WorldClockTabControl"},
                {"Standard Alarm Clock", "com.android.deskclock", "com.android.deskclock.DeskClock"},
                {"Froyo Nexus Alarm Clock", "com.google.android.deskclock", "com.android.deskclock.DeskClock"},
                {"Moto Blur Alarm Clock", "com.motorola.blur.alarmclock", "com.motorola.blur.alarmclock.AlarmClock"},
                {"Samsung Galaxy Clock", "com.sec.android.app.clockpackage", "com.sec.android.app.clockpackage.ClockPackage"}
        };
    }

    public RemoteViews getRemoteViews() {
        return mRemoteViews;
    }

    public WeatherWidgetViewsUpdater(Context context, int appWidgetId, AppWidgetManager appWidgetManager) {
        // With an invalid id every field keeps its default, so getRemoteViews returns null and
        // setData must not be called.
        if (appWidgetId == AppWidgetManager.INVALID_APPWIDGET_ID) {
            return;
        }

        this.appWidgetId = appWidgetId;
        this.appWidgetManager = appWidgetManager;
        this.context = context;

        // Units are read once per updater, so a changed preference shows on the next updater that
        // is built.
        mTemperatureUnits = UnitPreferences.temperatureUnits(context);
        mRainUnits = UnitPreferences.rainUnits(context);
        mWindUnits = UnitPreferences.windUnits(context);

        // The white layout is always inflated; setBackgroundColor then swaps the backgrounds for
        // the chosen scheme.
        mRemoteViews = new RemoteViews("au.com.garvilor.android.weatherzonefreeapp", R.layout.widget_weather_white);

        // This must run first, because setCentreVisibility and the clock check below both read
        // showCentrePanel.
        setShowCentrePanel();
        setConfigButtonAction();
        setBackgroundColor();
        setCentreVisibility();
        if (showCentrePanel) {
            setClock();
        }
    }

    private void setClock() {
        // Only the clock panel gets a tap action on the time; the forecast panel's taps are wired
        // later by setData.
        if ("clock".equals(WidgetPrefs.getWidgetCentrePanel(context, appWidgetId))) {
            setClockApp();
        }
    }

    /**
     * Callers pass a LocalWeather, so it must be a Location. The request code is the widget id and
     * FLAG_UPDATE_CURRENT is used, so each widget has one PendingIntent per target, and later
     * calls refresh its extras instead of making new ones.
     */
    private PendingIntent getLocalWeatherIntent(Location location) {
        // Set up weather activity for local weather
        Intent intent = new Intent(context, LocalWeatherActivity.class);
        intent.setAction(Intent.ACTION_VIEW);
        // Lets the activity know this widget tracks the device position rather than a fixed place.
        if (WidgetPrefs.widgetIsFollowingMyLocation(context, appWidgetId)) {
            LocalWeatherActivity.markIntentAsRequestingMyLocationToBeFollowed(intent);
        }
        intent.putExtra("au.com.garvilor.android.v5.location", (android.os.Parcelable) location);
        // If LocalWeatherActivity is already on top of its task, the existing instance gets the
        // new intent instead of a second copy being stacked.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        return PendingIntent.getActivity(context, appWidgetId, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }
    private void setAppButtonAction(LocalWeather weatherData) {
        mRemoteViews.setOnClickPendingIntent(R.id.widget_obs_container, getLocalWeatherIntent(weatherData));
    }
    private void setCentreVisibility() {
        // Only "clock" and "forecast" show a centre panel, and only when it fits; for example,
        // "forecast" on a 200 dp wide widget falls to the last branch. The header weight sum drops
        // from 3.0 to 1.5 when the panel is hidden.
        String panel = WidgetPrefs.getWidgetCentrePanel(context, appWidgetId);
        if ("clock".equals(panel) && showCentrePanel) {
            mRemoteViews.setViewVisibility(R.id.widget_centre_panel, View.VISIBLE);
            mRemoteViews.setViewVisibility(R.id.widget_clock_container, View.VISIBLE);
            mRemoteViews.setViewVisibility(R.id.widget_clock_date, View.VISIBLE);
            mRemoteViews.setViewVisibility(R.id.widget_forecast_container, View.GONE);
            mRemoteViews.setViewVisibility(R.id.widget_location, View.VISIBLE);
            mRemoteViews.setFloat(R.id.widget_header, "setWeightSum", 3.0f);
        } else if ("forecast".equals(panel) && showCentrePanel) {
            mRemoteViews.setViewVisibility(R.id.widget_centre_panel, View.VISIBLE);
            mRemoteViews.setViewVisibility(R.id.widget_clock_container, View.GONE);
            mRemoteViews.setViewVisibility(R.id.widget_clock_date, View.GONE);
            mRemoteViews.setViewVisibility(R.id.widget_forecast_container, View.VISIBLE);
            mRemoteViews.setViewVisibility(R.id.widget_location, View.GONE);
            mRemoteViews.setFloat(R.id.widget_header, "setWeightSum", 3.0f);
        } else {
            mRemoteViews.setViewVisibility(R.id.widget_centre_panel, View.GONE);
            mRemoteViews.setViewVisibility(R.id.widget_clock_container, View.GONE);
            mRemoteViews.setViewVisibility(R.id.widget_clock_date, View.GONE);
            mRemoteViews.setViewVisibility(R.id.widget_forecast_container, View.GONE);
            mRemoteViews.setViewVisibility(R.id.widget_location, View.GONE);
            mRemoteViews.setFloat(R.id.widget_header, "setWeightSum", 1.5f);
        }
    }

    private void setClockApp() {
        try {
            // The clock app setting is global, not per widget: index 0 is a package name and index
            // 1 is an activity class.
            String[] appContext = WidgetPrefs.getWidgetClockApp(context);

            Intent i;
            // When a saved app is set but no longer installed, getUserClockIntent returns null and
            // the built-in list is not tried.
            if (appContext != null && !TextUtils.isEmpty(appContext[0]) && !TextUtils.isEmpty(appContext[1])) {
                // user defined setting
                i = getUserClockIntent(appContext);
            } else {
                i = getSystemClockIntent();
            }
            // The clock PendingIntent also uses the widget id as its request code. It still stays
            // apart from the weather one because its target component differs.
            PendingIntent pending = PendingIntent.getActivity(context, appWidgetId, i, PendingIntent.FLAG_UPDATE_CURRENT);
            mRemoteViews.setOnClickPendingIntent(R.id.widget_time, pending);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    private Intent getSystemClockIntent() {
        PackageManager pm = context.getPackageManager();
        Intent i = new Intent();
        // Rows are tried in order and the first installed one wins. For example, on a device with
        // only the last package installed, the first four lookups throw and are skipped. If none
        // resolve, the method returns null.
        for (String[] impl : sClockImpls) {
            final String pkg = impl[1], cls = impl[2];
            ComponentName cn = new ComponentName(pkg, cls);
            try {
                // The returned info is discarded; the call only checks that the activity exists by
                // throwing NameNotFoundException when it does not.
                pm.getActivityInfo(cn, PackageManager.GET_META_DATA);
                i.setComponent(cn);
                return i;
            } catch (PackageManager.NameNotFoundException e) {
                continue;
            }
        }
        return null;
    }

    private Intent getUserClockIntent(String[] appContext) {
        PackageManager pm = context.getPackageManager();
        Intent intent = new Intent();

        // The same check the caller already made is repeated, so this method also works on a null
        // or half-empty setting.
        if (appContext != null && !TextUtils.isEmpty(appContext[0]) && !TextUtils.isEmpty(appContext[1])) {
            ComponentName cn = new ComponentName(appContext[0], appContext[1]);
            try {
                pm.getActivityInfo(cn, PackageManager.GET_META_DATA);
                intent.setComponent(cn);
            } catch (PackageManager.NameNotFoundException e) {
                Log.w(TAG, "Could not get user clock", e);
                intent = null;
            }
        } else {
            intent = null;
        }
        return intent;
    }

    private void setConditionsData(LocalWeather weatherData) {
        // Only the first condition is shown; when it is missing, both temperature fields show "-"
        // instead of stale values.
        Condition condition = weatherData.getConditions(0);
        if (condition == null) {
            mRemoteViews.setTextViewText(R.id.widget_now_temp, "-");
            mRemoteViews.setTextViewText(R.id.widget_now_feelslike, "-");
        } else {
            // Values are stored in Celsius and converted to the user's unit. The current readings
            // use the double formatter, while the forecast min and max below use the integer one.
            mRemoteViews.setTextViewText(R.id.widget_now_temp, Units.formatDoubleTemperatureFromCelcius(condition.getTemperature(), mTemperatureUnits) + SYMBOL_DEGREE);
            mRemoteViews.setTextViewText(R.id.widget_now_feelslike, Units.formatDoubleTemperatureFromCelcius(condition.getFeelsLike(), mTemperatureUnits) + SYMBOL_DEGREE);
        }
    }

    private void setConfigButtonAction() {
        Intent intent = new Intent(context, WeatherWidgetConfigurationActivity.class);
        intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);

        TaskStackBuilder stackBuilder = TaskStackBuilder.create(context);
        // addParentStack adds the manifest's parent activities, so pressing back from the settings
        // screen goes through them rather than straight home.
        stackBuilder.addParentStack(WeatherWidgetConfigurationActivity.class);
        stackBuilder.addNextIntent(intent);

        // FLAG_CANCEL_CURRENT drops any earlier PendingIntent with this widget id as its request
        // code, so the configuration screen always gets a fresh one.
        PendingIntent pendingIntent = stackBuilder.getPendingIntent(appWidgetId, PendingIntent.FLAG_CANCEL_CURRENT);

        mRemoteViews.setOnClickPendingIntent(R.id.widget_clickable_config, pendingIntent);
    }

    private void setForecastData(LocalWeather weatherData) {
        // Only the first forecast is used; when it is absent, the forecast fields keep whatever
        // they showed before.
        Forecast forecast = weatherData.getLocalForecast(0);
        if (forecast == null) {
            return;
        }
        mRemoteViews.setTextViewText(R.id.forecast_date_for, DateUtils.getRelativeDayName(context, forecast.getDate()));
        mRemoteViews.setTextViewText(R.id.forecast_min, Units.formatIntegerTemperatureFromCelcius(forecast.getMin(), mTemperatureUnits) + SYMBOL_DEGREE);
        mRemoteViews.setTextViewText(R.id.forecast_max,Units.formatIntegerTemperatureFromCelcius(forecast.getMax(), mTemperatureUnits) + SYMBOL_DEGREE);
        mRemoteViews.setTextViewText(R.id.forecast_precis, forecast.getPrecis());
    }

    private void setWidgetHeaderTapAction(LocalWeather weatherData) {
        // The min, max and forecast location label all open the same local weather screen.
        mRemoteViews.setOnClickPendingIntent(R.id.forecast_min, getLocalWeatherIntent(weatherData));
        mRemoteViews.setOnClickPendingIntent(R.id.forecast_max, getLocalWeatherIntent(weatherData));
        mRemoteViews.setOnClickPendingIntent(R.id.widget_location_forecast, getLocalWeatherIntent(weatherData));
    }

    private void setForecastList(LocalWeather weatherData) {
        boolean showList = true;
        // The sizes are in dp. With no options bundle the list is assumed to fit.
        Bundle options = appWidgetManager.getAppWidgetOptions(appWidgetId);
        if (options != null) {
            int minHeight = options.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_HEIGHT);
            int minWidth = options.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_WIDTH);

            // Both limits must be met; for example, a 250x90 widget fails on height and hides the
            // list.
            if (minHeight < 100 || minWidth < 180) {
                // Too small to fit the forecast list
                showList = false;
            }
        }

        // When the list type is "disabled" but the widget is large enough, neither branch changes
        // the list's visibility, so it keeps its layout default.
        if (!"disabled".equals(WidgetPrefs.getWidgetListType(context, appWidgetId)) && showList) {
            Intent i = new Intent(context, ForecastWidgetService.class);
            i.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
            // Intent equality ignores extras. Putting the intent's own URI in its data makes each
            // widget's service intent distinct, so the system does not reuse one list adapter for
            // every widget.
            i.setData(Uri.parse(i.toUri(Intent.URI_INTENT_SCHEME)));
            mRemoteViews.setRemoteAdapter(R.id.widget_forecasts_list, i);
            mRemoteViews.setViewVisibility(R.id.widget_forecasts_list, View.VISIBLE);
        }

        if (!showList) {
            mRemoteViews.setViewVisibility(R.id.widget_forecasts_list, View.GONE);
        }
        // The item template is set even when the list is hidden.
        setForecastListAction(weatherData);
    }

    private void setForecastListAction(LocalWeather weatherData) {
            // Each list row supplies a fill-in intent that the system merges into this template
            // when the row is tapped.
            mRemoteViews.setPendingIntentTemplate(R.id.widget_forecasts_list, getLocalWeatherIntent(weatherData));
    }

    private void setBackgroundColor() {
        // Only "white", "black" and "transparent" are handled; any other value leaves the layout's
        // white defaults.
        String color = WidgetPrefs.getWidgetBackgroundColor(context, appWidgetId);

        if ("white".equals(color)) {
            mRemoteViews.setViewVisibility(R.id.widget_padding_top, View.VISIBLE);
            mRemoteViews.setViewVisibility(R.id.widget_padding_left, View.VISIBLE);
            mRemoteViews.setViewVisibility(R.id.widget_padding_right, View.VISIBLE);
            mRemoteViews.setInt(R.id.widget_container, "setBackgroundResource", R.color.widget_panel_main_white);
            mRemoteViews.setInt(R.id.widget_obs_header, "setBackgroundResource", R.drawable.widget_obs_panel_header_white);
            mRemoteViews.setInt(R.id.widget_obs_content, "setBackgroundResource", R.drawable.widget_obs_panel_content_white);
            mRemoteViews.setInt(R.id.widget_forecasts_list, "setBackgroundResource", R.color.widget_panel_forecast_area_white);

        } else if ("black".equals(color)) {
            mRemoteViews.setViewVisibility(R.id.widget_padding_top, View.VISIBLE);
            mRemoteViews.setViewVisibility(R.id.widget_padding_left, View.VISIBLE);
            mRemoteViews.setViewVisibility(R.id.widget_padding_right, View.VISIBLE);
            mRemoteViews.setInt(R.id.widget_container, "setBackgroundResource", R.color.widget_panel_main_black);
            mRemoteViews.setInt(R.id.widget_obs_header, "setBackgroundResource", R.drawable.widget_obs_panel_header_black);
            mRemoteViews.setInt(R.id.widget_obs_content, "setBackgroundResource", R.drawable.widget_obs_panel_content_black);
            mRemoteViews.setInt(R.id.widget_forecasts_list, "setBackgroundResource", R.color.widget_panel_forecast_area_black);
        } else if ("transparent".equals(color)) {
            mRemoteViews.setViewVisibility(R.id.widget_padding_top, View.VISIBLE);
            mRemoteViews.setViewVisibility(R.id.widget_padding_left, View.GONE);
            mRemoteViews.setViewVisibility(R.id.widget_padding_right, View.GONE);
            // Passing 0 clears the background. The observation panels reuse the black drawables,
            // and the side padding is removed.
            mRemoteViews.setInt(R.id.widget_container, "setBackgroundResource", 0);
            mRemoteViews.setInt(R.id.widget_obs_header, "setBackgroundResource", R.drawable.widget_obs_panel_header_black);
            mRemoteViews.setInt(R.id.widget_obs_content, "setBackgroundResource", R.drawable.widget_obs_panel_content_black);
            mRemoteViews.setInt(R.id.widget_forecasts_list, "setBackgroundResource", 0);
        }
    }

    private void setShowCentrePanel() {
        // Unlike setForecastList, this assumes the options bundle is present.
        final Bundle appWidgetOptions = appWidgetManager.getAppWidgetOptions(appWidgetId);
        int minWidth = appWidgetOptions.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_WIDTH);
        // The width is in dp: at 250 the centre panel shows, and at 249 it is hidden.
        showCentrePanel = minWidth >= 250;
    }

    private void setIcon(LocalWeather weatherData) {
        List<PointForecast> forecasts = weatherData.getPartDayForecasts() != null ? weatherData.getPartDayForecasts().getForecasts() : null;
        DateTime sunrise = null;
        DateTime sunset = null;
        Forecast todaysForecast = weatherData.getLocalForecast(0);
        if (todaysForecast != null) {
            // These sunrise and sunset values are kept only when there are no part-day forecasts.
            sunrise = weatherData.getLocalForecast(0).getSunrise();
            sunset = weatherData.getLocalForecast(0).getSunset();
        }
        if (forecasts != null && forecasts.size() > 0) {
            DateTime firstTime = forecasts.get(0).getLocalTime();
            // Whenever part-day forecasts exist, day runs from 06:00 to 18:00 on the date of the
            // first one, in its own time zone.
            sunrise = new DateTime(firstTime.getYear(), firstTime.getMonthOfYear(), firstTime.getDayOfMonth(), 6, 0, firstTime.getZone());
            sunset = new DateTime(firstTime.getYear(), firstTime.getMonthOfYear(), firstTime.getDayOfMonth(), 18, 0, firstTime.getZone());
        }
        Integer resourceId = null;
        // An icon is chosen only when there is a current point forecast and at least one part-day
        // forecast. The first part-day time is checked against the sunrise and sunset above to
        // pick the day or night artwork.
        if (weatherData != null && weatherData.getCurrentPointForecast() != null && weatherData.getPartDayForecasts() != null &&
                weatherData.getPartDayForecasts().getForecasts() != null && !weatherData.getPartDayForecasts().getForecasts().isEmpty()) {
            resourceId = weatherData.getCurrentPointForecast().getLargeIconResource(context, DateUtils.checkIsNight
                    (weatherData.getPartDayForecasts().getForecasts().get(0).getLocalTime(),
                            sunrise,
                            sunset));
        }
        // Without an icon, the icon keeps its previous image and gets no tap action.
        if (resourceId == null) {
            return;
        }
        DrawableUtils.setRemoteViewsVectorDrawable(context, mRemoteViews, R.id.widget_icon, resourceId);
        setIconAction(weatherData);
    }

    private void setIconAction(LocalWeather weatherData) {
        mRemoteViews.setOnClickPendingIntent(R.id.widget_icon, getLocalWeatherIntent(weatherData));
    }

    /**
     * The constructor must have run with a valid widget id. Each step fills its own views, and
     * every weather tap target gets the same local weather intent.
     */
    public void setData(LocalWeather data) {
        setAppButtonAction(data);
        setLocationTitle(data);
        setConditionsData(data);
        setForecastData(data);
        setIcon(data);
        setForecastList(data);
        setWidgetHeaderTapAction(data);
    }

    private void setLocationTitle(LocalWeather weatherData) {
        // The location view is picked from the panel preference alone, not from showCentrePanel.
        mRemoteViews.setTextViewText(getLocationView(), weatherData.getName());
    }

    private int getLocationView() {
        String panel = WidgetPrefs.getWidgetCentrePanel(context, appWidgetId);
        // The clock panel shows the location in its own label; every other setting uses the label
        // beside the forecast.
        if ("clock".equals(panel)) {
            return R.id.widget_location;
        } else {
            return R.id.widget_location_forecast;
        }
    }
}
