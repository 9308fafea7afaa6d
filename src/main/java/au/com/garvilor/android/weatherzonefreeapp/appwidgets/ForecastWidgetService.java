/*
 * Supplies the rows of a widget's collection view, one row per daily forecast in the weather
 * cached for that widget. The framework calls onGetViewFactory with the intent that carries the
 * widget id. The returned factory reloads the forecast list in onDataSetChanged. It builds each
 * row in getViewAt from that list and from the temperature units read at the same time.
 */
package au.com.garvilor.android.weatherzonefreeapp.appwidgets;

import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.widget.RemoteViews;
import android.widget.RemoteViewsService;

import java.util.ArrayList;
import java.util.List;

import au.com.garvilor.android.weatherzonefreeapp.Injection;
import au.com.garvilor.android.weatherzonefreeapp.R;
import au.com.garvilor.android.weatherzonefreeapp.prefs.UnitPreferences;
import au.com.garvilor.android.weatherzonefreeapp.prefs.WidgetPrefs;
import au.com.garvilor.android.weatherzonefreeapp.utils.DateUtils;
import au.com.garvilor.android.weatherzonefreeapp.utils.Units;
import au.com.garvilor.weatherzonewebservice.model.Forecast;
import au.com.garvilor.weatherzonewebservice.model.LocalWeather;

/**
 * Rows of the large widget's forecast list (R.id.widget_forecasts_list): one per daily forecast of
 * the widget's cached weather. A tap fills in the list's pending intent template.
 */
public class ForecastWidgetService extends RemoteViewsService {

    @Override
    public RemoteViewsFactory onGetViewFactory(Intent intent) {
        // The widget id comes from the intent; without the extra it is INVALID_APPWIDGET_ID.
        return new ForecastRowsFactory(getApplicationContext(),
                intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID));
    }

    static class ForecastRowsFactory implements RemoteViewsFactory {
        private static final String SYMBOL_DEGREE = "\u00B0";
        private final Context context;
        private final int appWidgetId;
        /**
         * Refilled by onDataSetChanged; getCount and getViewAt read only this list.
         */
        private final List<Forecast> forecasts = new ArrayList<>();
        private Units.TemperatureUnits temperatureUnits;

        ForecastRowsFactory(Context context, int appWidgetId) {
            this.context = context;
            this.appWidgetId = appWidgetId;
        }

        @Override
        public void onCreate() {
        }

        @Override
        public void onDataSetChanged() {
            // Clearing first means that missing cached data, or data that fails to deserialise,
            // leaves an empty list and so no rows.
            forecasts.clear();
            // Units are read on each refresh, so a unit change shows up on the next data refresh.
            temperatureUnits = UnitPreferences.temperatureUnits(context);
            String data = WidgetPrefs.getCachedData(context, appWidgetId);
            LocalWeather localWeather = data == null ? null : Injection.provideGsonStringSerializer().deserializeLocalWeather(data);
            if (localWeather == null) {
                return;
            }
            // Days are read from 0 up to the first null. For example, forecasts for days 0 to 6
            // with none for day 7 give seven rows, and any day after a gap is never reached.
            for (int day = 0; localWeather.getLocalForecast(day) != null; day++) {
                forecasts.add(localWeather.getLocalForecast(day));
            }
        }

        @Override
        public void onDestroy() {
            forecasts.clear();
        }

        @Override
        public int getCount() {
            return forecasts.size();
        }

        @Override
        public RemoteViews getViewAt(int position) {
            Forecast forecast = forecasts.get(position);
            RemoteViews row = new RemoteViews(context.getPackageName(), R.layout.widget_forecast_row);
            row.setTextViewText(R.id.widget_row_day, DateUtils.getRelativeDayName(context, forecast.getDate()));
            row.setTextViewText(R.id.widget_row_precis, forecast.getPrecis());
            // Temperatures are held in Celsius and converted to the chosen units, then given a
            // degree sign.
            row.setTextViewText(R.id.widget_row_min, Units.formatIntegerTemperatureFromCelcius(forecast.getMin(), temperatureUnits) + SYMBOL_DEGREE);
            row.setTextViewText(R.id.widget_row_max, Units.formatIntegerTemperatureFromCelcius(forecast.getMax(), temperatureUnits) + SYMBOL_DEGREE);
            // An empty fill-in intent adds no extras, so a tap on any row fires the list's
            // template intent as it is.
            row.setOnClickFillInIntent(R.id.widget_forecast_row, new Intent());
            return row;
        }

        @Override
        public RemoteViews getLoadingView() {
            // Returning null lets the framework show its default loading view.
            return null;
        }

        @Override
        public int getViewTypeCount() {
            return 1;
        }

        @Override
        public long getItemId(int position) {
            // Row ids are list positions.
            return position;
        }

        @Override
        public boolean hasStableIds() {
            return true;
        }
    }
}
