package au.com.garvilor.android.weatherzonelib.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import au.com.garvilor.android.weatherzonelib.util.Units;
import au.com.garvilor.android.weatherzonelib.util.Utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.TimeZone;

/*
 * Class: PointForecast.java
 * Package: au.com.garvilor.android.weatherzonelib.model
 * Description: Model class for the point forecast.
 *
 */

public class PointForecast implements Parcelable {
    /**
     * Implement the Parcelable interface
     */
    public static final Parcelable.Creator CREATOR = new PointForecastCreator();
    /**
     * Only mRelatedLocationName, the times and the listed fields are parcelled. Their order is
     * fixed by writeToParcel.
     */
    private static final String TAG = "GarvilorPointForecast";
    private Calendar mTime;
    private Calendar mUpdateTime;
    private int mTempC;
    private int mDpC;
    private int mRh;
    private int mWindDirDegrees;
    private String mWindDirCompass;
    private int mWindSpeed;
    private String mPrecis;
    private String mIcon;

    private int mProbPrecip;
    private float mRainRateMm;
    private int mUvIndex;
    private String mRelatedLocationName;

    /**
     * Gets the value of mRelatedLocationName
     *
     * @return the Location Name
     */
    public String getRelatedLocationName() {
        return mRelatedLocationName;
    }

    /**
     * Set mRelatedLocationName
     *
     * @param mRelatedLocationName string value of location name
     */
    public void setRelatedLocationName(String mRelatedLocationName) {
        this.mRelatedLocationName = mRelatedLocationName;
    }

    /**
     * Get Calendar mTime
     *
     * @return Calendar modified time
     */
    public Calendar getTime() {
        return mTime;
    }

    /**
     * Get calendar updateTime
     *
     * @return forecast update time
     */
    public Calendar getUpdateTime() {
        return mUpdateTime;
    }

    /**
     * Get icon Name
     *
     * @return icon name
     */
    public String getIcon() {
        return mIcon;
    }

    /**
     * Get icon formatted
     *
     * @return icon name in proper format
     */
    public String getIconFormatted() {
        String formattedIcon = "";

        // Null or empty icons give "". Otherwise underscores become spaces and the extensions are
        // removed before capitalising.
        if (!TextUtils.isEmpty(mIcon)) {
            formattedIcon = Utils.initCap(mIcon.replaceAll("_", " ").replaceAll(".png", "").replaceAll(".gif", ""));
        }
        return formattedIcon;
    }

    /**
     * Get forecast
     *
     * @return forecast description
     */
    public String getPrecis() {
        return mPrecis;
    }

    /**
     * Get Probability of Precipitation
     *
     * @return probability  of precipitation
     */
    public int getProbPrecip() {
        return mProbPrecip;
    }

    /**
     * get Rain rate
     *
     * @return rain rate
     */
    public float getRainRateMm() {
        return mRainRateMm;
    }

    /**
     * Get temp C
     *
     * @return temp C in integer
     */
    public int getTempC() {
        return mTempC;
    }

    /**
     * Get temp in given Unit
     *
     * @param unitToConvert desired unit
     * @return converted temp
     */
    public int getTemp(int unitToConvert) {
        // The stored value is Celsius. Conversion goes through Units with the source unit passed
        // as 1.
        return Units.convertTempInt(mTempC, 1, unitToConvert);
    }

    /**
     * Get UV index
     *
     * @return UV index
     */
    public int getUvIndex() {
        return mUvIndex;
    }

    /**
     * Set forecast time
     *
     * @param time the modified time of the Calendar object
     */
    public void setTime(Calendar time) {
        this.mTime = time;
    }

    /**
     * Set forecast time
     *
     * @param time the time (Long) in milliseconds
     */
    public void setTime(Long time) {
        if (mTime == null) mTime = Calendar.getInstance();
        // Pins the Calendar to UTC so the UTC label formatters read the same fields.
        mTime.setTimeZone(TimeZone.getTimeZone("UTC"));
        if (time != null) mTime.setTimeInMillis((long) time);
        else mTime = null;
    }


