package au.com.garvilor.android.weatherzonefreeapp.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Picture;
import android.graphics.Point;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

import au.com.garvilor.android.weatherzonefreeapp.jsonmodel.Conditions;
import au.com.garvilor.android.weatherzonefreeapp.util.DisplayUtils;
import au.com.garvilor.android.weatherzonefreeapp.util.Logger;

import java.lang.reflect.InvocationTargetException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.TimeZone;

/**
 * Draws the past conditions as a temperature line over rain bars, recording the chart once into a
 * Picture and replaying it on later draws until new data arrives.
 */
public class Past24HoursChartView extends View
{
    private static int gridColor = 0xFFCCCCCC;
    private static int lineColor = Color.argb(204, 255, 201, 43);
    private static int textColor = Color.argb(255, 255, 201, 43);
    private static int rainOverlayColor = Color.argb(204, 51, 230, 255);
    private static int rainBarColor = Color.argb(204, 41, 143, 255);
    private static int labelColor = Color.argb(230, 51, 230, 255);

    private Picture cachedPicture;
    private boolean isDrawn = false;
    private boolean hasValidData = false;

    private int textSize;
    private int tickSize;
    private int lineWidth;
    private int plotTop;
    private int plotLeft;
    private int plotRight;
    private int plotBottom;
    private int bottomMargin;
    private int plotWidth;
    private int plotHeight;

    private Paint linePaint;
    private Paint gridPaint;
    private Paint axisTextPaint;
    private Paint rainBarPaint;
    private Paint rainOverlayPaint;
    private Paint labelPaint;
    private Paint timeLabelPaint;
    private Paint fillPaint;

    /**
     * Passed through to Conditions.getTemperature; setData replaces it before any chart is drawn.
     */
    private int temperatureType = 1;
    /**
     * Passed through to Conditions.getRainfallSince9am; setData replaces it before any chart is
     * drawn.
     */
    private int rainfallPeriod = 6;

    private ArrayList<Conditions> conditionsList;

    public Past24HoursChartView(Context context)
    {
        super(context);
        this.initialize();
    }

