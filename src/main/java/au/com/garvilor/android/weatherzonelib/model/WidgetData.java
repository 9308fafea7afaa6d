/*
 * Mutable holder for one widget's forecast values: today's and the next day's max and min
 * temperatures and labels, location type and code, precis, icon string, night flag and current
 * temperature. It is filled either through the full constructor or through the no-argument
 * constructor followed by setters. Apart from getTempNowDisplay, every method is a plain getter or
 * setter. That method formats the current temperature and treats values of -999 or lower as "no
 * reading".
 */
package au.com.garvilor.android.weatherzonelib.model;

/**
 * This class stores widget droid card data
 * 
 */
public class WidgetData {

	private int mWidgetId;
	private int mTempMax;
	private int mTempMin;
	private String mLocationName;
	private String mPrecis;
	private String mDayLabel;
	/**
	 * This is the only temperature held as a float. Any value not above -999 is shown as "--" by
	 * getTempNowDisplay.
	 */
	private float mTempNow;
	private String mLocType;
	private String mLocCode;
	private boolean mIsNight;
	private int mNextDayTempMax;
	private int mNextDayTempMin;
	private String mNextDayLabel;
	private String mIconString;

	
	
	
	/**
	 * The parameter order differs from the field order: next-day temperatures come before the
	 * location strings, and isNight and tempNow come last. Callers must pass arguments in exactly
	 * this order, because several neighbouring parameters share a type and a swap would still
	 * compile.
	 */
	public WidgetData(int widgetId, int tempMax, int tempMin, int nextDayTempMax, int nextDayTempMin,
			String locationNameString, String locType, String locCode,
			String precisString, String dayLabelString,
			String nextDayLabel, String iconString, boolean isNight, float tempNow) {
		mWidgetId = widgetId;
		mTempMax = tempMax;
		mTempMin= tempMin;
		mNextDayTempMax = nextDayTempMax;
		mNextDayTempMin= nextDayTempMin;
		mLocationName = locationNameString;
		mPrecis = precisString;
		mDayLabel = dayLabelString;
		mNextDayLabel = nextDayLabel ;
		mIconString = iconString;
		mTempNow = tempNow;
		mLocType = locType;
		mLocCode = locCode;
		mIsNight = isNight;
	}
	
	
	/**
	 * Leaves the ints at 0, the strings at null and mTempNow at 0.0, so getTempNowDisplay shows
	 * "0.0" rather than "--" until setTempNow is called.
	 */
	public WidgetData (){
	}

	public int getNextDayTempMin() {
		return mNextDayTempMin;
	}
	public void setNextDayTempMin(int nextDayTempMin) {
		this.mNextDayTempMin = nextDayTempMin;
	}
	public int getNextDayTempMax() {
		return mNextDayTempMax;
	}
	public void setNextDayTempMax(int nextDayTempMax) {
		this.mNextDayTempMax = nextDayTempMax;
	}
	public String getNextDayLabel() {
		return mNextDayLabel;
	}
	public void setNextDayLabel(String nextDayLabel) {
		this.mNextDayLabel = nextDayLabel;
	}
	public String getIconString() {
		return mIconString;
	}
	public void setIconString(String iconString) {
		this.mIconString = iconString;
	}
	public int getWidgetId() {
		return mWidgetId;
	}
	public void setWidgetId(int widgetId) {
		this.mWidgetId = widgetId;
	}
	public int getTempMin() {
		return mTempMin;
	}


	public boolean isNight() {
		return mIsNight;
	}


	public void setIsNight(boolean isNight) {
		this.mIsNight = isNight;
	}


	public void setTempMin(int tempMin) {
		this.mTempMin = tempMin;
	}
	public int getTempMax() {
		return mTempMax;
	}
	public void setTempMax(int tempMax) {
		this.mTempMax = tempMax;
	}
	public String getLocationName() {
		return mLocationName;
	}
	public void setLocationName(String locationName) {
		this.mLocationName = locationName;
	}
	public String getPrecis() {
		return mPrecis;
	}
	public void setPrecis(String precis) {
		this.mPrecis = precis;
	}
	public String getDayLabel() {
		return mDayLabel;
	}
	public void setDayLabel(String dayLabel) {
		this.mDayLabel = dayLabel;
	}


	public float getTempNow() {
		return mTempNow;
	}


	public void setTempNow(float tempNow) {
		this.mTempNow = tempNow;
	}
	
	/**
	 * The test is strictly greater than -999, so exactly -999 also gives "--". String.valueOf on a
	 * float always keeps a decimal: 22 with the symbol gives "22.0°", 21.5 without it gives
	 * "21.5", and -999 gives "--".
	 */
	public String getTempNowDisplay(boolean showDegreeSymbol) {
		String result = "--";
		
		if (mTempNow > -999) {
			if (showDegreeSymbol) {
				result = String.valueOf(mTempNow) + "\u00B0";
			} else {
				result = String.valueOf(mTempNow);
			}
		}
		
		return result;
	}


	public String getLocCode() {
		return mLocCode;
	}


	public void setLocCode(String locCode) {
		this.mLocCode = locCode;
	}


	public String getLocType() {
		return mLocType;
	}


	public void setLocType(String locType) {
		this.mLocType = locType;
	}
	
	

}
