/*
 * Draws an hourly forecast chart of temperature and rain probability, with a weather icon and a
 * time label at each point. setData copies up to nine rows from a cursor into PointForecast
 * objects, stores the sun times, clears the drawn flag and invalidates. onDraw then records the
 * whole chart once into a Picture through drawChart, and it replays that Picture on later draws
 * until setData runs again. drawChart takes the temperature axis from getTemperatureRange and
 * getTemperatureScale, maps rain percentages onto the full chart height, and builds both series as
 * smoothed cubic paths. The sun times decide whether each point uses the day icon map or the night
 * icon map.
 */
package au.com.garvilor.android.weatherzonelib.views;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Picture;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

import au.com.garvilor.android.weatherzonelib.constants.Icons;
import au.com.garvilor.android.weatherzonelib.model.PointForecast;
import au.com.garvilor.android.weatherzonelib.util.LogManager;
import au.com.garvilor.android.weatherzonelib.util.Units;
import au.com.garvilor.android.weatherzonelib.util.Utils;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;

public class Next18HoursChartView extends View {

	private static final String TAG = "WeatherzoneNext18HoursChartView";
	
	private static int GRID_COLOR = 0xffcccccc;
	private static int TEMP_COLOR = Color.argb(204, 255, 201, 43);
	private static int TEMP_LABEL_COLOR = Color.argb(255, 255, 201, 43);
	private static int RAIN_COLOR = Color.argb(153, 51, 230, 255);
	private static int RAIN_LABEL_COLOR = Color.argb(230, 51, 230, 255);
	
	/**
	 * setData accepts a cursor only when it has more rows than this, so a valid chart always has
	 * at least eight rows behind it.
	 */
	private static final int MINIMUM_POINT_COUNT = 7;
	/**
	 * Upper bound on the rows copied from the cursor; with the minimum, every accepted data set
	 * gives eight or nine points.
	 */
	public static final int MAXIMUM_POINT_COUNT = 9;
	
	private int mLabelTextSize;
	private int mTemperaturePathWidth;
	private int mIndicatorOverhang;
	private int mIconSize;

	private Paint mGridPaint;
	private Paint mTempPaint;
	private Paint mTempLabelPaint;
	private Paint mRainPaint;
	private Paint mRainLabelPaint;
	private Paint mTimeLabelPaint;
	private Paint mIconPaint;
	
	/**
	 * Holds the recorded chart, which onDraw replays instead of drawing again while mIsDrawn is
	 * true.
	 */
	private Picture mRendered;

	/**
	 * Cleared by setData and set by drawChart once recording ends; onDraw records a new Picture
	 * only while this is false.
	 */
	private boolean mIsDrawn = false;
	
	// Spacing of the chart boundaries from the edges of the view.
	private int mChartTop;
	private int mChartBottom;
	private int mChartLeft;
	private int mChartRight;
	
	/**
	 * drawChart recomputes these on each call from the Picture's size minus the margins.
	 */
	private int mChartWidth;
	private int mChartHeight;
	private int mColWidth;
	
	/**
	 * Holds the PointForecast items filled by setData, or null when the last data set was
	 * rejected.
	 */
	private ArrayList mData = null;
	private int mTempUnits = 1;
	private int mSunriseHour = 5;
	private int mSunriseMinute = 30;
	private int mSunsetHour = 17;
	private int mSunsetMinute = 30;
	/**
	 * True only when the last setData call got a cursor with more than MINIMUM_POINT_COUNT rows;
	 * otherwise onDraw draws nothing.
	 */
	private boolean mIsDataValid = false;
	
	/**
	 * Number of items in mData; drawChart divides by this minus one, so it needs at least two
	 * points.
	 */
	private int mPointsToPlot = 0;
	
	public Next18HoursChartView(Context context) {
		super(context);
		initChartView();
	}

