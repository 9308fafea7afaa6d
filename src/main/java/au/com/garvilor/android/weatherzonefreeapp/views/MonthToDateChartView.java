/*
 * Draws a month-to-date weather chart: daily maximum and minimum temperatures as two smoothed
 * curves, daily rainfall as bars, and dashed horizontal lines for the average maximum and minimum.
 * setData and setAverageTemps store their inputs, clear the drawn flag and call invalidate. onDraw
 * then records the whole chart into a Picture through recordChart and draws that Picture, and
 * later draws replay it until the flag is cleared again. recordChart needs getTemperatureRange,
 * getMaxRain and the scale helpers, which all read the stored observations and modes. The
 * constructor asks for a software layer by reflection before any paint is built.
 */
package au.com.garvilor.android.weatherzonefreeapp.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Picture;
import android.graphics.Point;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

import au.com.garvilor.android.weatherzonefreeapp.jsonmodel.DailyObservation;
import au.com.garvilor.android.weatherzonefreeapp.util.ApiConfig;
import au.com.garvilor.android.weatherzonefreeapp.util.Logger;
import au.com.garvilor.android.weatherzonefreeapp.util.NumberFormatter;

import java.lang.reflect.InvocationTargetException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.TimeZone;

public class MonthToDateChartView extends View {

    private final static String TAG = "GarvilorMonthToDateChartView";

    private static int maxLineColor = Color.argb(204, 0xFF, 0xC9, 0x2B);
    private static int minLineColor = Color.argb(204, 51, 230, 255);
    private static int highlightTextColor = Color.argb(255, 255, 201, 43);
    private static int rainColor = Color.argb(204, 41, 143, 255);
    private static int minLabelColor = Color.argb(230, 51, 230, 255);

    private static int gridColor = 0xFFCCCCCC;

    private int textSize;
    private int plotWidth;
    private int plotHeight;
    private int paddingTop;
    private int paddingBottom;
    private int paddingLeft;
    private int paddingRight;
    private int tickSize;
    private int strokeWidth;

    /**
     * Cached drawing of the chart, replaced whenever recordChart runs; drawRecorded draws whatever
     * Picture is held here, including one passed to setRendered.
     */
    private Picture rendered;
    private Paint gridPaint;
    private Paint dayLabelPaint;
    private Paint minLabelPaint;
    private Paint rainPaint;
    private Paint minPaint;
    private Paint minDashPaint;
    private Paint highlightLabelPaint;
    private Paint maxPaint;
    private Paint maxDashPaint;

    private DashPathEffect dashEffect;

    private ArrayList<DailyObservation> observations;

    /**
     * While false, the next onDraw re-records the Picture; recordChart sets it true and both
     * setters set it false.
     */
    private boolean drawn = false;
    /**
     * True only after setData accepted a list of 2 to 32 observations, which recordChart depends
     * on because it divides by the day count minus one.
     */
    private boolean hasValidData = false;

    /**
     * Passed unchanged to getMax, getMin and NumberFormatter.roundValue.
     */
    private int valueMode = 1;

    /**
     * Passed unchanged to getRainfall.
     */
    private int rainMode = 6;

    /**
     * -999 means no average; a dashed line is drawn and the temperature range widened only when
     * the value is above -999.
     */
    private double averageMax = -999.0;
    private double averageMin = -999.0;

    /**
     * Placeholder lengths; init overwrites both with pixel values before the shared DashPathEffect
     * is built from this array.
     */
    private float[] dashIntervals = { 5.0f, 3.0f };

    public MonthToDateChartView(Context context) {
        super(context);
        init();
    }

    public MonthToDateChartView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private boolean isDrawn() {
        return drawn;
    }

    private void setIsDrawn(boolean _drawn) {
        drawn = _drawn;
    }

    public Picture getRendered() {
        return rendered;
    }

    public void setRendered(Picture _rendered) {
        rendered = _rendered;
    }

