/*
 * Draws an 18-hour forecast chart as a custom View: a smoothed temperature curve, a filled area
 * for rain probability, grey shading for night-time spans, a weather icon above each point and
 * hour labels below. setForecast stores the data, sun times and temperature source, sets the ready
 * flag and invalidates. onDraw then calls drawChart only when that flag is set. drawChart
 * recomputes the layout from the measured size on every pass, builds the curve points with their
 * slopes, and then walks the points once to extend both paths, draw icons, ticks and labels. The
 * two paths are painted last.
 */
package au.com.garvilor.android.weatherzonefreeapp.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

import au.com.garvilor.android.weatherzonefreeapp.R;
import au.com.garvilor.android.weatherzonefreeapp.icons.WeatherIconMap;
import au.com.garvilor.android.weatherzonefreeapp.jsonmodel.PointForecast;
import au.com.garvilor.android.weatherzonefreeapp.util.ApiConfig;
import au.com.garvilor.android.weatherzonefreeapp.util.Logger;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

@SuppressWarnings("unused")
public class Next18HoursChartView extends View {
    /**
     * Rebuilt on every drawChart pass, one entry per plotted point. setForecast clears it to null.
     */
    List<CurvePoint> curvePoints;

    private int strokeWidth;
    private int textSizeLarge;
    private int textSizeSmall;
    private int tickSize;
    private int labelOffset;
    private int iconSpacing;
    private int iconSize;

    private Paint gridPaint;
    private Paint linePaint;
    private Paint headerPaint;
    private Paint fillPaint;
    private Paint labelPaint;
    private Paint hourPaint;
    private Paint highlightPaint;
    private Paint ampmPaint;
    private Paint shadePaint;
    @SuppressWarnings("FieldCanBeLocal")
    private Paint unusedPaint;

    private PointForecast[] forecastPoints;
    /**
     * Passed to PointForecast.getTemperature to choose which temperature series is plotted;
     * replaced by setForecast.
     */
    private int sourceIndex = 1;
    /**
     * Set only by setForecast when enough points arrive; onDraw skips drawing while it is false,
     * because drawChart reads forecastPoints without checking it.
     */
    private boolean dataReady = false;

    /**
     * chartLeft, chartRight, chartTop and chartBottom are margins in pixels; chartLeft and
     * chartTop also serve as the plot's left and top coordinates, and the plot bottom is chartTop
     * + chartHeight.
     */
    private int chartHeight;
    private int chartWidth;
    private int columnWidth;
    private int chartLeft;
    private int chartRight;
    private int chartTop;
    private int chartBottom;
    /**
     * Default sun times of 5:30 and 17:30, overwritten by setSunTimes on every setForecast call.
     */
    private int sunriseHour = 5;
    private int sunriseMinute = 30;
    private int sunsetHour = 17;
    private int sunsetMinute = 30;
    /**
     * Zero until setForecast accepts data, then between 8 and 16.
     */
    private int pointCount = 0;

    /**
     * These colours are static, so all instances share them; each init writes the same values
     * again.
     */
    private static int colorDefault = Color.LTGRAY;
    private static int colorLine;
    private static int colorTextPrimary;
    private static int colorRainFill;
    private static int colorTextHighlight;
    
    public Next18HoursChartView(Context context) {
        super(context);
        init();
    }