    /**
     * set Forecast time
     *
     * @param time Date string (format "yyyy-MM-dd'T'HH:mm:ss" is expected)
     * @throws ParseException string could not be parsed
     */
    public void setTime(String time) throws ParseException {

        // A null string leaves mTime unchanged.
        if (time != null) {

            if (mTime == null) mTime = Calendar.getInstance();
            final String DATE_FORMAT = "yyyy-MM-dd'T'HH:mm:ss";

            // The string is read as UTC, so "2015-01-02T03:00:00" is 03:00 UTC whatever the device
            // zone.
            SimpleDateFormat garvilorDateFormat = new SimpleDateFormat(DATE_FORMAT);
            garvilorDateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
            try {
                mTime.setTime(garvilorDateFormat.parse(time));
            } catch (ParseException e) {
                // On a parse failure mTime is cleared, not left stale, before the exception is
                // rethrown.
                mTime = null;
                throw e;
            }
        }
    }

    /**
     * Sets forecast update time with given time
     *
     * @param time update time
     */
    public void setUpdateTime(Long time) {
        // Reuses the existing Calendar when there is one. A null argument clears the field.
        if (mUpdateTime == null) mUpdateTime = Calendar.getInstance();
        if (time != null) mUpdateTime.setTimeInMillis((long) time);
        else mUpdateTime = null;
    }

    /**
     * Sets forecast update time
     *
     * @param time update time
     */
    public void setUpdateTime(Calendar time) {
        this.mUpdateTime = time;
    }

    /**
     * Sets forecast icon
     *
     * @param icon String icon name
     */
    public void setIcon(String icon) {
        this.mIcon = icon;
    }

    /**
     * Sets forecast description
     *
     * @param precis forecast description
     */
    public void setPrecis(String precis) {
        this.mPrecis = precis;
    }

    /**
     * Sets probability of precipitation
     *
     * @param probPrecip probability of precipitation integer value
     */
    public void setProbPrecip(int probPrecip) {
        this.mProbPrecip = probPrecip;
    }

    public void setRainRateMm(float rainRateMm) {
        this.mRainRateMm = rainRateMm;
    }

    /**
     * Sets forecast temp C
     *
     * @param tempC temp in C
     */
    public void setTempC(int tempC) {
        this.mTempC = tempC;
    }

    /**
     * Sets forecast UV Index
     *
     * @param uvIndex uv index
     */
    public void setUvIndex(int uvIndex) {
        this.mUvIndex = uvIndex;
    }

    /**
     * get dpC
     *
     * @return dpC value
     */
    public int getDpC() {
        return mDpC;
    }

    /**
     * Sets forecast dpC
     *
     * @param dpC dpC in C
     */
    public void setDpC(int dpC) {
        this.mDpC = dpC;
    }

    /**
     * get Rh
     *
     * @return Rh value
     */
    public int getRh() {
        return mRh;
    }

    /**
     * set Rh
     *
     * @param Rh Rh value
     */
    public void setRh(int Rh) {
        this.mRh = Rh;
    }

    /**
     * Get wind direction angle
     *
     * @return wind angle
     */
    public int getWindDirDegrees() {
        return mWindDirDegrees;
    }

    /**
     * Set wind direction angle
     *
     * @param windDirDegree angle
     */
    public void setWindDirDegrees(int windDirDegree) {
        this.mWindDirDegrees = windDirDegree;
    }

    /**
     * Get wind direction in compass
     *
     * @return wind compass
     */
    public String getWindDirCompass() {
        return mWindDirCompass;
    }

    /**
     * Set wind direction compass
     *
     * @param windDirCompass compass
     */
    public void setWindDirCompass(String windDirCompass) {
        this.mWindDirCompass = windDirCompass;
    }

    /**
     * Get wind Speed in int
     *
     * @return wind speed
     */
    public int getWindSpeed() {
        return mWindSpeed;
    }