    private final void init() {

        // Switch this view to a software layer; looked up by reflection since older devices lack setLayerType.
        try {
            // Passing a null Paint with LAYER_TYPE_SOFTWARE makes the view render in software;
            // when the method doesn't exist the view keeps its default rendering.
            View.class.getMethod("setLayerType", int.class, Paint.class)
                    .invoke(this, View.LAYER_TYPE_SOFTWARE, null);
        } catch (NoSuchMethodException e) {
            // Running on old device, no need to turn hardware accel off
            Logger.log(Log.DEBUG, TAG, "Running on older device - no need to turn hardware accell off for chart view");
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        }

        // Every size is converted from dp to pixels once, so all later geometry is in pixels.
        textSize = ApiConfig.dpToPx(getContext(), 10);
        tickSize = ApiConfig.dpToPx(getContext(), 4);

        strokeWidth = ApiConfig.dpToPx(getContext(), 4);
        dashIntervals[0] = ApiConfig.dpToPx(getContext(), 5);
        dashIntervals[1] = ApiConfig.dpToPx(getContext(), 3);

        paddingTop = ApiConfig.dpToPx(getContext(), 18);
        paddingBottom = ApiConfig.dpToPx(getContext(), 18);
        paddingLeft = ApiConfig.dpToPx(getContext(), 12);
        paddingRight = ApiConfig.dpToPx(getContext(), 12);


        gridPaint = new Paint();
        gridPaint.setColor(gridColor);
        // A stroke width of 0 draws one-pixel hairlines whatever the canvas scale.
        gridPaint.setStrokeWidth(0);

        maxPaint = new Paint();
        maxPaint.setColor(maxLineColor);
        maxPaint.setStrokeWidth(strokeWidth);
        maxPaint.setStrokeCap(Paint.Cap.BUTT);
        maxPaint.setStyle(Paint.Style.STROKE);
        maxPaint.setShadowLayer(3, 0, 1, Color.argb(153, 0, 0 , 0));
        maxPaint.setAntiAlias(true);

        // Built only after dashIntervals holds pixel values; both dash paints share this one
        // effect.
        dashEffect = new DashPathEffect(dashIntervals, 0);

        maxDashPaint = new Paint();
        maxDashPaint.setColor(maxLineColor);
        // Average lines are half as thick as the temperature curves.
        maxDashPaint.setStrokeWidth(strokeWidth/2);
        maxDashPaint.setStrokeCap(Paint.Cap.BUTT);
        maxDashPaint.setStyle(Paint.Style.STROKE);
        maxDashPaint.setAntiAlias(true);
        maxDashPaint.setPathEffect(dashEffect);

        minPaint = new Paint();
        minPaint.setColor(minLineColor);
        minPaint.setStrokeWidth(strokeWidth);
        minPaint.setStrokeCap(Paint.Cap.BUTT);
        minPaint.setStyle(Paint.Style.STROKE);
        minPaint.setShadowLayer(3, 0, 1, Color.argb(153, 0, 0 , 0));
        minPaint.setAntiAlias(true);

        minDashPaint = new Paint();
        minDashPaint.setColor(minLineColor);
        minDashPaint.setStrokeWidth(strokeWidth/2);
        minDashPaint.setStrokeCap(Paint.Cap.BUTT);
        minDashPaint.setStyle(Paint.Style.STROKE);
        minDashPaint.setAntiAlias(true);
        minDashPaint.setPathEffect(dashEffect);

        highlightLabelPaint = new Paint();
        highlightLabelPaint.setColor(highlightTextColor);
        highlightLabelPaint.setTextSize(textSize);
        highlightLabelPaint.setTypeface(Typeface.DEFAULT_BOLD);
        highlightLabelPaint.setTextAlign(Paint.Align.RIGHT);
        highlightLabelPaint.setAntiAlias(true);

        rainPaint = new Paint();
        rainPaint.setColor(rainColor);
        rainPaint.setStrokeWidth(0);
        rainPaint.setStyle(Paint.Style.FILL);
        rainPaint.setAntiAlias(true);

        minLabelPaint = new Paint();
        minLabelPaint.setColor(minLabelColor);
        minLabelPaint.setTextSize(textSize);
        minLabelPaint.setTypeface(Typeface.DEFAULT_BOLD);
        minLabelPaint.setTextAlign(Paint.Align.LEFT);
        minLabelPaint.setAntiAlias(true);

        dayLabelPaint = new Paint();
        dayLabelPaint.setColor(Color.WHITE);
        dayLabelPaint.setTextSize(textSize);
        dayLabelPaint.setTypeface(Typeface.DEFAULT);
        dayLabelPaint.setTextAlign(Paint.Align.CENTER);
        dayLabelPaint.setAntiAlias(true);
    }