    public Next18HoursChartView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    /**
     * Software layer rendering is used because linePaint carries a shadow layer, which
     * hardware-accelerated canvases on older Android versions only draw for text.
     */
    private final void init() {
        setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        textSizeLarge = ApiConfig.dpToPx(getContext(), 12);
        textSizeSmall = ApiConfig.dpToPx(getContext(), 10);
        tickSize = ApiConfig.dpToPx(getContext(), 4);
        strokeWidth = ApiConfig.dpToPx(getContext(), 4);
        labelOffset = ApiConfig.dpToPx(getContext(), 6);
        iconSpacing = ApiConfig.dpToPx(getContext(), 8);
        iconSize = ApiConfig.dpToPx(getContext(), 36);
        // The top margin leaves room for the icon row plus a gap; the bottom margin holds two text
        // rows (hour and AM/PM with day name) plus spacing.
        chartTop = iconSize + labelOffset;
        chartBottom = textSizeLarge * 2 + iconSpacing;
        chartLeft = ApiConfig.dpToPx(getContext(), 36);
        chartRight = ApiConfig.dpToPx(getContext(), 36);
        /*Set up the paint object for the Grid*/
        gridPaint = new Paint();
        gridPaint.setColor(getContext().getResources().getColor(R.color.graph_grid_line));
        gridPaint.setStrokeWidth(0);

        // Alpha is the first argument, out of 255: the curve is drawn at 204, the rain fill at
        // 153.
        colorLine = Color.argb(204, 255, 201, 43);
        colorTextPrimary = Color.argb(255, 255, 201, 43);
        colorRainFill = Color.argb(153, 51, 230, 255);
        colorTextHighlight = Color.argb(230,51,230,255);

        linePaint = new Paint();
        linePaint.setColor(colorLine);
        linePaint.setStrokeWidth(strokeWidth);
        linePaint.setStrokeCap(Paint.Cap.BUTT);
        linePaint.setStyle(Paint.Style.STROKE);
        // The shadow is offset 1 px downward with a 3 px blur, to lift the temperature line off
        // the rain fill.
        linePaint.setShadowLayer(3, 0, 1, Color.argb(153, 0, 0, 0));
        linePaint.setAntiAlias(true);
        
        headerPaint = new Paint();
        headerPaint.setColor(colorTextPrimary);
        headerPaint.setTextSize(textSizeLarge);
        headerPaint.setTypeface(Typeface.DEFAULT_BOLD);
        headerPaint.setTextAlign(Paint.Align.RIGHT);
        headerPaint.setAntiAlias(true);

        fillPaint = new Paint();
        fillPaint.setColor(colorRainFill);
        fillPaint.setStrokeWidth(0);
        fillPaint.setStyle(Paint.Style.FILL);
        fillPaint.setAntiAlias(true);

        highlightPaint = new Paint();
        highlightPaint.setColor(colorTextHighlight);
        highlightPaint.setTextSize(textSizeLarge);
        highlightPaint.setTypeface(Typeface.DEFAULT_BOLD);
        highlightPaint.setTextAlign(Paint.Align.LEFT);
        highlightPaint.setAntiAlias(true);

        labelPaint = new Paint();
        labelPaint.setColor(getContext().getResources().getColor(R.color.graph_grid_line));
        labelPaint.setTextSize(textSizeLarge);
        labelPaint.setTypeface(Typeface.DEFAULT);
        // Hour labels are centred on each point's column x.
        labelPaint.setTextAlign(Paint.Align.CENTER);
        labelPaint.setAntiAlias(true);

        hourPaint = new Paint();
        hourPaint.setColor(Color.WHITE);
        hourPaint.setTextSize(textSizeLarge);
        hourPaint.setTypeface(Typeface.DEFAULT);
        hourPaint.setTextAlign(Paint.Align.CENTER);
        hourPaint.setAntiAlias(true);

        ampmPaint = new Paint();
        ampmPaint.setColor(Color.WHITE);
        ampmPaint.setTextSize(textSizeSmall);
        ampmPaint.setTypeface(Typeface.DEFAULT);
        ampmPaint.setTextAlign(Paint.Align.CENTER);
        ampmPaint.setAntiAlias(true);

        unusedPaint = new Paint();
        unusedPaint.setAntiAlias(true);  

        shadePaint = new Paint();
        // Low-alpha black, drawn over the plot area to darken the night spans.
        shadePaint.setColor(Color.argb(40, 0, 0, 0));
        shadePaint.setStyle(Paint.Style.FILL);
    }
    
