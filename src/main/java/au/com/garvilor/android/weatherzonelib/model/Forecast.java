/*
 * Holds one forecast day's values and turns the service's date and date-time text into Calendar
 * objects. The String setters parse through the shared parse helper with the matching pattern. The
 * Calendar overloads of setDate, setSunriseTime and setSunsetTime take values that are already
 * converted, as CacheProvider passes them when it rebuilds forecasts from stored millis.
 * needToUpdate compares the update stamp with the clock to decide whether the day is stale.
 */
package au.com.garvilor.android.weatherzonelib.model;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;

/**
 * One day of the XML web service's forecast for a location (forecasts table).
 */
public class Forecast {
    /**
     * Pattern for the day itself; the parsed Calendar is set to midnight of that day in the
     * device's zone.
     */
    private static final String DATE_FORMAT = "yyyy-MM-dd";
    /**
     * Pattern for the UV window and the sunrise and sunset values; the quoted T is matched
     * literally and no zone is read, so the text is taken as device-local time.
     */
    private static final String DATETIME_FORMAT = "yyyy-MM-dd'T'HH:mm:ss";

    private int mDay;
    private Calendar mDate;
    private String mDayName;
    private String mIcon;
    private int mTempMinC;
    private int mTempMaxC;
    private String mPrecis;
    private int mProbPrecip;
    private String mRainRangeText;
    private String mFrostRiskText;
    private int mUvIndex;
    private Calendar mUvFrom;
    private Calendar mUvTo;
    private String mUvDescription;
    private String mPollenString;
    private Calendar mSunriseTime;
    private Calendar mSunsetTime;
    private PointForecast mForecast9am;
    private PointForecast mForecast3pm;
    /**
     * Millis of the last refresh; a boxed Long so that null can mean never refreshed, which
     * needToUpdate treats as stale.
     */
    private Long mUpdateTime;
    private String mRelatedLocationName;

    /**
     * A null value becomes a ParseException at offset 0, so callers handle a missing value the
     * same way as a malformed one. SimpleDateFormat isn't thread-safe, so each call builds a fresh
     * formatter and concurrent parses share no state.
     */
    private static Calendar parse(String value, String pattern) throws ParseException {
        if (value == null) {
            throw new ParseException("no value", 0);
        }
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(new SimpleDateFormat(pattern).parse(value));
        return calendar;
    }

    public int getDay() { return mDay; }
    public void setDay(int day) { mDay = day; }
    public Calendar getDate() { return mDate; }
    public void setDate(String date) throws ParseException { mDate = parse(date, DATE_FORMAT); }
    public void setDate(Calendar date) { mDate = date; }
    public String getDayName() { return mDayName; }
    public void setDayName(String dayName) { mDayName = dayName; }
    public String getIcon() { return mIcon; }
    public void setIcon(String icon) { mIcon = icon; }
    public int getTempMinC() { return mTempMinC; }
    public void setTempMinC(int t) { mTempMinC = t; }
    public int getTempMaxC() { return mTempMaxC; }
    public void setTempMaxC(int t) { mTempMaxC = t; }
    public String getPrecis() { return mPrecis; }
    public void setPrecis(String precis) { mPrecis = precis; }
    public int getProbPrecip() { return mProbPrecip; }
    public void setProbPrecip(int p) { mProbPrecip = p; }
    public String getRainRangeText() { return mRainRangeText; }
    public void setRainRangeText(String s) { mRainRangeText = s; }
    public String getFrostRiskText() { return mFrostRiskText; }
    public void setFrostRiskText(String s) { mFrostRiskText = s; }
    public int getUvIndex() { return mUvIndex; }
    public void setUvIndex(int uvIndex) { mUvIndex = uvIndex; }
    public Calendar getUvFrom() { return mUvFrom; }
    public void setUvFrom(String s) throws ParseException { mUvFrom = parse(s, DATETIME_FORMAT); }
    public Calendar getUvTo() { return mUvTo; }
    public void setUvTo(String s) throws ParseException { mUvTo = parse(s, DATETIME_FORMAT); }
    public String getUvDescription() { return mUvDescription; }
    public void setUvDescription(String s) { mUvDescription = s; }
    public String getPollenString() { return mPollenString; }
    public void setPollenString(String s) { mPollenString = s; }
    public Calendar getSunriseTime() { return mSunriseTime; }
    public void setSunriseTime(String s) throws ParseException { mSunriseTime = parse(s, DATETIME_FORMAT); }
    public void setSunriseTime(Calendar c) { mSunriseTime = c; }
    public Calendar getSunsetTime() { return mSunsetTime; }
    public void setSunsetTime(String s) throws ParseException { mSunsetTime = parse(s, DATETIME_FORMAT); }
    public void setSunsetTime(Calendar c) { mSunsetTime = c; }
    public PointForecast getForecast9am() { return mForecast9am; }
    public void setForecast9am(PointForecast p) { mForecast9am = p; }
    public PointForecast getForecast3pm() { return mForecast3pm; }
    public void setForecast3pm(PointForecast p) { mForecast3pm = p; }
    public Long getUpdateTime() { return mUpdateTime; }
    public void setUpdateTime(Long t) { mUpdateTime = t; }
    public String getRelatedLocationName() { return mRelatedLocationName; }
    public void setRelatedLocationName(String s) { mRelatedLocationName = s; }

    /** True when the forecast was never updated or its update is older than three minutes. */
    public boolean needToUpdate() {
        // 180 * 1000L is 180000 ms, and the L makes the product a long. Example: a stamp 200000 ms
        // old gives true, one 100000 ms old gives false, and one exactly 180000 ms old gives true
        // because of the <=.
        return mUpdateTime == null || mUpdateTime <= System.currentTimeMillis() - 180 * 1000L;
    }
}