    @Override
    protected void onDraw(Canvas canvas) {

        // Without valid data nothing is drawn, so the view stays blank.
        if (hasValidData) {
            // A new Picture is recorded only after new data or averages; otherwise the cached one
            // is replayed.
            if (!isDrawn()) {
                rendered = new Picture();
                recordChart(rendered);
                drawRecorded(canvas);
            } else {
                drawRecorded(canvas);
            }
        } else {
            Logger.log(Log.DEBUG, TAG, "No valid data to draw chart");
        }
    }

    private void drawRecorded(Canvas canvas) {
        if (rendered != null) {
            canvas.drawPicture(rendered);
        }
    }

    /**
     * The measured size set here is the size recordChart records the Picture at.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        Logger.log(Log.DEBUG, TAG, "onMeasure()");
        setMeasuredDimension(getMeasuredWidth(), getMeasuredHeight());
    }

    /**
     * Requires observations to hold at least two entries, guaranteed when hasValidData is true,
     * because the x spacing divides by the day count minus one.
     */
    private void recordChart(Picture rendered) {
        Canvas recordingCanvas = rendered.beginRecording(this.getMeasuredWidth(), this.getMeasuredHeight());
        int width = rendered.getWidth();
        int height = rendered.getHeight();

        int numDays = observations.size();

        plotWidth = width - (paddingLeft + paddingRight);
        plotHeight = height - (paddingTop + paddingBottom);

        Point pMax = null;
        Point pMaxLast = null;
        Point pMin = null;
        Point pMinLast = null;

        Path maxPath = new Path();
        Path minPath = new Path();

        Integer valueRange[] = getTemperatureRange();
        int tMin = valueRange[0];
        int tMax = valueRange[1];

        float maxRain = getMaxRain();

        float tempScale = getTempScale(valueRange);
        float rainScale = getRainScale(maxRain);
        float idealBarWidth = ApiConfig.dpToPx(getContext(), 12);
        // Integer division: a plot 300 px wide with 31 days gives 300 / 30 = 10 px per day, while
        // 8 days give 42, which the next line caps at the 12 dp ideal width.
        float barWidth = plotWidth / (numDays - 1);
        barWidth = (barWidth > idealBarWidth) ? idealBarWidth : barWidth;

        // draw grid lines
        int numYDiv = 5;
        // Six horizontal lines bound five equal bands from the plot bottom (i = 0) to its top;
        // with plotHeight 200 the step is 40 px.
        int numGridLines = 6;
        for(int i=0;i<numGridLines;i++) {
            float y = paddingTop + plotHeight - (plotHeight / numYDiv) * i;
            recordingCanvas.drawLine(paddingLeft - tickSize, y, paddingLeft + plotWidth + tickSize, y, gridPaint);

            int tempLabel = ((tMax - tMin) / numYDiv) * i + tMin;
        }

        int xPlot = 0;

        // Offsets each y so that tMin maps to the plot bottom: with tMin 10, tMax 35 and
        // plotHeight 200 the scale is 8 px per degree, so 20 degrees lands 80 px above the bottom.
        float yShift = (tMin * tempScale);

        if (averageMax > -999.0) {
            float averageMaxY = (float) (paddingTop + yShift + plotHeight - NumberFormatter.roundValue(averageMax, 1, valueMode) * tempScale);
            recordingCanvas.drawLine(paddingLeft, averageMaxY, paddingLeft + plotWidth, averageMaxY, maxDashPaint);
        }

        if (averageMin > -999.0) {
            float averageMinY = (float) (paddingTop + yShift + plotHeight - NumberFormatter.roundValue(averageMin, 1, valueMode) * tempScale);
            recordingCanvas.drawLine(paddingLeft, averageMinY, paddingLeft + plotWidth, averageMinY, minDashPaint);
        }

        // Hold the last usable reading so a missing day repeats it; a missing first day falls back
        // to 0.
        double lastMin = 0;
        double lastMax = 0;

        for (int observation = 0; observation < observations.size(); observation++) {

            DailyObservation obs = observations.get(observation);

            // Observation indices 0, 4, 9, 14, 19, 24 and 29 get a full-height grid line, a
            // day-of-month label and a tall tick; every other day gets only a short tick.
            if(((observation+1) % 5 == 0) || observation == 0) {

                recordingCanvas.drawLine(paddingLeft + xPlot*barWidth, paddingTop - tickSize / 2, paddingLeft + xPlot * barWidth, paddingTop + plotHeight + tickSize / 2, gridPaint);

                recordingCanvas.drawText(formatDay(obs.getDate()),
                                paddingLeft + (xPlot * barWidth),
                                paddingTop + plotHeight + tickSize + textSize,
                                dayLabelPaint);

                recordingCanvas.drawLine(paddingLeft + xPlot*barWidth, paddingTop + plotHeight - tickSize / 2, paddingLeft + xPlot * barWidth, paddingTop + plotHeight + tickSize / 2, gridPaint);

            } else {

                recordingCanvas.drawLine(paddingLeft + xPlot*barWidth, paddingTop + plotHeight - tickSize / 3, paddingLeft + xPlot * barWidth, paddingTop + plotHeight + tickSize / 3, gridPaint);
            }

            Double max = obs.getMax(valueMode);
            Double min = obs.getMin(valueMode);
            Float rain = (float) obs.getRainfall(rainMode);

            // A null value or one at or below -999 counts as missing and takes the carried value.
            if (max == null || max <= -999) {
                max = lastMax;
            }
            lastMax = max;

            if (min == null || min <= -999) {
                min = lastMin;
            }
            lastMin = min;

            // Pixel coordinates are truncated to int, so curve points fall on whole pixels.
            pMax = new Point((int) (paddingLeft + xPlot * barWidth),
                    (int) (paddingTop + yShift + plotHeight - max * tempScale));
            pMin = new Point((int) (paddingLeft + xPlot * barWidth),
                    (int) (paddingTop + yShift + plotHeight - min * tempScale));

            // Missing rainfall draws as a zero-height bar.
            if (rain <= -999) {
                rain = 0f;
            }
            // Top of the bar; the rectangle below reaches down to the plot baseline at paddingTop
            // + plotHeight.
            float rainHeight = paddingTop + plotHeight - (rain * rainScale);

            // The first day only positions both paths; each later day adds a curve segment from
            // the previous point.
            if (xPlot == 0) {
                maxPath.moveTo(pMax.x, pMax.y);
                minPath.moveTo(pMin.x, pMin.y);
            } else {

                // Re-reads the raw maximum because max may already hold a carried value; when the
                // raw reading is missing no segment is added, so the next segment starts from the
                // path's last drawn point and spans the gap. The minimum curve has no such check
                // and draws the carried value.
                Double weatherFlag = obs.getMax(valueMode);

                // skip values with weather flag -999
                if (weatherFlag != null && weatherFlag != -999.0) {
                    // Control points sit a third of a bar width in from each end at the end's own
                    // height, so the curve is flat at every day and stays between neighbouring
                    // values.
                    maxPath.cubicTo(pMaxLast.x + barWidth / 3, pMaxLast.y,
                            pMax.x - barWidth / 3, pMax.y,
                            pMax.x, pMax.y);
                }

                minPath.cubicTo(pMinLast.x + barWidth / 3, pMinLast.y,
                        pMin.x - barWidth / 3, pMin.y,
                        pMin.x, pMin.y);
            }

            // Each bar is centred on its day's x position, so the first bar extends half a bar
            // width left of paddingLeft.
            float rainLeft = (float) (paddingLeft + (barWidth * xPlot) - barWidth / 2.0);
            float rainRight = rainLeft + barWidth;

            recordingCanvas.drawRect(rainLeft, rainHeight, rainRight, rainHeight + rain * rainScale, rainPaint);

            pMaxLast = pMax;
            pMinLast = pMin;

            xPlot++;
        }

        // Curves are drawn after the bars and grid so they sit on top of them.
        recordingCanvas.drawPath(maxPath, maxPaint);
        recordingCanvas.drawPath(minPath, minPaint);

        rendered.endRecording();
        // Marks the cached Picture as current so later onDraw calls only replay it.
        setIsDrawn(true);
    }