    @Override
    protected void onDraw(Canvas canvas) {
        // drawChart dereferences forecastPoints and divides by pointCount - 1, so it must not run
        // before data is ready.
        if(this.isDataReady()) {
            drawChart(canvas);
        }
    }

    public boolean isDataReady() {
        return dataReady;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Keeps the size that the default View measurement produced.
        setMeasuredDimension(getMeasuredWidth(), getMeasuredHeight());
    }

    /**
     * Lays out and paints the whole chart. Each point sits in an evenly spaced column, while night
     * shading is placed on a separate time-based scale.
     */
    public void drawChart(Canvas canvas) {

        /* Get available paint space*/
        int totalWidth = getMeasuredWidth();
        int totalHeight = getMeasuredHeight();

        int lastDataPoint = pointCount - 1;

        chartWidth = totalWidth - (chartLeft + chartRight);
        chartHeight = totalHeight - (chartTop + chartBottom);

        Logger.log(Log.DEBUG, "WeatherzoneNext18HoursChartView", "Chart height: " + chartHeight);
        Logger.log(Log.DEBUG, "WeatherzoneNext18HoursChartView", "Chart Top: " + chartTop);
        // Integer division, so leftover pixels stay unused on the right; e.g. a 360 px plot with
        // 16 points gives 360 / 15 = 24 px per column. pointCount is at least 8 here, so the
        // divisor is never zero.
        columnWidth = chartWidth / (pointCount - 1);

        // Draw Grid Lines
        final float smallXSteps = 6;

        // Six horizontal grid lines give five rows; a 250 px plot gives rows 50 px apart.
        float yRowHeight = (chartHeight / (smallXSteps - 1.0f));

        Logger.log(Log.DEBUG, "WeatherzoneNext18HoursChartView", "yRowHeight = " + yRowHeight);

        Integer[] tempRange = getTemperatureRange();
        float yScale = computeYScale(tempRange);
        float rainScale = getRainScale();

       
        Logger.log(Log.DEBUG, "WeatherzoneNext18HoursChartView", "last time point: " + forecastPoints[pointCount - 1].getLocal_time().getTime());
        Logger.log(Log.DEBUG, "WeatherzoneNext18HoursChartView", "first time point: " + forecastPoints[0].getLocal_time().getTime());

        // The span in milliseconds between the first and last point. This scale is used only for
        // shading, which therefore lines up with the columns when the points are equally spaced in
        // time. For example, 900 minutes across 360 px gives 0.4 px per minute.
        long timeSpan = forecastPoints[pointCount - 1].getLocal_time().getTime() - forecastPoints[0].getLocal_time().getTime();

        Logger.log(Log.DEBUG, "WeatherzoneNext18HoursChartView", "timeSpan: " + timeSpan);
        float xScalePixelsPerMinute = (float) (chartWidth / (timeSpan/60000.0));

        // DRAW SUNRISE AND SUNSET
        // Get the time of the graph start, and set the day to today and the hours/minutes to sunrise 
        Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("UTC"), Locale.US);
        Date graphStart = forecastPoints[0].getLocal_time();
        calendar.setTime(graphStart);

        int startHour = sunriseHour;
        int startMinute = sunriseMinute;

        // Create a start and end time to highlight based upon today's sunrise and sunset
        calendar.set(Calendar.HOUR_OF_DAY, startHour);
        calendar.set(Calendar.MINUTE, startMinute);
        Date highlightStart = calendar.getTime();

        // Set up the highlight end time

        startHour = sunsetHour;
        startMinute = sunsetMinute;

        calendar.set(Calendar.HOUR_OF_DAY, startHour);
        calendar.set(Calendar.MINUTE, startMinute);
        Date highlightEnd = calendar.getTime();

        // Both offsets can be negative when sunrise or sunset falls before the first point on that
        // day.
        int mHighlightLeft = chartLeft + minutesToPixels(graphStart, highlightStart, xScalePixelsPerMinute);
        int mHighlightRight = chartLeft + minutesToPixels(graphStart, highlightEnd, xScalePixelsPerMinute);