    /**
     * Get wind speed in given units
     *
     * @param units wind speed unit
     * @return wind speed
     */
    public String getWindSpeed(String units) {

        // A speed at or below -999 counts as unset. For example, 15 with " km/h" gives "15 km/h".
        return (mWindSpeed > -999) ? mWindSpeed + units : "";
    }

    /**
     * Set wind speed
     *
     * @param windSpeed wind speed
     */
    public void setWindSpeed(int windSpeed) {
        this.mWindSpeed = windSpeed;
    }

    /**
     * Checks whether the data needs to be updated
     *
     * @return true if updateTime is unset or was more than 180 seconds ago.
     */
    public boolean needToUpdate() {

        // Stale when the update time is unset, or not strictly after now minus 180 s. An update
        // 180 s or more ago is stale, and one made 179 s ago is fresh.
        boolean isOutOfDate = true;
        if (mUpdateTime != null) {
            Calendar currentTime = Calendar.getInstance();
            currentTime.setTimeInMillis(System.currentTimeMillis());
            currentTime.add(Calendar.SECOND, -180);
            isOutOfDate = !mUpdateTime.after(currentTime);
        }
        return isOutOfDate;
    }

    /**
     * Constructor to get parcel info
     *
     * @param in Parcelable object
     */
    public PointForecast(Parcel in) {
        // The read order must mirror writeToParcel exactly. ProbPrecip, rain rate and UV come
        // last.
        mTempC = in.readInt();
        mDpC = in.readInt();
        mRh = in.readInt();
        mWindDirDegrees = in.readInt();
        mWindDirCompass = in.readString();
        mWindSpeed = in.readInt();
        mPrecis = in.readString();
        mIcon = in.readString();
        setTime((Long) in.readValue(getClass().getClassLoader()));
        setUpdateTime((Long) in.readValue(getClass().getClassLoader()));
        mRelatedLocationName = in.readString();

        mProbPrecip = in.readInt();
        mRainRateMm = in.readFloat();
        mUvIndex = in.readInt();

    }

    public PointForecast() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order must mirror the Parcel constructor exactly.
        dest.writeInt(this.mTempC);
        dest.writeInt(this.mDpC);
        dest.writeInt(this.mRh);
        dest.writeInt(this.mWindDirDegrees);
        dest.writeString(this.mWindDirCompass);
        dest.writeInt(this.mWindSpeed);
        dest.writeString(this.mPrecis);
        dest.writeString(this.mIcon);
        dest.writeValue( (mTime != null ? Long.valueOf(mTime.getTimeInMillis()) : null) );
        dest.writeValue( (mUpdateTime != null ? Long.valueOf(mUpdateTime.getTimeInMillis()) : null) );
        dest.writeString(this.mRelatedLocationName);

        dest.writeInt(this.mProbPrecip);
        dest.writeFloat(this.mRainRateMm);
        dest.writeInt(this.mUvIndex);

    }

    /**
     * Get forecast Time label
     *
     * @return hour label
     */
    public String getTimeLabel() {

        // "ha" gives an hour and AM/PM, such as "3PM", which is lowercased to "3pm". Returns null
        // when mTime is unset.
        final String DATE_FORMAT = "ha";
        SimpleDateFormat garvilorTimeFormat = new SimpleDateFormat(DATE_FORMAT);
        garvilorTimeFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
        return (mTime != null) ? garvilorTimeFormat.format(mTime.getTime()).toLowerCase() : null;
    }

    /**
     * Get forecast date label
     *
     * @return forecast Date label
     */
    public String getDateLabel() {
        // "EE" gives a short weekday such as "Mon", in UTC. Returns null when mTime is unset.
        final String DATE_FORMAT = "EE";
        SimpleDateFormat garvilorDateFormat = new SimpleDateFormat(DATE_FORMAT);
        garvilorDateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));

        return (mTime != null) ? garvilorDateFormat.format(mTime.getTime()) : null;
    }
}