    /**
     * Day of month without a leading zero, read in UTC; a null date gives an empty label.
     */
    private String formatDay(Date date) {
        SimpleDateFormat ft = new SimpleDateFormat("d");
        ft.setTimeZone(TimeZone.getTimeZone("UTC"));

        return date != null ? ft.format(date).toLowerCase() : "";
    }


    /**
     * Starts from 100 and -100 so the first usable reading replaces them; null readings count as
     * 0, readings at or below -999 are skipped, and the averages also widen the range.
     */
    private Integer[] getTemperatureRange() {

        Integer min = 100;
        Integer max = -100;

        for (int i = 0; i < observations.size(); i++) {

            Double tMin = observations.get(i).getMin(valueMode);
            Double tMax = observations.get(i).getMax(valueMode);

            if (tMin == null) {
                tMin = 0d;
            }

            if (tMax == null) {
                tMax = 0d;
            }

            if (tMin < min && tMin > -999) {
                min = (int) (Math.round(tMin));
            }

            if (tMax > max && tMax > -999) {
                max = (int) (Math.round(tMax));
            }
        }


        if (averageMin < min && averageMin > -999) {
            min = (int) Math.round(averageMin);
        }

        if (averageMax > max && averageMax > -999) {
            max = (int) Math.round(averageMax);
        }

        Integer[] tRange = {min, max};

        // Adding 100 keeps the value positive so integer division rounds down to a multiple of 5:
        // 12 gives 10 and -3 gives -5. Adding 105 pushes the maximum up to the next multiple of 5
        // strictly above it: 32 gives 35 and 35 gives 40.
        tRange[0] = ((Math.round(tRange[0]) + 100) / 5) * 5 - 100;
        tRange[1] = ((Math.round(tRange[1]) + 105) / 5) * 5 - 100;



        Logger.log(Log.DEBUG, TAG, "Range: " + tRange[0] + ", " + tRange[1]);

        return tRange;

    }