        // Pixel width of one day; at 0.4 px per minute this is 576 px.
        int highlightSeparateDays = (int) (1440 * xScalePixelsPerMinute);



    /*
     * There is a chance at the top and bottom of the day that the night may be clipped if the graph starts late at night and sunrise is early in the morning
     * The reverse is also true, the graph could start early morning and the sunset early. both these should draw the color
     * */

        boolean firstDayOffscreen = true;
        List<Rect> rects = new ArrayList<Rect>();
        // The first pass checks the first day's sunrise and sunset, and the second pass shifts
        // both by one day. If a sunrise lies right of the left edge, the chart opens in night; if
        // only a sunset does, it opens in daylight. For example, a start at 20:00 has that day's
        // 5:30 and 17:30 both left of the edge, and the next sunrise lies 9.5 h in, so the flag
        // stays true.
        for (int i = 0; i < 2; i++) {
            mHighlightRight += i * highlightSeparateDays;
            mHighlightLeft += i * highlightSeparateDays;

            if (mHighlightLeft > chartLeft) {
                firstDayOffscreen = true;
                break;
            }
            if(mHighlightRight > chartLeft){
                firstDayOffscreen = false;
                break;
            }
        }

        // Shades from the left edge up to the first visible sunrise, covering the night the chart
        // opens in. When the chart opens in daylight, this is skipped.
        if (firstDayOffscreen){     // Draw the night day period

            Rect r = new Rect(chartLeft, chartTop, mHighlightLeft, chartTop + chartHeight);
            canvas.drawRect(r, shadePaint);

        }
        // Each pass shades from a sunset to the following sunrise, for up to two nights, and clips
        // the right edge to the plot.
        for(int i = 0; i < 2; i++)
        {
            int highlightLeft = mHighlightRight + i * highlightSeparateDays;
            if (highlightLeft < (chartLeft + chartWidth))  // Only draw when it starts within the chart
            {
                int highlightRight = mHighlightLeft + (i + 1) * highlightSeparateDays;

                if (highlightRight > (chartLeft + chartWidth)) {
                    highlightRight = (chartLeft + chartWidth);
                }
                Rect r = new Rect(highlightLeft, chartTop, highlightRight, chartTop + chartHeight);
                canvas.drawRect(r, shadePaint);
            }
        }

        Logger.log(Log.DEBUG, "WeatherzoneNext18HoursChartView", "mChartLeft: " + chartLeft);
        // Loops through drawing grid lines for y axis
        for (int i = 0; i < smallXSteps; i++) {
            int yHeight = chartTop + chartHeight - Math.round(i * yRowHeight );

            Logger.log(Log.DEBUG, "WeatherzoneNext18HoursChartView", "yHeight: " + yHeight);
            canvas.drawLine(chartLeft, yHeight, chartLeft + (lastDataPoint * columnWidth), yHeight, gridPaint);
        }

        // Create a fill path that is used for the rain fill pattern
        final Path fillPath = new Path();
        // The fill starts at the bottom-left corner so that the closed shape sits on the x axis.
        fillPath.moveTo(chartLeft , chartTop + chartHeight);

        // Create a curve path that is used for the temperature curve
        Path curvePath = new Path();

        curvePoints = new ArrayList<CurvePoint>();
        for(int i=0; i<pointCount; i++){
            float cx = chartLeft + (columnWidth * i);
            // Temperature is measured up from the rounded lower bound of the range; at 12 px per
            // degree, 18 degrees on a range starting at 10 sits 96 px above the bottom.
            float cy = (chartTop + chartHeight) - ((this.forecastPoints[i].getTemperature(sourceIndex) - tempRange[0]) * yScale);
            CurvePoint c = new CurvePoint();
            c.pointX = cx;
            c.pointY = cy;
            curvePoints.add(c);
        }

