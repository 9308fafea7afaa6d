package au.com.garvilor.android.weatherzonefreeapp.views;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;

import au.com.garvilor.weatherzonewebservice.model.Forecast;
import au.com.garvilor.weatherzonewebservice.model.RainfallForecast;

import java.util.ArrayList;
import java.util.List;

/**
 * Calendar of the chance of rain: one cell per day, coloured nil, low, moderate or high, with the
 * day of the month, the chance and the expected amount. Days come from the rainfall forecasts, or
 * from the daily forecasts' chance and range when there are no rainfall forecasts.
 */
public class RainfallCalendarView extends CalendarGridView {
    /**
     * Indexed by category(): nil, low, moderate, high. setColors replaces both arrays, and each
     * must hold at least four entries for day() to index them.
     */
    private int[] mBackgroundColors = {Color.LTGRAY, Color.CYAN, Color.BLUE, Color.rgb(0, 0, 128)};
    private int[] mForegroundColors = {Color.BLACK, Color.BLACK, Color.WHITE, Color.WHITE};
    private List<RainfallForecast> mRainfallForecasts;
    private List<Forecast> mForecasts;

    public RainfallCalendarView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Both arrays are ordered nil, low, moderate, high.
     */
    public void setColors(int[] backgroundColors, int[] foregroundColors) {
        mBackgroundColors = backgroundColors;
        mForegroundColors = foregroundColors;
        update();
    }

    public void setRainfallForecasts(List<RainfallForecast> rainfallForecasts, List<Forecast> forecasts) {
        mRainfallForecasts = rainfallForecasts;
        mForecasts = forecasts;
        update();
    }

    /**
     * 0 nil (below 20%), 1 low (below 50%), 2 moderate (below 75%), 3 high.
     */
    static int category(Integer probability) {
        // A missing chance counts as nil. The bounds are exclusive, so 20 is already low, 50
        // moderate and 75 high.
        if (probability == null || probability < 20) {
            return 0;
        } else if (probability < 50) {
            return 1;
        } else if (probability < 75) {
            return 2;
        }
        return 3;
    }

    /**
     * Expected rainfall in whole millimetres. A missing or non-positive upper bound gives "0mm",
     * and a missing lower bound counts as 0. Equal rounded bounds collapse to one number: 0.4 to
     * 0.6 gives "0-1mm", 2.6 to 3.4 gives "3mm".
     */
    static String amount(Double low, Double high) {
        if (high == null || high <= 0) {
            return "0mm";
        }
        long from = low == null ? 0 : Math.round(low);
        long to = Math.round(high);
        return from == to ? to + "mm" : from + "-" + to + "mm";
    }

    private void update() {
        List<Day> days = new ArrayList<>();
        // Rainfall forecasts take precedence. The daily forecasts are used only when that list is
        // null or empty, and with neither the calendar is cleared.
        if (mRainfallForecasts != null && !mRainfallForecasts.isEmpty()) {
            for (RainfallForecast forecast : mRainfallForecasts) {
                days.add(day(forecast.getDate(), forecast.getProbability(), amount(forecast.getAmountLow(), forecast.getAmountHigh())));
            }
        } else if (mForecasts != null) {
            for (Forecast forecast : mForecasts) {
                days.add(day(forecast.getDate(), forecast.getRainProb(), forecast.getRainRange()));
            }
        }
        setDays(days);
    }

    private Day day(org.joda.time.DateTime date, Integer probability, String amount) {
        int category = category(probability);
        return new Day(date, mBackgroundColors[category], mForegroundColors[category],
                date == null ? "" : String.valueOf(date.getDayOfMonth()),
                probability == null ? "-" : probability + "%",
                amount);
    }
}
