/*
 * Sends the standard app-widget update broadcast to each known provider class, carrying the ids of
 * that provider's widgets currently on screen. refresh does the work for a fixed provider list,
 * and refreshWidgets only forwards to it.
 */
package widgetprefs;

import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import au.com.garvilor.android.weatherzonefreeapp.GarvilorWidgetProviderLarge;
import au.com.garvilor.android.weatherzonefreeapp.appwidgets.RadarWidget;
import au.com.garvilor.android.weatherzonefreeapp.appwidgets.widgets.ClockWidget;
import au.com.garvilor.android.weatherzonefreeapp.appwidgets.widgets.WeatherWidgetMedium;
import au.com.garvilor.android.weatherzonefreeapp.appwidgets.widgets.WeatherWidgetSmall;

/** Asks every placed widget of the app to update, as the launcher's update broadcast does. */
public class WidgetRefresher {
    /**
     * Only these five providers are refreshed; a widget class left out of this array never gets
     * the broadcast.
     */
    private static final Class<?>[] PROVIDERS = {GarvilorWidgetProviderLarge.class, ClockWidget.class,
            WeatherWidgetSmall.class, WeatherWidgetMedium.class, RadarWidget.class};

    public static void refresh(Context context) {
        AppWidgetManager manager = AppWidgetManager.getInstance(context);
        for (Class<?> provider : PROVIDERS) {
            int[] ids = manager.getAppWidgetIds(new ComponentName(context, provider));
            // Providers with no placed widget are skipped, so no broadcast goes out with an empty
            // id array.
            if (ids.length > 0) {
                Intent intent = new Intent(context, provider);
                intent.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
                // The receiving provider reads this extra to learn which widget instances to
                // redraw.
                intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, ids);
                context.sendBroadcast(intent);
            }
        }
    }

    public static void refreshWidgets(Context context) {
        refresh(context);
    }
}