        // Each slope is the neighbour difference divided by 5: a central difference for inner
        // points and a one-sided one at the ends. With columns 24 px apart an inner point gets
        // slopeX 48 / 5 = 9.6. The size check matters because the first point reads index 1.
        if (curvePoints.size() > 1) {
            final float point_interval = 5;
            for (int i = 0; i < curvePoints.size(); i++) {
                if (i < 0) {
                    continue;
                }
                CurvePoint current = curvePoints.get(i);
                if (i == 0) {
                    CurvePoint next = curvePoints.get(i + 1);
                    current.slopeX = (next.pointX - current.pointX) / point_interval;
                    current.slopeY = (next.pointY - current.pointY) / point_interval;
                } else if (i == curvePoints.size() - 1) {
                    CurvePoint prev = curvePoints.get(i - 1);
                    current.slopeX = (current.pointX - prev.pointX) / point_interval;
                    current.slopeY = (current.pointY - prev.pointY) / point_interval;
                } else {
                    CurvePoint next = curvePoints.get(i + 1);
                    CurvePoint prev = curvePoints.get(i - 1);
                    current.slopeX = (next.pointX - prev.pointX) / point_interval;
                    current.slopeY = (next.pointY - prev.pointY) / point_interval;
                }
            }
        }

        // Loop through all the time points from the forecast
        float previousX = 0;
        float previousTempY = 0;
        float previousRainY = 0;