    /**
     * Each time a reading reaches the stored value, the stored value becomes that reading plus
     * one; the result is then rounded to a multiple of 5, so 12 mm becomes 13 and then 15, and a
     * month with no rain gives 5, which keeps getRainScale from dividing by zero.
     */
    private float getMaxRain() {

        float maxRain = 0;

        for (int i = 0; i < observations.size(); i++) {

            float rain = (float) observations.get(i).getRainfall(rainMode);

            if (rain >= maxRain && rain > -999) {
                maxRain = rain + 1;
            }
        }

        maxRain = (Math.round(maxRain + 105) / 5) * 5 - 100;

        return maxRain;
    }

    /**
     * Pixels per degree across the rounded range; 200 px over 10 to 35 gives 8.
     */
    private float getTempScale(Integer[] range) {

        int length = range[1] - (range[0]);
        return (plotHeight) / (float) (length);
    }

    /**
     * Pixels per rainfall unit, so the rounded maximum rain fills the plot height.
     */
    private float getRainScale(float maxRain) {
        float div = plotHeight / maxRain;
        return div;
    }

    /**
     * The modes are stored even when the list is rejected; a null list or one with fewer than 2 or
     * more than 32 entries leaves the view blank. An accepted list is kept by reference.
     */
    public void setData(ArrayList<DailyObservation> _observations, int _valueMode, int _rainMode) {
        valueMode = _valueMode;
        rainMode = _rainMode;
        hasValidData = false;
        observations = null;

        if (_observations != null) {

            if(_observations.size() >= 2 && _observations.size() <= 32) {
                Logger.log(Log.DEBUG, TAG, "Data is valid");
                observations = _observations;
                hasValidData = true;
            } else {
                Logger.log(Log.DEBUG, TAG, "Data is not valid.");
            }
        }

        setIsDrawn(false);
        invalidate();
    }

    /**
     * Passing -999 or lower for either value omits that dashed line and leaves the range
     * unaffected; any change triggers a fresh recording.
     */
    public void setAverageTemps(double min, double max) {
        averageMin = min;
        averageMax = max;
        Logger.log(Log.DEBUG, TAG, "Average temps: " + min + ", " + max);
        setIsDrawn(false);
        invalidate();
    }
}
