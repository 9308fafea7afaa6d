/*
 * Holds one observation in nullable fields, so each reading that is never set stays null. The two
 * observation times can also be set from a yyyy-MM-dd'T'HH:mm:ss string: the local time is parsed
 * in the device's default zone and the UTC time in UTC. getTempC and getTempCDisplay give
 * fallbacks for a missing temperature. OrderByObsTimeUtc sorts by UTC time and puts missing times
 * first.
 */
package au.com.garvilor.android.weatherzonelib.model;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Comparator;
import java.util.TimeZone;

/**
 * Current or historical observations of a location (conditions and historical_obs tables).
 */
public class Conditions {
    /**
     * The pattern has no offset, so the zone given to parse decides the instant: 09:00:00 read in
     * UTC is 9am UTC, but read in a UTC+10 zone it is 11pm UTC the day before.
     */
    private static final String DATETIME_FORMAT = "yyyy-MM-dd'T'HH:mm:ss";

    private Calendar mObsTimeLocal;
    private Calendar mObsTimeUtc;
    private Long mUpdateTime;
    private String mRelatedLocationName;
    /**
     * A primitive, so it reads 0 until it is set.
     */
    private int mRelatedPriority;
    private Float mTempC;
    private Float mTrendTempC;
    private Float mDpC;
    private Float mTrendDpC;
    private Float mFeelsLikeC;
    private Float mPressureQnhHpa;
    private Float mTrendPressureQnhHpa;
    private Float mRainfallSince9am;
    private Float mRainfallLastHour;
    private Integer mRh;
    private String mWindDirCompass;
    private Integer mWindSpeedKph;

    private static Calendar parse(String time, TimeZone zone) throws ParseException {
        // SimpleDateFormat keeps mutable state, so one instance must not be shared across threads;
        // a new one per call avoids that and takes this call's zone.
        SimpleDateFormat format = new SimpleDateFormat(DATETIME_FORMAT);
        format.setTimeZone(zone);
        // The Calendar carries the same zone, so its fields read in the zone the string was parsed
        // in.
        Calendar calendar = Calendar.getInstance(zone);
        // Throws ParseException when the start of the string does not fit the pattern; text after
        // the seconds is ignored.
        calendar.setTime(format.parse(time));
        return calendar;
    }

    public Calendar getObsTimeLocal() { return mObsTimeLocal; }
    /**
     * Parsed in the device's current default zone, not the observed location's zone.
     */
    public void setObsTimeLocal(String time) throws ParseException { mObsTimeLocal = parse(time, TimeZone.getDefault()); }
    public void setObsTimeLocal(Calendar time) { mObsTimeLocal = time; }
    public Calendar getObsTimeUtc() { return mObsTimeUtc; }
    public void setObsTimeUtc(String time) throws ParseException { mObsTimeUtc = parse(time, TimeZone.getTimeZone("UTC")); }
    public void setObsTimeUtc(Calendar time) { mObsTimeUtc = time; }
    public Long getUpdateTime() { return mUpdateTime; }
    public void setUpdateTime(Long updateTime) { mUpdateTime = updateTime; }
    public String getRelatedLocationName() { return mRelatedLocationName; }
    public void setRelatedLocationName(String name) { mRelatedLocationName = name; }
    public int getRelatedPriority() { return mRelatedPriority; }
    public void setRelatedPriority(int priority) { mRelatedPriority = priority; }
    /**
     * Gives 0 when unknown, which cannot be told from a real 0°C; getTempCValue returns the null.
     */
    public float getTempC() { return mTempC == null ? 0 : mTempC; }
    public Float getTempCValue() { return mTempC; }
    public void setTempC(float tempC) { mTempC = tempC; }
    public Float getTrendTempC() { return mTrendTempC; }
    public void setTrendTempC(float v) { mTrendTempC = v; }
    public Float getDpC() { return mDpC; }
    public void setDpC(float v) { mDpC = v; }
    public Float getTrendDpC() { return mTrendDpC; }
    public void setTrendDpC(float v) { mTrendDpC = v; }
    public Float getFeelsLikeC() { return mFeelsLikeC; }
    public void setFeelsLikeC(float v) { mFeelsLikeC = v; }
    public Float getPressureQnhHpa() { return mPressureQnhHpa; }
    public void setPressureQnhHpa(float v) { mPressureQnhHpa = v; }
    public Float getTrendPressureQnhHpa() { return mTrendPressureQnhHpa; }
    public void setTrendPressureQnhHpa(float v) { mTrendPressureQnhHpa = v; }
    public Float getRainfallSince9am() { return mRainfallSince9am; }
    public void setRainfallSince9am(float v) { mRainfallSince9am = v; }
    public Float getRainfallLastHour() { return mRainfallLastHour; }
    public void setRainfallLastHour(float v) { mRainfallLastHour = v; }
    public Integer getRh() { return mRh; }
    public void setRh(int rh) { mRh = rh; }
    public String getWindDirCompass() { return mWindDirCompass; }
    public void setWindDirCompass(String v) { mWindDirCompass = v; }
    public Integer getWindSpeedKph() { return mWindSpeedKph; }
    public void setWindSpeedKph(int v) { mWindSpeedKph = v; }

    /** The temperature rounded to whole degrees, with a degree sign if asked; "--" when unknown. */
    public String getTempCDisplay(boolean withDegreeSign) {
        if (mTempC == null) {
            return "--";
        }
        // Math.round rounds halves up: 21.5 gives 22 and -2.5 gives -2.
        return Math.round(mTempC) + (withDegreeSign ? "\u00B0" : "");
    }

    /** Orders observations by their UTC observation time, oldest first. */
    public static class OrderByObsTimeUtc implements Comparator<Conditions> {
        public int compare(Conditions a, Conditions b) {
            // A missing time sorts before any set time; two missing times compare equal.
            if (a.mObsTimeUtc == null || b.mObsTimeUtc == null) {
                return a.mObsTimeUtc == null ? (b.mObsTimeUtc == null ? 0 : -1) : 1;
            }
            // Calendar.compareTo compares instants in milliseconds, so the zone of each Calendar
            // does not matter.
            return a.mObsTimeUtc.compareTo(b.mObsTimeUtc);
        }
    }
}