        for (int i = 0; i < pointCount; i++) {
            float x;
            float y;
            float yFloor;

            // Find out the temperature and rain probability
            float temperature = this.forecastPoints[i].getTemperature(sourceIndex);
            float rainProbability = this.forecastPoints[i].getRain_prob();

            // Get co-ordinates to plot the data point on the chart
            x = chartLeft + (columnWidth * i);
            y = (chartTop + chartHeight) - ((temperature - tempRange[0]) * yScale);
            // Rain probability from 0 to 100 fills the plot height; 50% on a 250 px plot is 125 px
            // above the bottom.
            yFloor = (chartTop + chartHeight) - ((rainProbability) * rainScale);


            // Pull out the data point as a CurvePoint
            CurvePoint point = curvePoints.get(i);

            // The curve starts with a move, but the fill draws a line up from the bottom-left
            // corner so that its outline stays connected.
            if (i == 0) {
                // Set start point of both the temperature curve and the rain probability
                curvePath.moveTo(point.pointX, point.pointY);
                fillPath.lineTo(x, yFloor);
            } else {

                // Plot accordingly for the middle of the curve
                // Set the curve control points for the fill path at 1/3 of the way before and after the data point
                int controlPath1X = (int) (previousX + columnWidth / 3);
                int controlPath2X = (int) (x - columnWidth / 3);

                float deltaTemp = y - previousTempY;

                float controlCurvePathY = previousTempY + ((deltaTemp / 3f));
                controlCurvePathY = controlCurvePathY + ((deltaTemp / 3f));
                CurvePoint pointBeforeMe = curvePoints.get(i - 1);

                // Temperature curve control points follow the slopes of the neighbouring points
                curvePath.cubicTo(
                        pointBeforeMe.pointX + (pointBeforeMe.slopeX),
                        pointBeforeMe.pointY + pointBeforeMe.slopeY,
                        point.pointX - (point.slopeX),
                        point.pointY - (point.slopeY), x,
                        y);

                // Construct the fill path
                fillPath.cubicTo(
                        controlPath1X,
                        previousRainY,
                        controlPath2X,
                        yFloor,
                        x,
                        yFloor);
            }

            // Kept for the next segment's control points.
            previousX = x;
            previousTempY = y;
            previousRainY = yFloor;

            String iconName = this.forecastPoints[i].getIconName();

            Calendar tc = Calendar.getInstance(TimeZone.getTimeZone("UTC"), Locale.US);
            Date d = this.forecastPoints[i].getLocal_time();
            // With no time on the point, the calendar keeps the current time for the day/night
            // test.
            if (d != null) {
                tc.setTime(d);
            }

            // Create a start and end time to highlight based upon today's sunrise and sunset
            Calendar rises = (Calendar) tc.clone();
            Calendar sets = (Calendar) tc.clone();
            int hour = sunriseHour;
            int minute = sunriseMinute;

            rises.set(Calendar.HOUR_OF_DAY, hour);
            rises.set(Calendar.MINUTE, minute);
            long riseTime = rises.getTimeInMillis();

            hour = sunsetHour;
            minute = sunsetMinute;

            // Set up the highlight end time
            sets.set(Calendar.HOUR_OF_DAY, hour);
            sets.set(Calendar.MINUTE, minute);
            long setTime = sets.getTimeInMillis();

            long timeTime = tc.getTimeInMillis();

            boolean night = false;
            // Only times strictly between sunrise and sunset count as day, so a point exactly at
            // sunrise or sunset gets the night icon.
            if (timeTime > riseTime && timeTime < setTime) {
                night = false;
            } else {
                night = true;
            }

            Integer resId;
            if (!night) {
                resId = WeatherIconMap.dayIcons.get(iconName);
            } else {
                resId = WeatherIconMap.nightIcons.get(iconName);
            }

            // An icon name missing from the chosen map draws no icon. Otherwise the icon is a
            // square centred on the column, in the band ending labelOffset above the plot.
            if (resId != null) {
                Rect bounds = new Rect();
                bounds.set(-iconSize / 2 + chartLeft + (columnWidth * i),
                        chartTop - iconSize - labelOffset,
                        -iconSize / 2 + chartLeft + (columnWidth * i) + iconSize,
                        chartTop - labelOffset);

                Drawable d2 = getResources().getDrawable(resId);

                if (d2 != null) {
                    d2.setBounds(bounds);
                    d2.draw(canvas);
                }

            }

            // Draw tick under horizontal axis
            canvas.drawLine(chartLeft + (columnWidth * i), chartTop - tickSize / 2, chartLeft + (columnWidth * i), chartTop + chartHeight + tickSize / 2, gridPaint);

            // at midnight and noon add AM/PM, and at midnight also the day name
            Calendar c = Calendar.getInstance(TimeZone.getTimeZone("UTC"), Locale.US);
            Date pd = this.forecastPoints[i].getLocal_time();
            c.setTime(pd);
            String sh = ApiConfig.formatDate(pd, "h");
            // Midnight and noon get a white hour with AM/PM beneath it in small text. Every other
            // hour gets a single grey label.
            if (c.get(Calendar.HOUR_OF_DAY) == 0 || c.get(Calendar.HOUR_OF_DAY) == 12) {
                canvas.drawText(sh, chartLeft + (columnWidth * i), chartTop + chartHeight + iconSpacing + textSizeLarge, hourPaint);
                String ampm = ApiConfig.formatDate(pd, "a");
                canvas.drawText(ampm.toUpperCase(Locale.US), chartLeft + (columnWidth * i), chartTop + chartHeight + iconSpacing + (textSizeLarge * 2), ampmPaint);
                if (c.get(Calendar.HOUR_OF_DAY) == 0) {
                    Rect b = new Rect();
                    // The bounds measure the AM/PM characters only. The day name starts b.right
                    // pixels right of the column. The alignment is switched back to CENTER
                    // afterwards because ampmPaint is reused for later points.
                    ampmPaint.getTextBounds(ampm + " ", 0, ampm.length(), b);
                    ampmPaint.setTextAlign(Paint.Align.LEFT);
                    String date = ApiConfig.formatDate(pd, "EEEE").toUpperCase(Locale.US);
                    canvas.drawText(date, chartLeft + (columnWidth * i) + b.right, chartTop + chartHeight + iconSpacing + (textSizeLarge * 2), ampmPaint);
                    ampmPaint.setTextAlign(Paint.Align.CENTER);
                }

            } else {
                // otherwise just write the hour
                canvas.drawText(sh, chartLeft + (columnWidth * i), chartTop + chartHeight + iconSpacing + (textSizeLarge), labelPaint);
            }

        }

