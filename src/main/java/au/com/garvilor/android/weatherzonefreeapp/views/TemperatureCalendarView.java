package au.com.garvilor.android.weatherzonefreeapp.views;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;

import au.com.garvilor.android.weatherzonefreeapp.R;
import au.com.garvilor.android.weatherzonefreeapp.prefs.UnitPreferences;
import au.com.garvilor.android.weatherzonefreeapp.utils.Units;
import au.com.garvilor.weatherzonewebservice.model.Forecast;
import au.com.garvilor.weatherzonewebservice.model.RainfallForecast;

import java.util.ArrayList;
import java.util.List;

/**
 * Calendar of daily temperatures: one cell per day with the day of the month, the maximum and the
 * minimum in the user's temperature unit, coloured by the maximum (cool blue to hot red).
 */
public class TemperatureCalendarView extends CalendarGridView {
    /**
     * One colour per band from band(), six in all, so band() must stay within 0 to 5.
     */
    private static final int[] BAND_COLORS = {
            Color.rgb(70, 110, 200), Color.rgb(90, 170, 210), Color.rgb(120, 190, 120),
            Color.rgb(240, 200, 80), Color.rgb(240, 140, 60), Color.rgb(200, 50, 40)};

    public TemperatureCalendarView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Band of a maximum in °C: below 10, 10s, 20s, 25 to 29, 30s, 40 and above.
     */
    static int band(Integer max) {
        // A missing maximum falls in the coolest band. The bounds are exclusive: 19 is band 1, 20
        // band 2 and 40 band 5.
        if (max == null || max < 10) {
            return 0;
        } else if (max < 20) {
            return 1;
        } else if (max < 25) {
            return 2;
        } else if (max < 30) {
            return 3;
        } else if (max < 40) {
            return 4;
        }
        return 5;
    }

    /**
     * The days are those of the daily forecasts; the rainfall forecasts are not drawn here.
     */
    public void setTemperatureForecasts(List<RainfallForecast> rainfallForecasts, List<Forecast> forecasts) {
        List<Day> days = new ArrayList<>();
        // Null forecasts clear the calendar.
        if (forecasts != null) {
            // The unit is read once per call, so the cells keep it until the forecasts are set
            // again.
            Units.TemperatureUnits unit = UnitPreferences.temperatureUnits(getContext());
            for (Forecast forecast : forecasts) {
                // The colour follows the maximum in °C whatever unit is shown, and the text is
                // always white.
                days.add(new Day(forecast.getDate(), BAND_COLORS[band(forecast.getMax())], Color.WHITE,
                        forecast.getDate() == null ? "" : String.valueOf(forecast.getDate().getDayOfMonth()),
                        getContext().getString(R.string.degrees, Units.formatIntegerTemperatureFromCelcius(forecast.getMax(), unit)),
                        getContext().getString(R.string.degrees, Units.formatIntegerTemperatureFromCelcius(forecast.getMin(), unit))));
            }
        }
        setDays(days);
    }
}