    public Past24HoursChartView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        this.initialize();
    }

    private boolean isDrawn()
    {
        return this.isDrawn;
    }

    private void setIsDrawn(boolean value)
    {
        this.isDrawn = value;
    }

    /**
     * Exposes the recorded Picture so it can be kept across view instances; onDraw replays it only
     * while isDrawn is true.
     */
    public Picture getRendered()
    {
        return cachedPicture;
    }

    public void setRendered(Picture picture)
    {
        this.cachedPicture = picture;
    }

    private final void initialize()
    {
        // Switches the view to a software layer, looked up reflectively so older devices without the method still work
        try
        {
            View.class.getMethod("setLayerType", int.class, Paint.class).invoke(this, new Object[] {View.LAYER_TYPE_SOFTWARE, null});
        } catch (NoSuchMethodException e)
        {
            Logger.log(Log.DEBUG, "WeatherzonePast24HoursChartView", "Running on older device - no need to turn hardware accell off for chart view");
        } catch (IllegalArgumentException e)
        {
            e.printStackTrace();
        } catch (IllegalAccessException e)
        {
            e.printStackTrace();
        } catch (InvocationTargetException e)
        {
            e.printStackTrace();
        }

        // All sizes are converted from dp once here, so a density change needs a new view.
        textSize = DisplayUtils.dpToPx(getContext(), 10.0F);
        tickSize = DisplayUtils.dpToPx(getContext(), 4.0F);
        lineWidth = DisplayUtils.dpToPx(getContext(), 4.0F);
        plotTop = DisplayUtils.dpToPx(getContext(), 18.0F);
        // plotBottom is subtracted from the measured height to get plotHeight and also leaves room
        // for the hour labels under the plot.
        plotBottom = DisplayUtils.dpToPx(getContext(), 18.0F);
        plotLeft = DisplayUtils.dpToPx(getContext(), 12.0F);
        plotRight = DisplayUtils.dpToPx(getContext(), 12.0F);
        bottomMargin = DisplayUtils.dpToPx(getContext(), 36.0F);

        this.gridPaint = new Paint();
        gridPaint.setColor(gridColor);
        gridPaint.setStrokeWidth(0);

        this.linePaint = new Paint();
        this.linePaint.setColor(lineColor);
        this.linePaint.setStrokeWidth(lineWidth);
        this.linePaint.setStrokeCap(Paint.Cap.BUTT);
        this.linePaint.setStyle(Paint.Style.STROKE);
        // A shadow layer on a stroke is what needs the software layer set above.
        this.linePaint.setShadowLayer(3, 0, 1, Color.argb(153, 0, 0, 0));
        this.linePaint.setAntiAlias(true);

        this.axisTextPaint = new Paint();
        this.axisTextPaint.setColor(textColor);
        this.axisTextPaint.setTextSize(textSize);
        this.axisTextPaint.setTypeface(Typeface.DEFAULT_BOLD);
        this.axisTextPaint.setTextAlign(Paint.Align.RIGHT);
        this.axisTextPaint.setAntiAlias(true);

        this.rainBarPaint = new Paint();
        this.rainBarPaint.setColor(rainBarColor);
        this.rainBarPaint.setStrokeWidth(0);
        this.rainBarPaint.setStyle(Paint.Style.FILL);
        this.rainBarPaint.setAntiAlias(true);

        this.rainOverlayPaint = new Paint();
        this.rainOverlayPaint.setColor(rainOverlayColor);
        this.rainOverlayPaint.setStrokeWidth(0);
        this.rainOverlayPaint.setStyle(Paint.Style.FILL);
        this.rainOverlayPaint.setAntiAlias(true);

        this.labelPaint = new Paint();
        this.labelPaint.setColor(labelColor);
        this.labelPaint.setTextSize(textSize);
        this.labelPaint.setTypeface(Typeface.DEFAULT_BOLD);
        this.labelPaint.setTextAlign(Paint.Align.LEFT);
        this.labelPaint.setAntiAlias(true);

        this.timeLabelPaint = new Paint();
        this.timeLabelPaint.setColor(0xFFFFFFFF);
        this.timeLabelPaint.setTextSize(textSize);
        this.timeLabelPaint.setTypeface(Typeface.DEFAULT);
        this.timeLabelPaint.setTextAlign(Paint.Align.CENTER);
        this.timeLabelPaint.setAntiAlias(true);

        this.fillPaint = new Paint();
        this.fillPaint.setAntiAlias(true);
    }

    @Override
    protected void onDraw(Canvas canvas)
    {
        // When hasValidData is false nothing is drawn, so the previous picture is not shown
        // either.
        if (this.hasValidData)
        {
            if (!this.isDrawn())
            {
                // The Picture is recorded at the measured size of this pass; a later size change
                // is not re-recorded until setData resets isDrawn.
                cachedPicture = new Picture();
                this.renderChart(cachedPicture);

                this.drawRendered(canvas);
            } else
            {
                this.drawRendered(canvas);
            }
        } else
        {
            Logger.log(Log.DEBUG, "WeatherzonePast24HoursChartView", "No valid data to draw chart");
        }
    }

    private void drawRendered(Canvas canvas)
    {
        if (cachedPicture != null)
        {
            canvas.drawPicture(cachedPicture);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Every branch below keeps the size chosen by the default measure, so the width mode has
        // no effect.
        int desiredWidth = getMeasuredWidth();
        int desiredHeight = getMeasuredHeight();

        int mWidth = desiredWidth;
        int mHeight = desiredHeight;

        int widthMode = MeasureSpec.getMode(widthMeasureSpec);

        // Measure Width
        if (widthMode == MeasureSpec.EXACTLY)
        {
            // Must be exactly this size
            mWidth = desiredWidth;
        } else if (widthMode == MeasureSpec.AT_MOST)
        {
            // May not be larger than this size
            mWidth = desiredWidth;
        } else
        {
            // May be whatever size you wish
            mWidth = desiredWidth;
        }

        int actualWidth = mWidth;
        setMeasuredDimension(actualWidth, mHeight);
    }

    private void renderChart(Picture picture)
    {
        // Recording must happen after measuring; with a width of zero plotWidth goes negative.
        Canvas canvas = picture.beginRecording(getMeasuredWidth(), getMeasuredHeight());

        // Size
        int measuredWidth = picture.getWidth();
        int measuredHeight = picture.getHeight();

        int detailedForecastCount = this.conditionsList.size();

        // Initialises the calculation variables
        Point previousPoint = null, currentPoint;
        float previousBarTop = 0;
        float currentBarTop;
        float previousOverlayTop;
        double temperature, rainfallSince9am;
        int overrunPoints = 4;

        this.plotWidth = measuredWidth - (this.plotLeft + this.plotRight);
        this.plotHeight = measuredHeight - (this.plotTop + this.plotBottom);

        Path linePath = new Path();

        // Bounding temperature values are rounded to multiples of 5
        Integer[] range = this.getTemperatureRange();
        int minTempValue = range[0], maxTempValue = range[1];

        // Max rain is rounded to 5
        float maxRain = this.getMaxRain();

        // Scale sets a x pixel position per unit of data
        float tempScale = this.getTempScale(range);
        float rainScale = this.getRainScale(maxRain);

        // Slot width calculates how wide each item should be
        float plotSlotWidth = this.plotWidth / (detailedForecastCount - 1);

        // Draw horizontal grid lines
        for (int i = 0; i < 6; i++)
        {
            // Splits the plot height into 5 equal parts
            float tempGridValuePos = (this.plotTop + this.plotHeight) - i * (this.plotHeight / 5);
            canvas.drawLine(this.plotLeft - this.tickSize, tempGridValuePos, this.plotLeft + ((detailedForecastCount - 1) * plotSlotWidth) + this.tickSize, tempGridValuePos, this.gridPaint);
        }

        // Starts from the base
        previousBarTop = this.plotTop;

        // Offset that puts the minimum temperature on the base line
        float tempOffset = minTempValue * tempScale;

        // For each of the slots, draw the values, oldest entry first
        int index = detailedForecastCount - 1;
        boolean movePen = true; // Flag to determine if the line should move the pen

        for (int i = 0; i <= detailedForecastCount - 1; i++, index-- )
        {
            Conditions conditions = this.conditionsList.get(index);

            // Draw the label every 4th element or for first/last
            if (index % overrunPoints == 0 || index == detailedForecastCount || index == 0)
            {
                // Vertical gridline
                canvas.drawLine(this.plotLeft + (i * plotSlotWidth), this.plotTop - this.tickSize / 2, this.plotLeft + (i * plotSlotWidth), this.plotTop + this.plotHeight + this.tickSize / 2, this.gridPaint);
                canvas.drawText(this.formatHour(conditions.getLocal_time()), this.plotLeft + (i * plotSlotWidth), (this.plotTop + this.plotHeight) + this.tickSize + this.textSize, this.timeLabelPaint);
            }

            // Set the y axis points
            temperature = conditions.getTemperature(this.temperatureType);
            // Readings below or equal to -999 mean a missing temperature; rainfall has no such
            // check and is plotted as given.
            rainfallSince9am = conditions.getRainfallSince9am(this.rainfallPeriod);

            // Higher temperatures give smaller y, since canvas y grows downward.
            currentPoint = new Point((int) ((this.plotLeft + (i * plotSlotWidth))), (int) (this.plotTop + tempOffset + this.plotHeight - tempScale * temperature));
            // The bar top of the previous slot; before the first slot it is plotTop, the top of
            // the plot.
            previousOverlayTop = previousBarTop;
            currentBarTop = (float) (this.plotTop + this.plotHeight - rainScale * rainfallSince9am);

            if (i == 0)
            {
                // Starts the line at the first point, if it has a value
                if (temperature > -999)
                {
                    linePath.moveTo(currentPoint.x, currentPoint.y);
                    movePen = false;
                }
            } else
            {
                if (temperature > -999)
                {
                    // After a gap, start a new line at this point
                    if (movePen)
                    {
                        linePath.moveTo(currentPoint.x, currentPoint.y);
                        movePen = false;
                    } else
                    {
                        // Curve from the previous point to this one
                        linePath.cubicTo(previousPoint.x + (plotSlotWidth / 3), previousPoint.y, currentPoint.x - (plotSlotWidth / 3), currentPoint.y, currentPoint.x, currentPoint.y);
                    }
                } else
                {
                    // End the current segment (temperature line)
                    movePen = true;
                }
            }

            // Bars are centred on the point, so the first and last bars stick out half a slot past
            // the plot edges.
            double drawStart = (this.plotLeft + (i * plotSlotWidth) - (plotSlotWidth / 2));

            canvas.drawRect((float) drawStart, currentBarTop, (float) drawStart + plotSlotWidth, (float) (currentBarTop + rainfallSince9am * rainScale), this.rainBarPaint);

            // Draw an overlay bar only if the bar grows
            if (currentBarTop < previousOverlayTop)
            {
                // The overlay has the height of the rise since the previous slot and is drawn up
                // from the base line. For the first slot the previous top is plotTop, so a bar
                // never triggers one there.
                float drawOverlayStart = (this.plotTop + this.plotHeight) - (previousOverlayTop - currentBarTop);
                canvas.drawRect((float) drawStart, drawOverlayStart, (float) drawStart + plotSlotWidth, drawOverlayStart + (previousOverlayTop - currentBarTop), this.rainOverlayPaint);
            }

            if (index % overrunPoints == 0 || index == detailedForecastCount || index == 0)
            {
                canvas.drawLine(this.plotLeft + (i * plotSlotWidth), this.plotTop + this.plotHeight - this.tickSize / 2, this.plotLeft + (i * plotSlotWidth), this.plotTop + this.plotHeight + this.tickSize / 2, this.gridPaint);
            } else
            {
                canvas.drawLine(this.plotLeft + (i * plotSlotWidth), this.plotTop + this.plotHeight - this.tickSize / 3, this.plotLeft + (i * plotSlotWidth), this.plotTop + this.plotHeight + this.tickSize / 3, this.gridPaint);
            }

            previousBarTop = currentBarTop;
            previousPoint = currentPoint;
        }

        // The path is stroked once after the loop so the gaps left by missing readings stay open.
        canvas.drawPath(linePath, this.linePaint);

        picture.endRecording();

        this.setIsDrawn(true);
    }

    /**
     * Formats an hour like "3pm", in UTC
     *
     * @param hour the time to format, may be null
     * @return the formatted hour, or an empty string for null
     */
    private String formatHour(Date hour)
    {
        // Formats hour and marker as, for example, 3PM, then lower-cases it to 3pm.
        SimpleDateFormat format = new SimpleDateFormat("ha");
        // UTC is used so that the local time values print as stored, without shifting by the
        // device time zone.
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return hour != null ? format.format(hour).toLowerCase() : "";
    }

    /**
     * Gets the range of temperatures, widened to multiples of 5
     *
     * @return the minimum and maximum
     */
    private Integer[] getTemperatureRange()
    {
        // Starting values of 100 and -100 mean that with no valid readings the range becomes 100
        // to -100 and the temperature scale turns negative.
        int minVal = 100, maxVal = -100;

        for (int i = 0; i < this.conditionsList.size(); i++)
        {
            // The cast truncates toward zero, so -2.7 counts as -2.
            int currentMark = (int) this.conditionsList.get(i).getTemperature(this.temperatureType);

            if (currentMark > -999)
            {
                // Retrieves the min and max values of the list
                if (currentMark < minVal)
                {
                    minVal = currentMark;
                }

                if (currentMark > maxVal)
                {
                    maxVal = currentMark;
                }
            }
        }

        Integer[] returnValues = new Integer[2];
        returnValues[0] = minVal;
        returnValues[1] = maxVal;

        // Rounds the minimum down and the maximum up to a multiple of 5
        returnValues[0] = (int) ((Math.round(returnValues[0] + 100) / 5) * 5) - 100;
        // The extra 5 rounds up, but an exact multiple also moves up a step: 20 gives 125 / 5 * 5
        // - 100 = 25, and 22 gives 25.
        returnValues[1] = (int) ((Math.round(returnValues[1] + 105) / 5) * 5) - 100;

        return returnValues;
    }

    /**
     * Gets the max rain within the conditions list, rounded up to a multiple of 5
     *
     * @return the max rain
     */
    private float getMaxRain()
    {
        float maxRain = 0;

        for (int i = 0; i < this.conditionsList.size(); i++)
        {
            // Every value takes part in the maximum, since rainfall has no missing-value check.
            double currentMark = this.conditionsList.get(i).getRainfallSince9am(this.rainfallPeriod);

            if (currentMark >= maxRain)
            {
                // One unit is added above the largest reading so the tallest bar stays below the
                // top line.
                maxRain = (float) currentMark + 1;
            }
        }

        // Same +105 step: a maximum of 3 mm becomes 4, then (109 / 5) * 5 - 100 = 5. With no rain
        // the result is 5, so the scale never divides by zero.
        return (float) (Math.round(maxRain + 105) / 5) * 5 - 100;
    }

    /**
     * Gets the temperature scale per unit
     *
     * @param range the minimum and maximum temperature
     * @return pixels per temperature unit
     */
    private float getTempScale(Integer[] range)
    {
        // Scale represents the number of pixels per temperature unit
        float scale = (this.plotHeight / (float) (range[1] - range[0]));

        return scale;
    }

    /**
     * Gets the rain scale per unit
     *
     * @param maxRain the maximum rainfall shown
     * @return pixels per rainfall unit
     */
    private float getRainScale(float maxRain)
    {
        // Scale represents the number of pixels per rainfall unit
        float scale = (plotHeight / maxRain);
        return scale;
    }

    /**
     * Sets the data for the chart to render
     *
     * @param conditionsList the conditions, newest first; between 2 and 24 entries
     */
    public void setData(ArrayList<Conditions> conditionsList, int temperatureType, int rainfallPeriod)
    {
        this.temperatureType = temperatureType;
        this.rainfallPeriod = rainfallPeriod;
        // The flag is cleared first, so a null or out-of-range list leaves the view blank.
        this.hasValidData = false;

        // A null list keeps the old conditionsList but still clears hasValidData, so nothing is
        // drawn.
        if (conditionsList != null)
        {
            if (conditionsList.size() >= 2 && conditionsList.size() <= 24)
            {
                Logger.log(Log.DEBUG, "WeatherzonePast24HoursChartView", "Data is valid");
                this.conditionsList = conditionsList;
                this.hasValidData = true;
            } else
            {
                this.conditionsList = null;
                Logger.log(Log.DEBUG, "WeatherzonePast24HoursChartView", "Data is not valid");
            }
        }

        // Forces a new recording on the next draw with the new data and settings.
        this.setIsDrawn(false);
        this.invalidate();
    }
}