        // Paint the fill path and the temperature path.
        fillPath.lineTo(chartLeft + (columnWidth * lastDataPoint), chartTop + chartHeight);

        // The fill is painted before the curve so the temperature line stays on top.
        canvas.drawPath(fillPath, fillPaint);
        canvas.drawPath(curvePath, linePaint);
    }

    /**
     * Holds one plotted point and its slope. drawChart adds and subtracts the slope from the point
     * to get the Bézier control points.
     */
    class CurvePoint {
        float slopeX;
        float slopeY;
        float pointX;
        float pointY;

        @Override
        public String toString(){
            return pointX + ", " + pointY;
        }
    }


    /**
     * Starting at 100 and -100, any temperature between those bounds replaces them. Both ends are
     * padded by 2 and snapped to multiples of 5, with an offset of 100 so integer division floors
     * for values above -100. For example, temperatures 13..24 pad to 11..26 and give 10..30. A max
     * already on a multiple of 5, such as 25 padded, still rises to 30, so the upper bound always
     * exceeds the lower one.
     */
    private Integer[] getTemperatureRange() {
        int minTemp = 100;
        int maxTemp = -100;
        for (int x = 0; x < pointCount; x++) {
            int temp = this.forecastPoints[x].getTemperature(sourceIndex);
            if (temp < minTemp){
                minTemp = temp;
            }
            if (temp > maxTemp) {
                maxTemp = temp;
            }
        }
        maxTemp = maxTemp + 2;

        minTemp = minTemp - 2;

        // find rounded value for min and max
        Integer[] range = new Integer[]{minTemp, maxTemp};
        range[0] = (Math.round(range[0] + 100) / 5) * 5 - 100;
        range[1] = (Math.round(range[1] + 105) / 5) * 5 - 100;

        return range;
    }


    private float computeYScale(Integer[] range) {
        // int divided by int, truncated before conversion; 250 px over a 20-degree range gives 12,
        // so the range spans 240 px. The divisor is never zero because the upper bound always
        // exceeds the lower one.
        return (chartHeight) / (range[1] - range[0]);
    }


    private float getRainScale() {
        // Pixels per percentage point of rain probability.
        return (float) (chartHeight / 100.0);
    }

    /**
     * Sun times are applied even when the data is rejected. Fewer than 8 points, or null, leaves
     * the chart blank; more than 16 are truncated to the first 16.
     */
    public void setForecast(PointForecast[] forecast, Integer[] sunTimes, int source) {
        sourceIndex = source;
        this.dataReady = false;
        this.curvePoints = null;
        setSunTimes(sunTimes);
        if (forecast != null && forecast.length > 7) {
            this.dataReady = true;
            this.forecastPoints = forecast;
            this.pointCount = this.forecastPoints.length < 16 ? this.forecastPoints.length : 16;
        }
        invalidate();
    }


    /**
     * Expects at least four values in the order sunrise hour, sunrise minute, sunset hour, sunset
     * minute.
     */
    public void setSunTimes(Integer[] sunTimes) {
        this.sunriseHour = sunTimes[0];
        this.sunriseMinute = sunTimes[1];
        this.sunsetHour = sunTimes[2];
        this.sunsetMinute = sunTimes[3];
    }


    /**
     * The millisecond difference is converted to minutes, scaled and rounded; 90 minutes at 0.4 px
     * per minute is 36 px. The result is negative when end precedes start.
     */
    private int minutesToPixels(Date start, Date end, float scale) {
        int result = 0;
        double startSeconds = start.getTime();
        double endSeconds = end.getTime();

        result = (int) Math.round(((endSeconds - startSeconds)/60000) * scale);

        return result;
    }



}
