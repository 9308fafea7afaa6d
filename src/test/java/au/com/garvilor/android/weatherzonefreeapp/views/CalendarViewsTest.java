/*
 * Checks what the rainfall and temperature calendar views draw for forecasts parsed from JSON.
 * Each view is measured 700 px wide with free height, laid out and drawn onto a recording canvas
 * that keeps every drawText string with its x and the paint colour of every drawRect. Seven texts
 * come before any day, so day texts are read from index 7; each rainfall day draws its date,
 * chance and amount, each temperature day its date, maximum and minimum.
 */
package au.com.garvilor.android.weatherzonefreeapp.views;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;

import au.com.garvilor.android.weatherzonefreeapp.R;
import au.com.garvilor.weatherzonewebservice.Injection;
import au.com.garvilor.weatherzonewebservice.model.Forecast;
import au.com.garvilor.weatherzonewebservice.model.RainfallForecast;

import com.google.gson.reflect.TypeToken;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * How the calendar views lay out and colour the days they are given.
 */
@RunWith(RobolectricTestRunner.class)
public class CalendarViewsTest {
    private final Context context = RuntimeEnvironment.getApplication();

    /** What a view draws: the text of each day cell with its left edge, and the cell colours. */
    static class Drawing extends Canvas {
        /**
         * Filled in call order, so index i of texts matches index i of textX.
         */
        final List<String> texts = new ArrayList<>();
        final List<Float> textX = new ArrayList<>();
        final List<Integer> cellColors = new ArrayList<>();

        @Override
        public void drawText(String text, float x, float y, Paint paint) {
            texts.add(text);
            textX.add(x);
        }

        @Override
        public void drawRect(float left, float top, float right, float bottom, Paint paint) {
            // Only rectangles drawn through drawRect are recorded; other shapes are not.
            cellColors.add(paint.getColor());
        }
    }

    private static Drawing draw(View view) {
        view.measure(View.MeasureSpec.makeMeasureSpec(700, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        view.layout(0, 0, 700, view.getMeasuredHeight());
        Drawing drawing = new Drawing();
        view.draw(drawing);
        return drawing;
    }

    private static <T> List<T> parse(String json, TypeToken<List<T>> type) {
        return Injection.provideGson().fromJson(json, type.getType());
    }

    @Test
    public void rainfallDaysSitInTheirWeekdayColumnAndAreColouredByTheirChance() {
        RainfallCalendarView view = new RainfallCalendarView(context, null);
        // Plain int colours make the recorded colours show which background each day used.
        int[] backgrounds = {1, 2, 3, 4};
        view.setColors(backgrounds, new int[]{5, 6, 7, 8});
        // 16 December 2026 is a Wednesday: the fourth column, Sunday first
        view.setRainfallForecasts(parse("[{date:'2026-12-16T00:00:00+11:00',probability:5,amountLow:0,amountHigh:0},"
                + "{date:'2026-12-17T00:00:00+11:00',probability:30,amountLow:0,amountHigh:1},"
                + "{date:'2026-12-18T00:00:00+11:00',probability:60,amountLow:2,amountHigh:6},"
                + "{date:'2026-12-19T00:00:00+11:00',probability:80,amountLow:5,amountHigh:15}]",
                new TypeToken<List<RainfallForecast>>() {}), null);
        Drawing drawing = draw(view);
        // Chances 5, 30, 60 and 80 pick backgrounds 1 to 4 in turn; the second array never shows
        // among rectangle colours.
        assertEquals(Arrays.asList(1, 2, 3, 4), drawing.cellColors);
        // Each day adds three texts: the day of month, the chance with %, and the amount in mm, as
        // one value when low and high are both 0 and as low-high otherwise.
        assertEquals(Arrays.asList("16", "5%", "0mm", "17", "30%", "0-1mm", "18", "60%", "2-6mm", "19", "80%", "5-15mm"),
                drawing.texts.subList(7, 19));
        float cellWidth = 700 / 7f;
        // 700 / 7 = 100 px a column, so the first date at about 350 is the middle of the fourth
        // column.
        assertEquals(3.5f * cellWidth, drawing.textX.get(7), 0.5f);
        // Saturday ends the row; the next day would start a new one in the first column
        assertEquals(6.5f * cellWidth, drawing.textX.get(16), 0.5f);
    }

    @Test
    public void withoutRainfallForecastsTheDailyForecastsFillTheCalendar() {
        RainfallCalendarView view = new RainfallCalendarView(context, null);
        // With no rainfall list, the daily forecast's rainProb and rainRange are drawn instead.
        view.setRainfallForecasts(null, parse("[{date:'2026-12-20T00:00:00+11:00',rainProb:70,rainRange:'5-15mm'}]",
                new TypeToken<List<Forecast>>() {}));
        Drawing drawing = draw(view);
        assertEquals(Arrays.asList("20", "70%", "5-15mm"), drawing.texts.subList(7, 10));
        // a Sunday: the first column
        assertEquals(0.5f * 700 / 7f, drawing.textX.get(7), 0.5f);

        // With neither list, only the first seven texts are drawn, so there are no day cells.
        view.setRainfallForecasts(null, null);
        assertEquals(7, draw(view).texts.size());
    }

    @Test
    public void anEmptyRainfallListFallsBackToTheDailyForecasts() {
        RainfallCalendarView view = new RainfallCalendarView(context, null);
        // An empty rainfall list is treated like null: the daily forecast gives the only day.
        view.setRainfallForecasts(new ArrayList<RainfallForecast>(), parse("[{date:'2026-12-20T00:00:00+11:00',rainProb:70,rainRange:'5-15mm'}]",
                new TypeToken<List<Forecast>>() {}));
        List<String> texts = draw(view).texts;
        // Reading to the end of the list shows the daily forecast's three texts are the only ones
        // after the first seven.
        assertEquals(Arrays.asList("20", "70%", "5-15mm"), texts.subList(7, texts.size()));
    }

    @Test
    public void temperatureDaysShowMaximumAndMinimumInTheChosenUnit() {
        TemperatureCalendarView view = new TemperatureCalendarView(context, null);
        List<Forecast> forecasts = parse("[{date:'2026-12-16T00:00:00+11:00',min:18,max:26}]", new TypeToken<List<Forecast>>() {});
        view.setTemperatureForecasts(null, forecasts);
        // The default unit shows the maximum, 26, before the minimum, 18.
        assertEquals(Arrays.asList("16", "26°", "18°"), draw(view).texts.subList(7, 10));

        // Switches the stored temperature unit: 26 °C is 78.8 °F and 18 °C is 64.4 °F, drawn as 79
        // and 64.
        au.com.garvilor.android.weatherzonefreeapp.prefs.UnitPreferences.setTemperatureUnits(context, R.string.pref_value_units_temp_farenheit);
        // The forecasts are set again after the unit change, before drawing.
        view.setTemperatureForecasts(null, forecasts);
        assertEquals(Arrays.asList("16", "79°", "64°"), draw(view).texts.subList(7, 10));
    }
}
