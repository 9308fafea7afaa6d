/*
 * Draws a tide chart: a filled, smoothed curve through tide heights over time, with height and
 * time labels under it and a rounded header strip above showing wind direction, speed and a
 * rotated wind icon for alternate forecasts. Callers hand data in through setTides and
 * setForecasts; each call stores its list, clears the drawn flag and invalidates the view. onDraw
 * then records the whole chart once into a Picture via renderChart at the measured size, and
 * replays that cached Picture on later draws until new data arrives. Nothing is drawn until
 * setTides has accepted a list of 1 to 10 tides; forecasts without accepted tides draw nothing.
 */
package au.com.garvilor.android.weatherzonefreeapp.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Paint.Cap;
import android.graphics.Path;
import android.graphics.Picture;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

import au.com.garvilor.android.weatherzonefreeapp.R;
import au.com.garvilor.android.weatherzonefreeapp.jsonmodel.PointForecast;
import au.com.garvilor.android.weatherzonefreeapp.jsonmodel.Tide;
import au.com.garvilor.android.weatherzonefreeapp.util.ApiConfig;
import au.com.garvilor.android.weatherzonefreeapp.util.Logger;
import au.com.garvilor.android.weatherzonefreeapp.util.NumberFormatter;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Date;

public class TidesChartView extends View {

	private static int grayColor = 0xFFCCCCCC;
	private static int orangeLineColor = Color.argb(204, 255, 201, 43);
	private static int cyanLineColor = Color.argb(150, 51, 230, 255);
	private static int yellowTextColor = Color.argb(255, 255, 201, 43);
	private static int blueColor = Color.argb(204, 41, 143, 255);
	private static int cyanTextColor = Color.argb(230, 51, 230, 255);
	private Paint gridFillPaint;
	private DashPathEffect dashEffect;

	/**
	 * Holds the caller's list itself, assigned only by setTides when it has 1 to 10 entries;
	 * renderChart measures every x position from entry 0's time.
	 */
	private ArrayList<Tide> masterTides;// the current list of tides
	private ArrayList<PointForecast> masterPdfs;// the current list of pdfs
	/**
	 * Inclusive index of the last tide plotted; renderChart sets it before getHeightRange and the
	 * drawing loop use it, and it can equal the list size when no cut-off applies, in which case
	 * both loops stop at the list end.
	 */
	private int tideCount;
	/**
	 * Plot area size in pixels, recomputed on each renderChart from the measured size minus the
	 * margins.
	 */
	private int chartHeight;
	private int chartWidth;
	/**
	 * Pixel y of the plot's top edge; the wind header strip sits in the headerHeight pixels
	 * directly above it.
	 */
	private int chartTop;

	private int bottomMargin;
	
	private int leftMargin;
	private int rightMargin;

	private Paint gridPaint;

	private int textSize;
	private int labelSpacing;
	private Paint labelPaint;
	private Paint whiteTextPaint;
	private Paint maxLabelPaint;
	private int valueOffset;
 
	private Paint strokePaint;
	private Paint dashedPaint;
	private Paint lightStrokePaint;
	private Paint dashedLightPaint;
	private Paint fillPaint;
	private Paint cyanTextPaint;
	private Paint timeTextPaint;
	private int strokeWidth;
	/**
	 * drawn says whether rendered matches the current data; setTides and setForecasts clear it so
	 * the next onDraw records a fresh Picture.
	 */
	private boolean drawn = false;
	private Picture rendered;
	/**
	 * Set only by setTides when it accepts a list; onDraw draws nothing while it is false.
	 */
	private boolean hasValidData = false;
	private int headerHeight;
	private int iconSize;
	/**
	 * Unit code passed to NumberFormatter for the wind speed text; both setters overwrite it.
	 */
	private int windUnit = 3;
	/**
	 * Dash on/off lengths; initPaints replaces them with the pixel equivalents of 5dp and 3dp
	 * before building the dash effect.
	 */
	private float[] dashIntervals = { 5, 3 };

	private float lastX = -999;
	private float lastY = -999;
	
	public TidesChartView(Context context) {
		super(context);
		initPaints();
	}