	public Next18HoursChartView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initChartView();
	}
	
	private boolean isDrawn() {
	    return mIsDrawn;
	}
	
	private void setIsDrawn(boolean isDrawn) {
	    mIsDrawn = isDrawn;
	}

    public Picture getRendered() {
        return mRendered;
    }

    public void setRendered(Picture rendered) {
        this.mRendered = rendered;
    }

    /**
     * Converts the fixed sizes from dp to pixels and builds the seven Paint objects; both
     * constructors call it before the view can draw.
     */
    private final void initChartView(){
		
        // Switch this view to a software layer via reflection, where the method exists
		try {
			Method mSLT = null;
			mSLT = View.class.getMethod("setLayerType", new Class[] { int.class, Paint.class });
			// setLayerType is looked up at run time; where it is absent the NoSuchMethodException
			// branch only logs, and other reflection failures print a stack trace and leave the
			// default layer in place.
			mSLT.invoke(this, View.LAYER_TYPE_SOFTWARE, null);
		} catch (NoSuchMethodException nsme) {
		    LogManager.d(Log.DEBUG, TAG, "Running on older device - no need to turn hardware accell off for chart view");
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (InvocationTargetException e) {
			e.printStackTrace();
		}
		
		mLabelTextSize = Utils.pixelsFromDip(getContext(), 10);
		mIndicatorOverhang = Utils.pixelsFromDip(getContext(), 4);
		mTemperaturePathWidth = Utils.pixelsFromDip(getContext(), 4);
		mChartTop = Utils.pixelsFromDip(getContext(), 40);
		mChartBottom = Utils.pixelsFromDip(getContext(), 18);
		mChartLeft = Utils.pixelsFromDip(getContext(), 35);
		mChartRight = Utils.pixelsFromDip(getContext(), 35);
		mIconSize = Utils.pixelsFromDip(getContext(), 36);
		
		mGridPaint = new Paint();
		mGridPaint.setColor(GRID_COLOR);
		// A stroke width of 0 draws one-pixel hairlines at any scale.
		mGridPaint.setStrokeWidth(0);
		
		mTempPaint = new Paint();
		mTempPaint.setColor(TEMP_COLOR);
		mTempPaint.setStrokeWidth(mTemperaturePathWidth);
		mTempPaint.setStrokeCap(Paint.Cap.BUTT);
		mTempPaint.setStyle(Paint.Style.STROKE);
        // Shadow with a 3px blur, offset one pixel down, in 60% opaque black.
        mTempPaint.setShadowLayer(3, 0, 1, Color.argb(153, 0, 0, 0));
        mTempPaint.setAntiAlias(true);
		
		mTempLabelPaint = new Paint();
		mTempLabelPaint.setColor(TEMP_LABEL_COLOR);
		mTempLabelPaint.setTextSize(mLabelTextSize);
		mTempLabelPaint.setTypeface(Typeface.DEFAULT_BOLD);
		// Right alignment makes every temperature label end at the same x just left of the axis,
		// whatever its length.
		mTempLabelPaint.setTextAlign(Paint.Align.RIGHT);
        mTempLabelPaint.setAntiAlias(true);

		mRainPaint = new Paint();
		mRainPaint.setColor(RAIN_COLOR);
		mRainPaint.setStrokeWidth(0);
		mRainPaint.setStyle(Paint.Style.FILL);
        mRainPaint.setAntiAlias(true);
		
		mRainLabelPaint = new Paint();
		mRainLabelPaint.setColor(RAIN_LABEL_COLOR);
		mRainLabelPaint.setTextSize(mLabelTextSize);
		mRainLabelPaint.setTypeface(Typeface.DEFAULT_BOLD);
		// Left alignment makes every rain label start at the same x just right of the last column.
		mRainLabelPaint.setTextAlign(Paint.Align.LEFT);
        mRainLabelPaint.setAntiAlias(true);

		mTimeLabelPaint = new Paint();
		mTimeLabelPaint.setColor(Color.WHITE);
		mTimeLabelPaint.setTextSize(mLabelTextSize);
		mTimeLabelPaint.setTypeface(Typeface.DEFAULT);
		// Centre alignment puts each time label under its point's vertical line.
		mTimeLabelPaint.setTextAlign(Paint.Align.CENTER);
        mTimeLabelPaint.setAntiAlias(true);
		
		mIconPaint = new Paint();
		mIconPaint.setAntiAlias(true);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if(mIsDataValid){
            //first check if drawn - this will save redrawing when moving to and from the graph, or rotation
            if(!isDrawn()){ 
                // A new Picture is recorded only after setData has cleared the drawn flag; later
                // frames replay the stored one.
                mRendered = new Picture();
                drawChart(mRendered);
                displayDrawnChart(canvas);
            }else{
            	displayDrawnChart(canvas);
            }
        }
	}

    public boolean isDataValid() {
        return mIsDataValid;
    }
	
    private void displayDrawnChart(Canvas canvas){
        if(mRendered != null){
            canvas.drawPicture(mRendered);
        }
    }
	
	@Override
	protected void onMeasure(int wSpec, int hSpec) {
		super.onMeasure(wSpec, hSpec);
		setMeasuredDimension(getMeasuredWidth(), getMeasuredHeight());
	}
	
	/**
	 * Records the whole chart into the given Picture at the view's measured size, then marks it
	 * drawn. It reads mData and mPointsToPlot, so setData must have accepted data first, and fewer
	 * than two points would make the column-width division fail.
	 */
	public void drawChart(Picture rendered){
        int width;
        int height;
		Canvas invalidCanvas;
		
	    invalidCanvas = rendered.beginRecording(getMeasuredWidth(), getMeasuredHeight());
	    width = rendered.getWidth();
	    height = rendered.getHeight();
		
		// Columns are the gaps between points, so nine points give eight columns.
		int numColsToDraw = mPointsToPlot - 1;
		mChartWidth = width - (mChartLeft + mChartRight);
		mChartHeight = height - (mChartTop + mChartBottom);
		// Integer division: a 330px chart with nine points gives 330/8 = 41px columns, so the last
		// point sits at mChartLeft + 328, two pixels short of the right margin.
		mColWidth = mChartWidth / (mPointsToPlot - 1);
		
		
		// Draw horizontal gridlines
		int rowSpacing = mChartHeight / 5;
		// The five rows split the rounded temperature range into fifths and the rain scale into
		// steps of 20%.
		Integer[] tRange = getTemperatureRange();
		float tempScale = getTemperatureScale(tRange);
		float rainScale = getRainScale();
		
		// Six lines run from the chart bottom (i = 0) up to the top (i = 5), each reaching past
		// both ends by the overhang.
		for (int i = 0; i < 6; i++) {
			int ypos = mChartTop + mChartHeight - i * rowSpacing;
			invalidCanvas.drawLine(mChartLeft - mIndicatorOverhang, ypos, mChartLeft
					+ mColWidth * numColsToDraw + mIndicatorOverhang, ypos, mGridPaint);
			
			// Short ticks at the right edge mark the quarter, half and three-quarter points of the
			// row below line i, so the bottom line gets none.
			if (i > 0) {
				// Compute half, quarter, and three-quarter lines.
				invalidCanvas.drawLine(mChartLeft + mColWidth * numColsToDraw, ypos
						+ (rowSpacing / 4), mChartLeft + mColWidth * numColsToDraw
						+ mIndicatorOverhang / 2 + 1, ypos + (rowSpacing / 4),
						mGridPaint);
				invalidCanvas.drawLine(mChartLeft + mColWidth * numColsToDraw, ypos
						+ (rowSpacing / 2), mChartLeft + mColWidth * numColsToDraw
						+ mIndicatorOverhang / 2 + 1, ypos + (rowSpacing / 2),
						mGridPaint);
				invalidCanvas.drawLine(mChartLeft + mColWidth * numColsToDraw, ypos
						+ 3 * (rowSpacing / 4), mChartLeft + mColWidth * numColsToDraw
						+ mIndicatorOverhang / 2 + 1, ypos + 3 * (rowSpacing / 4),
						mGridPaint);
			}
			
			// Draw labels for left and right axis
			int tempVal = (tRange[0] + ((tRange[1] - tRange[0]) / 5) * i);
            invalidCanvas.drawText(tempVal + Units.getTempSuffix(mTempUnits), mChartLeft - (mIndicatorOverhang + 2), ypos + mLabelTextSize/2 - 1, mTempLabelPaint);
			// Right-axis labels run from 0% to 100% in steps of 20, matching the rain scale, where
			// 100% fills the chart height.
			invalidCanvas.drawText((i * 20) + "%", mChartLeft + mColWidth * numColsToDraw
					+ 7, ypos + mLabelTextSize/2 - 1, mRainLabelPaint);
		}
		
		Path tempPath = new Path();
		Path rainPath = new Path();
		
		// Start the rain area at the chart's bottom-left corner
		rainPath.moveTo(mChartLeft, mChartTop + mChartHeight);

		// These carry the previous point into the next curve segment.
		float lastX = 0;
        float lastTempY = 0;
        float lastRainY = 0;
		
		for (int i = 0; i < mPointsToPlot; i++) {
			int temp = ((PointForecast)mData.get(i)).getTemp(mTempUnits);
			int rain = ((PointForecast)mData.get(i)).getProbPrecip();
			float xPos = mChartLeft + mColWidth * i;
			// Temperatures map linearly, with tRange[0] at the chart bottom and tRange[1] at the
			// top.
			float yPos = mChartTop + mChartHeight
					- ((temp - tRange[0]) * tempScale);
			// Example: 40% rain on a 200px chart sits 40 * 2 = 80px above the bottom.
			float rainYPos = mChartTop + mChartHeight - (rain * rainScale);
			
			// The temperature path starts at the first point, while the rain path rises from the
			// bottom-left corner to it, so the filled area has a base.
			if (i == 0) {
				tempPath.moveTo(xPos, yPos);
				rainPath.lineTo(xPos, rainYPos);
			} else {
				// The control points sit one third of a column in from each end, at their end
				// points' own heights. This gives a flat tangent at every data point and keeps
				// each segment between its two values vertically.
				int controlX1 = (int) (lastX + (mColWidth / 3));
				int controlX2 = (int) (xPos - (mColWidth / 3));
				// Control 1s are the previous points' yPos
				tempPath.cubicTo(controlX1, lastTempY, controlX2, yPos, xPos, yPos);
				rainPath.cubicTo(controlX1, lastRainY, controlX2, rainYPos, xPos,
						rainYPos);
			}
			
			// draw the weather icon and time
			String iconStr = ((PointForecast)mData.get(i)).getIcon();
			if (!TextUtils.isEmpty(iconStr)) {
				// The file extension is stripped so the name can match the keys of the icon maps.
				iconStr = iconStr.replace(".gif", "");
				iconStr = iconStr.replace(".png", "");
			}
			
			Calendar fcastTime = ((PointForecast)mData.get(i)).getTime();
			// Sunrise and sunset are set on the forecast's own calendar day, so only the time of
			// day is compared.
			Calendar sunrise = (Calendar) fcastTime.clone();
			Calendar sunset = (Calendar) fcastTime.clone();
			sunrise.set(Calendar.HOUR_OF_DAY, mSunriseHour);
			sunrise.set(Calendar.MINUTE, mSunriseMinute);
			long srMilis = sunrise.getTimeInMillis();
			sunset.set(Calendar.HOUR_OF_DAY, mSunsetHour);
			sunset.set(Calendar.MINUTE, mSunsetMinute);
			long ssMilis = sunset.getTimeInMillis();
			long forecastTimeMilis = fcastTime.getTimeInMillis();
			boolean isNight = false;
			// Example: with sunset at 17:30, a forecast for 18:00 that day is night, and so is one
			// exactly at sunrise.
			if (forecastTimeMilis <= srMilis || forecastTimeMilis >= ssMilis) {
				isNight = true;
			}

			Integer iconResId = null;
			if (isNight){
				iconResId = (Integer) Icons.smallIconNightMap.get(iconStr);
			}
			else {
				iconResId = (Integer) Icons.smallIconMap.get(iconStr);
			}

			// A name missing from the chosen map draws no icon, but the vertical line and time
			// label are still drawn.
			if (iconResId != null) {
				Rect bounds = new Rect();
				// The icon square is centred on the point's x and sits in the top margin, with its
				// bottom edge on the chart top.
				bounds.set(-mIconSize/2 + mChartLeft + mColWidth*i, mChartTop - mIconSize, -mIconSize/2 +mChartLeft + mColWidth*i + mIconSize, mChartTop);
				
				Drawable icon = getResources().getDrawable(iconResId);
				if (icon != null) {
					icon.setBounds(bounds);
					icon.draw(invalidCanvas);
				}
			}
			
			// draw the vertical time/indicators
			invalidCanvas.drawLine(mChartLeft + mColWidth * i, mChartTop - mIndicatorOverhang/2, mChartLeft + mColWidth * i, mChartTop + mChartHeight + mIndicatorOverhang/2, mGridPaint);
			// The time label's baseline sits below the chart bottom by the overhang plus one text
			// height.
			invalidCanvas.drawText(((PointForecast)mData.get(i)).getTimeLabel(), mChartLeft + mColWidth * i , mChartTop + mChartHeight + mIndicatorOverhang + mLabelTextSize, mTimeLabelPaint);
			
			lastX = xPos;
            lastTempY = yPos;
            lastRainY = rainYPos;
		}
		// Ending the rain path at the bottom-right corner of the last column makes the fill cover
		// the area under the curve.
		rainPath.lineTo(mChartLeft + mColWidth * numColsToDraw, mChartTop
				+ mChartHeight);
		// Rain is filled first so the temperature line is drawn over it.
		invalidCanvas.drawPath(rainPath, mRainPaint);
		invalidCanvas.drawPath(tempPath, mTempPaint);
		rendered.endRecording();
        
        // Set only after endRecording, so onDraw replays a complete Picture.
        setIsDrawn(true);
	}
	
	/**
	 * Rounds the lowest temperature down and the highest up to multiples of five. Each is offset
	 * by 100 first so that integer division rounds down for any temperature above -100.
	 */
	private Integer[] getTemperatureRange() {
		int tLow = 100;
		int tHigh = -100;
		
		for (int i = 0; i < mPointsToPlot; i++) {
			int temp =  ((PointForecast)mData.get(i)).getTemp(mTempUnits);
			if (temp < tLow) {
				tLow = temp;
			}
			if (temp > tHigh) {
				tHigh = temp;
			}
		}
		
		Integer[] ret = {tLow, tHigh};
		
		// Example: extremes of 12 and 23 give (112/5)*5-100 = 10 and (128/5)*5-100 = 25. Equal
		// extremes of 20 give 20 and 25, so the range is never less than five.
		ret[0] = ((int)(Math.round(ret[0] + 100) / 5)) * 5 - 100;
		ret[1] = ((int)(Math.round(ret[1] + 105) / 5)) * 5 - 100;
		
		return ret;
	}
	
	/**
	 * Pixels per degree: a 200px chart over a 10 to 25 range gives 200/15, about 13.3px per
	 * degree.
	 */
	private float getTemperatureScale(Integer[] tRange) {
		return (float)mChartHeight / (tRange[1] - tRange[0]);
	}

	/**
	 * Pixels per percentage point, so 100% spans the full chart height.
	 */
	private float getRainScale() {
		return (float)(mChartHeight / 100.0);
	}

	/**
	 * Splits sunrise and sunset times into their hour and minute components. Zero values fall back to a sunrise of 05:30 and a sunset of 17:30.
	 * 
	 * @param sunriseTime The sunrise time
	 * @param sunsetTime the sunset time
	 */
	private void parseSunTimes(Calendar sunriseTime, Calendar sunsetTime) {

		// Cleared first so that a null argument leaves zero, which the checks below replace with
		// the default.
		mSunriseHour = 0;
		mSunriseMinute = 0;
		mSunsetHour = 0;
		mSunsetMinute = 0;
		
		
		if (sunriseTime != null) {
			mSunriseHour = sunriseTime.get(Calendar.HOUR_OF_DAY);
			mSunriseMinute = sunriseTime.get(Calendar.MINUTE);
		}

		if (sunsetTime != null) {
			mSunsetHour = sunsetTime.get(Calendar.HOUR_OF_DAY);
			mSunsetMinute = sunsetTime.get(Calendar.MINUTE);
		}

		if (mSunriseHour == 0) mSunriseHour = 5;
		if (mSunriseMinute == 0) mSunriseMinute = 30;
		if (mSunsetHour == 0) mSunsetHour = 17;
		if (mSunsetMinute == 0) mSunsetMinute = 30;
	}

	/**
	 * Accepts the cursor only when it has more than MINIMUM_POINT_COUNT rows; otherwise mData
	 * becomes null and onDraw draws nothing. sunTimes must hold sunrise hour, sunrise minute,
	 * sunset hour and sunset minute in that order.
	 */
	public void setData(Cursor cachedDataCursor, Integer[] sunTimes, int tempUnits) {
		mTempUnits = tempUnits;
		mIsDataValid = false;
		
		// Example: a cursor with eight rows passes and gives eight points, one with seven rows is
		// rejected, and one with twenty gives nine points.
		if((cachedDataCursor != null) && (cachedDataCursor.getCount() > MINIMUM_POINT_COUNT)){
		    mIsDataValid = true;
		}

		if(mIsDataValid){
    		mData = new ArrayList();
    		
    		// Position before the first row so the loop's moveToNext() starts at the first row
    		cachedDataCursor.moveToFirst();
    		cachedDataCursor.moveToPrevious();
    		// Column indexes are looked up by name once and reused for every row.
    		HashMap<String, Integer> columnIndices = new HashMap<String, Integer>();
    		columnIndices.put("temp_c", cachedDataCursor.getColumnIndex("temp_c"));
    		columnIndices.put("prob_precip", cachedDataCursor.getColumnIndex("prob_precip"));
    		columnIndices.put("forecast_time",  cachedDataCursor.getColumnIndex("forecast_time"));
    		columnIndices.put("icon",  cachedDataCursor.getColumnIndex("icon"));
    		columnIndices.put("sunrise_time", cachedDataCursor.getColumnIndex("sunrise_time"));
    		columnIndices.put("sunset_time", cachedDataCursor.getColumnIndex("sunset_time"));
    		
    		int ii = 0;
    		// Pull at most MAXIMUM_POINT_COUNT points of data
    		setSunTimes(sunTimes);
    		// The ii check stops the copy after MAXIMUM_POINT_COUNT rows, even when the cursor
    		// holds more.
    		while (cachedDataCursor.moveToNext() && ii < MAXIMUM_POINT_COUNT && ii < cachedDataCursor.getCount()) {
    			
    			PointForecast pf = new PointForecast();
    			pf.setTempC(cachedDataCursor.getInt(columnIndices.get("temp_c")));
    			pf.setProbPrecip(cachedDataCursor.getInt(columnIndices.get("prob_precip")));
    			pf.setTime(cachedDataCursor.getLong(columnIndices.get("forecast_time")));
    			pf.setIcon(cachedDataCursor.getString(columnIndices.get("icon")));
    			mData.add(pf);
    			
    			ii++;
    		}
    		mPointsToPlot = mData.size();
		} else {
			mData = null;
			mPointsToPlot = 0;
		}
        
        // Clearing the flag makes the next onDraw record a new Picture from this data.
        setIsDrawn(false);
        invalidate();
	}

    /**
     * Reads and unboxes four elements, so the array needs at least four non-null entries.
     */
    public void setSunTimes(Integer[] sunTimes) {
        mSunriseHour = sunTimes[0];
        mSunriseMinute = sunTimes[1];
        mSunsetHour = sunTimes[2];
        mSunsetMinute = sunTimes[3];
    }
}