	public TidesChartView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initPaints();
	}

	private boolean isDrawn() {
		return drawn;
	}

	private void setIsDrawn(boolean value) {
		drawn = value;
	}

	public Picture getRendered() {
		return rendered;
	}

	public void setRendered(Picture rendered) {
		this.rendered = rendered;
	}

	/**
	 * Runs once from each constructor: switches the view to a software layer, converts the fixed
	 * dp sizes to pixels and builds the paints renderChart draws with.
	 */
	private final void initPaints() {
		
		try {
		    // setLayerType is looked up by reflection so the code still runs where the method does
		    // not exist, a case that only logs. Shadow layers on shapes and Picture playback are
		    // not fully supported by hardware-accelerated canvases on older Android versions,
		    // hence the software layer.
		    Method m = View.class.getMethod("setLayerType", int.class, Paint.class);
		    m.invoke(this, View.LAYER_TYPE_SOFTWARE, null);
		}catch(NoSuchMethodException e){
			Logger.log(Log.DEBUG, "GarvilorTidesChartView", "Running on older device - no need to turn hardware accell off for chart view");
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (InvocationTargetException e) {
			e.printStackTrace();
		}//try
		
		textSize = ApiConfig.dpToPx(getContext(), 10); 
		labelSpacing = ApiConfig.dpToPx(getContext(), 4);
		valueOffset = ApiConfig.dpToPx(getContext(), 4);
		strokeWidth = ApiConfig.dpToPx(getContext(), 4);
		dashIntervals[0] = ApiConfig.dpToPx(getContext(), 5);
		dashIntervals[1] = ApiConfig.dpToPx(getContext(), 3);
		// The plot runs from chartTop down to bottomMargin above the view's bottom, leaving room
		// for two label rows; the header strip takes headerHeight of the space above chartTop.
		chartTop = ApiConfig.dpToPx(getContext(), 82);
		bottomMargin = ApiConfig.dpToPx(getContext(), 36);
		leftMargin = ApiConfig.dpToPx(getContext(), 24);
		rightMargin = ApiConfig.dpToPx(getContext(), 24);
		headerHeight = ApiConfig.dpToPx(getContext(), 64);
		iconSize = ApiConfig.dpToPx(getContext(), 24);

		gridPaint = new Paint();
		gridPaint.setColor(getContext().getResources().getColor(R.color.graph_grid_line));
		gridPaint.setStrokeWidth(0);
		
		gridFillPaint = new Paint();
		gridFillPaint.setColor(getContext().getResources().getColor(R.color.graph_grid_line));
		gridFillPaint.setStyle(Paint.Style.FILL);
		gridFillPaint.setAntiAlias(true);
		
		strokePaint = new Paint();
		strokePaint.setColor(orangeLineColor);
		strokePaint.setStrokeWidth(strokeWidth);
		strokePaint.setStrokeCap(Cap.BUTT);
		strokePaint.setStyle(Paint.Style.STROKE);
		strokePaint.setShadowLayer(3, 0, 1, Color.argb(153, 0, 0, 0));
		strokePaint.setAntiAlias(true);
		
		dashEffect = new DashPathEffect(dashIntervals, 0);
		dashedPaint = new Paint();
		dashedPaint.setColor(orangeLineColor);
		dashedPaint.setStrokeWidth(strokeWidth/2);
		dashedPaint.setStrokeCap(Cap.BUTT);
		dashedPaint.setStyle(Paint.Style.STROKE);
		dashedPaint.setAntiAlias(true);
		dashedPaint.setPathEffect(dashEffect);
		
		lightStrokePaint = new Paint();
		lightStrokePaint.setColor(cyanLineColor);
		lightStrokePaint.setStrokeWidth(strokeWidth);
		lightStrokePaint.setStrokeCap(Cap.BUTT);
		lightStrokePaint.setStyle(Paint.Style.STROKE);
		lightStrokePaint.setShadowLayer(3, 0, 1, Color.argb(153, 0, 0, 0));
		lightStrokePaint.setAntiAlias(true);
		
		dashedLightPaint = new Paint();
		dashedLightPaint.setColor(cyanLineColor);
		dashedLightPaint.setStrokeWidth(strokeWidth/2);
		dashedLightPaint.setStrokeCap(Cap.BUTT);
		dashedLightPaint.setStyle(Paint.Style.STROKE);
		dashedLightPaint.setAntiAlias(true);
		dashedLightPaint.setPathEffect(dashEffect);

		maxLabelPaint = new Paint();
		maxLabelPaint.setColor(yellowTextColor);
		maxLabelPaint.setTextSize(textSize);
		maxLabelPaint.setTypeface(Typeface.DEFAULT_BOLD);
		maxLabelPaint.setTextAlign(Paint.Align.RIGHT);
		maxLabelPaint.setAntiAlias(true);
		
		labelPaint = new Paint();
		labelPaint.setColor(getContext().getResources().getColor(R.color.graph_light_blue));
		labelPaint.setTextSize(textSize);
		labelPaint.setTypeface(Typeface.DEFAULT_BOLD);
		labelPaint.setTextAlign(Paint.Align.LEFT);
		labelPaint.setAntiAlias(true);
		labelPaint.setTextAlign(Paint.Align.CENTER);
		
		whiteTextPaint = new Paint();
		whiteTextPaint.setColor(Color.WHITE);
		whiteTextPaint.setTextSize(textSize);
		whiteTextPaint.setTypeface(Typeface.DEFAULT_BOLD);
		whiteTextPaint.setAntiAlias(true);
		whiteTextPaint.setTextAlign(Paint.Align.CENTER);

		fillPaint = new Paint();
		fillPaint.setColor(cyanLineColor);
		fillPaint.setStrokeWidth(0);
		fillPaint.setStyle(Paint.Style.FILL);
		fillPaint.setShadowLayer(8, 0, 1, Color.argb(133, 0, 0, 0));
		fillPaint.setAntiAlias(true);

		cyanTextPaint = new Paint();
		cyanTextPaint.setColor(cyanTextColor);
		cyanTextPaint.setTextSize(textSize);
		cyanTextPaint.setTypeface(Typeface.DEFAULT_BOLD);
		cyanTextPaint.setTextAlign(Paint.Align.LEFT);
		cyanTextPaint.setAntiAlias(true);

		timeTextPaint = new Paint();
		timeTextPaint.setColor(Color.WHITE);
		timeTextPaint.setTextSize(textSize);
		timeTextPaint.setTypeface(Typeface.DEFAULT_BOLD);
		timeTextPaint.setTextAlign(Paint.Align.CENTER);
		timeTextPaint.setAntiAlias(true);

	}

	@Override
	protected void onDraw(Canvas canvas) {
		
		// The first draw after new data records the chart into a new Picture and replays it; later
		// draws only replay the cached Picture, so renderChart runs once per data change.
		if(hasValidData){			
			if( !isDrawn() ){
				rendered = new Picture();
				renderChart(rendered);
				drawCachedPicture(canvas);
			} else{
				drawCachedPicture(canvas);
			}//if
		} else{
			Logger.log(Log.DEBUG, "GarvilorTidesChartView", "No valid data to draw chart");
		}//if
		
	}//onDraw
	

	/**
	 * rendered is null only before the first recording or after setRendered(null).
	 */
	private void drawCachedPicture(Canvas canvas) { 
		if(rendered != null){
			canvas.drawPicture(rendered);
		}//if
	}//drawCachedPicture
	
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Keeps the size the default View measurement derives from the specs; renderChart records
		// its Picture at exactly this measured size.
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		Logger.log(Log.DEBUG, "GarvilorTidesChartView", "onMeasure()");
		setMeasuredDimension(getMeasuredWidth(), getMeasuredHeight());
	}//onMeasure

	/**
	 * Turns the gap between two times into a pixel offset from the left margin. Example: a tide 6
	 * hours after the first at 0.5 px per minute gives 360 × 0.5 = 180 px.
	 */
	private int minutesToPixels(Date firstTideTime, Date tideTime,
			float pixelsPerMinute) {
		double minutesPast12Hours = ((tideTime.getTime() - firstTideTime
				.getTime()) / (1000.0 * 60.0));
		return (int) Math.round(minutesPast12Hours * pixelsPerMinute);
	}

	/**
	 * Records the chart into p in this order: header strip, horizontal grid, wind items, tide drop
	 * lines and labels, and last the filled curve, which therefore lies over the grid and drop
	 * lines.
	 */
	private void renderChart(Picture p) {
		Canvas render = p.beginRecording(getMeasuredWidth(), getMeasuredHeight());
		
		int mWidth = p.getWidth();
		int mHeight = p.getHeight();
		Logger.log(Log.DEBUG, "GarvilorTidesChartView","View width: " + mWidth);
		chartWidth = mWidth - (leftMargin + rightMargin);
		chartHeight = mHeight - (chartTop + bottomMargin);
		
		Logger.log(Log.DEBUG, "GarvilorTidesChartView","Chart width: " + chartWidth);

		tideCount = masterTides.size();
		Date dateRangeStart = masterTides.get(0).getLocal_time();
		Logger.log(Log.DEBUG, "GarvilorTidesChartView","dateRangeStart: " + dateRangeStart);
		// Starts at one minute so a single-tide list still gives a non-zero span and a finite
		// scale.
		long timeSpan = 60 * 1000;
		// Walks back from the last tide to the latest one within 192,000,000 ms (about 53 hours)
		// of the first; tideCount becomes that index and timeSpan its distance, so that tide lands
		// on the right edge. If none qualifies, tideCount stays at the list size and timeSpan ends
		// as the gap to tide 1.
		for (int i = tideCount - 1; i > 0; i--) {
			timeSpan = masterTides.get(i).getLocal_time().getTime()
					- dateRangeStart.getTime();
			if (timeSpan < 192 * 1000000) {
				tideCount = i;
				Logger.log(Log.DEBUG, "GarvilorTidesChartView","timespan is less than " + 192 * 1000000 + ", " + i);
				break;
			} // if
		} // for
		
		Logger.log(Log.DEBUG, "GarvilorTidesChartView","timeSpan: " + timeSpan);
		// Spreads timeSpan across chartWidth. Example: 600 px over 24 hours (1440 minutes) gives
		// about 0.417 px per minute, so a tide 12 hours in lands 300 px from the left margin.
		float pixelsPerMinute = (float) (chartWidth / (timeSpan / (1000.0 * 60.0)));
		Logger.log(Log.DEBUG, "GarvilorTidesChartView","pixelsPerMinute: "+ pixelsPerMinute);
		int extraDeltaX = ApiConfig.dpToPx(getContext(), 70);

		Path path = new Path();
		// Must come after tideCount is settled above, since getHeightRange scans only up to it.
		Integer[] heightRange = getHeightRange(); 
		int heightMin = heightRange[0];
		int heightMax = heightRange[1];

		float heightToPixels = pixelsPerUnit(heightRange);

		Path fillPath = new Path();
		float radius = ApiConfig.dpToPx(getContext(), 8);
		// Header strip: a rectangle rising headerHeight from chartTop with its two top corners
		// rounded, filled in the grid colour behind the wind text and icons.
		fillPath.moveTo(leftMargin, chartTop);
		fillPath.lineTo(leftMargin, chartTop - headerHeight + radius);
		// Each corner arc uses a radius-by-radius oval, so the visible corner radius is half of
		// radius; arcTo joins a short straight line from the current point to the arc start.
		fillPath.arcTo(new RectF(leftMargin, chartTop - headerHeight,
				leftMargin + radius, chartTop - headerHeight + radius), 180,
				90);
		fillPath.lineTo(leftMargin + chartWidth - radius, chartTop
				- headerHeight);
		fillPath.arcTo(new RectF(leftMargin + chartWidth - radius, chartTop
				- headerHeight, leftMargin + chartWidth, chartTop - headerHeight
				+ radius), 270, 90);
		fillPath.lineTo(leftMargin + chartWidth, chartTop);
		fillPath.lineTo(leftMargin, chartTop);
		render.drawPath(fillPath, gridFillPaint);

		Logger.log(Log.DEBUG, "GarvilorTidesChartView", "mChartHeight: "+ chartHeight);
		Logger.log(Log.DEBUG, "GarvilorTidesChartView", "mChartTop: "+ chartTop);
		Logger.log(Log.DEBUG, "GarvilorTidesChartView", "heightMin: "+ heightMin);

		// draw horizontal grid lines
		for (int i=0; i<6;i++) {
			// Six lines split the plot into five equal bands, from the baseline (i = 0) up to
			// chartTop (i = 5), each overhanging the plot by 5 px on both sides.
			float y = chartTop + chartHeight - i * (chartHeight / 5f);
			render.drawLine(leftMargin - 5, y,leftMargin + chartWidth + 5, y, gridPaint);
		} // for

		// The curve path starts at the bottom-left corner so the area under the curve closes
		// against the baseline.
		path.moveTo(leftMargin, chartTop + chartHeight); 
		Point firstPoint = new Point();
		Point midPoint = new Point();
		// Wind items are drawn only when there are at least two forecasts.
		if (masterPdfs != null && masterPdfs.size() > 1) {
			// post processing: draw each forecast heading icons
			boolean drawWhiteBox = true;
			for (PointForecast pdf : masterPdfs) {
				
				// wind text
				int x = minutesToPixels(dateRangeStart, pdf.getLocal_time(), pixelsPerMinute);
				// Forecasts within 35 px of either plot edge are skipped so centred text and icons
				// stay inside the header; x can also be negative or past the width for forecasts
				// outside the tide span.
				if(x > 35 && x < (chartWidth - 35)){
					// Only every other in-range forecast is drawn, starting with the first, since
					// drawWhiteBox flips only for forecasts that pass the edge test.
					if(drawWhiteBox){
						String windDirText = pdf.getWind_direction_compass();
						render.drawText(windDirText, leftMargin + x, chartTop - ApiConfig.dpToPx(getContext(), 28) + textSize, whiteTextPaint);
					
						String windSpeedText = NumberFormatter.format(pdf.getWind_speed(), 3, windUnit, false);
						render.drawText(windSpeedText, leftMargin + x, chartTop - ApiConfig.dpToPx(getContext(), 15) + textSize, whiteTextPaint);
						Rect bitmapDest = new Rect();
		        		// Icon box is iconSize square, centred on the forecast's x and starting 28
		        		// px below the header top.
		        		bitmapDest.set(leftMargin + x - iconSize/2, chartTop - headerHeight + 28, leftMargin + x - iconSize/2 + iconSize, chartTop - headerHeight + 28 + iconSize );
						// Icon is chosen by the forecast's speed value: above 87 storm, above 61
						// gale, above 39 strong, above 30 fresh, above 19 moderate, otherwise
						// calm; for example 35 gives the fresh icon.
						Integer iconId = R.drawable.marine_wind_icon_calm;
		        		if(pdf.getWind_speed() > 87){
		        			iconId = R.drawable.marine_wind_icon_storm;
		        		} else if(pdf.getWind_speed() > 61){
		        			iconId = R.drawable.marine_wind_icon_gale;
		        		} else if(pdf.getWind_speed() > 39){
		        			iconId = R.drawable.marine_wind_icon_strong;
		        		} else if(pdf.getWind_speed() > 30){
		        			iconId = R.drawable.marine_wind_icon_fresh;
		        		} else if(pdf.getWind_speed() > 19){
		        			iconId = R.drawable.marine_wind_icon_moderate;
		        		} //iconId
		        		
		        		if(iconId != null){
		        			Drawable arrow = getResources().getDrawable(iconId);
		        			arrow.setFilterBitmap(true);
		        			if( arrow != null ){
		        			    render.save();
		        			    arrow.setBounds(bitmapDest);
		        			    // The canvas turns by wind direction plus 180 degrees about the
		        			    // icon centre, between save and restore so only this icon rotates;
		        			    // a direction of 90 turns it 270 degrees.
		        			    render.rotate(pdf.getWind_direction() + 180, x + leftMargin, chartTop - headerHeight + 28 + iconSize/2);
		        			    arrow.draw(render);
		        			    render.restore();
		        			}//if
		        		}//if		
					}//if
					drawWhiteBox = drawWhiteBox ? false : true;
				}//if
								
			}//for
			
		}//if
		
		
		// Pixel offset of heightMin; adding it in the y formula shifts the curve so heightMin sits
		// on the baseline.
		float heightPlot = heightMin * heightToPixels;
		// Plots tides 0 through tideCount, clamped to the list end, the same range getHeightRange
		// scanned.
		for (int index = 0; index <= tideCount && index < masterTides.size(); index++) { 
			Tide tide = masterTides.get(index);
			// Holds the height times ten, the decimetre scale getHeightRange uses; it stays a
			// float, so the curve uses the exact height while the range was built from truncated
			// values.
			Float heightInMetres = Float.valueOf(tide.getHeight() * 10);
			float heightInDeciMetres = heightInMetres;

			int x = minutesToPixels(dateRangeStart, tide.getLocal_time(),
					pixelsPerMinute);
			// y = baseline − (height − heightMin) × scale. Example: chartHeight 300, range 0 to 20
			// (15 px per decimetre), height 1.8 m: 18 × 15 = 270, so the point sits 30 px below
			// chartTop.
			Point point = new Point(leftMargin + x, (int) (chartTop + heightPlot + chartHeight - heightInDeciMetres * heightToPixels)); 
			if (index == 0) {
				path.lineTo(point.x, point.y);
			} else {
				// Both control points sit halfway across the gap, one level with the previous
				// point and one with this point, so the curve leaves and arrives flat and each
				// tide forms a smooth peak or trough.
				int controlX = (point.x - firstPoint.x) / 2;
				path.cubicTo(firstPoint.x + controlX, firstPoint.y,
						point.x - controlX, point.y, point.x, point.y);
			}
			
			firstPoint.x = point.x;
			firstPoint.y = point.y;
			// The first plotted tide, and the tide at tideCount when the cut-off loop set it, get
			// a full-height line marking the span's ends.
			if (index == 0 || index == tideCount) {
					render.drawLine(leftMargin + x, chartTop + chartHeight, leftMargin + x, chartTop, gridPaint);
			} 
			
			// Drop line from the tide point to the baseline; the semi-transparent fill drawn later
			// lies over it.
			render.drawLine(leftMargin + x, point.y, leftMargin + x, chartTop + chartHeight, gridPaint);
			
			// Two label rows under each tide: the stored height with "m", then local time as H:mm,
			// both centred on the tide's x by their paints.
			render.drawText(tide.getHeight() + "m", leftMargin + x, chartTop + chartHeight + labelSpacing + textSize + valueOffset, labelPaint);
			render.drawText(ApiConfig.formatDate(tide.getLocal_time(), "H:mm"), leftMargin + x, chartTop + chartHeight + labelSpacing + (textSize * 2 + ApiConfig.dpToPx(getContext(), 2)) + valueOffset, timeTextPaint);
		} // for
		
		// Takes the path down to the bottom-right corner; filling treats the open path as closed
		// back to its start, giving the region under the curve.
		path.lineTo(leftMargin + chartWidth, chartTop + chartHeight);
		render.drawPath(path, fillPaint);
	    // Recording ends before the flag is set, so onDraw only ever replays a finished Picture.
	    p.endRecording();
		setIsDrawn( true );
	}

	private Integer[] getHeightRange() {
		int min = 100;
		int max = -100;

		// Entries up to and including tideCount are scanned, matching the drawing loop, so
		// tideCount must be set before this is called; with no tides the range stays at the
		// -100/100 sentinels.
		for (int i = 0; i <= tideCount && i < masterTides.size(); i++) {
			int thisHeight = (int) (masterTides.get(i).getHeight() * 10);
			if (thisHeight < min) {
				min = thisHeight;
			} // if
			if (thisHeight > max) {
				max = thisHeight;
			} // if
		} // for

		Integer[] returnValue = { min, max };
		// Bounds snap to multiples of 5 decimetres with padding: the lower bound is at most min −
		// 2 and the upper bound lies above max. Adding 100 before the integer division keeps
		// operands positive for heights down to about −9.8 m, so the division floors. Example: min
		// 3, max 18 give (101/5)×5−100 = 0 and (123/5)×5−100 = 20.
		returnValue[0] = (int) Math.round((min + 98) / 5) * 5 - 100;
		returnValue[1] = (int) Math.round((max + 105) / 5) * 5 - 100;
		return returnValue;
	}

	/**
	 * Pixels per decimetre of height; both bounds are multiples of 5 at least 3 apart, so the
	 * divisor is at least 5 and never zero. Example: 300 px over 0 to 20 gives 15.
	 */
	private float pixelsPerUnit(Integer[] heightRange) {
		return 1f * (float) chartHeight / (heightRange[1] - heightRange[0]);
	}

	/**
	 * Stores wind forecasts for the header; a null or empty list clears them. Either way the
	 * cached chart is discarded and a redraw requested, which draws only if tides have been
	 * accepted.
	 */
	public void setForecasts(ArrayList<PointForecast> pdfs, int windUnit) {
		this.windUnit = windUnit;
		masterPdfs = null;
		if (pdfs != null && pdfs.size() >= 1) {
			Logger.log(Log.DEBUG, "GarvilorTidesChartView", "PDF data is valid");
			masterPdfs = pdfs;
		} //if
		Logger.log(Log.DEBUG, "GarvilorTidesChartView", "Invalidating view due to new PDF data being received");
		setIsDrawn( false );
		invalidate();
	}//setForecasts
	
	/**
	 * Accepts 1 to 10 tides; any other list, including null, leaves hasValidData false so onDraw
	 * draws nothing, while the earlier masterTides reference stays in place unread.
	 */
	public void setTides(ArrayList<Tide> tides, int windUnit) {
		this.windUnit = windUnit;
		hasValidData = false;
		if (tides != null ) {
			if(tides.size() >= 1 && tides.size() <= 10){
				Logger.log(Log.DEBUG, "GarvilorTidesChartView", "Data is valid");
				hasValidData = true;
				masterTides = tides; 
			} else{
				Logger.log(Log.DEBUG, "GarvilorTidesChartView", "Data is not valid. Minimum = 1 , Maximum = 10, Data count = " + tides.size());
			}//if
		} 
		// Drops the cached chart so the next onDraw re-records it from the new state.
		setIsDrawn( false );
		invalidate();
	}

}
