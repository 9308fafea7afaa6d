package au.com.garvilor.android.weatherzonelib.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.ListIterator;

/*
 * Class: DistrictForecast.java
 * Package: au.com.garvilor.android.weatherzonelib.model
 * Description: Model class for the district forecast
 *
 */

public class DistrictForecast implements Parcelable {
    /**
     * Both Parcel methods must read and write fields in the same order: name, period name, date,
     * precis, icon, update time.
     */
    public static final Parcelable.Creator CREATOR = new DistrictForecastCreator();
    public static final String TAG = "GarvilorDistrictForecast";
    private String mRelatedLocationName;
    /**
     * mPeriod is not parcelled, so it is lost across a Parcel round trip.
     */
    private String mPeriodName; // "Today", "Tonight", "Tomorrow","Saturday", etc
    private Calendar mDate;
    private int mPeriod;
    private Calendar mUpdateTime;
    private String mPrecis;
    private String mIcon;

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * get Update time in Calendar
     *
     * @return Update time
     */
    public Calendar getUpdateTime() {
        return mUpdateTime;
    }

    /**
     * Get icon name
     *
     * @return icon name
     */
    public String getIcon() {
        return mIcon;
    }

    /**
     * get Period Name in String
     *
     * @return Period Name
     */
    public String getPeriodName() {
        return mPeriodName;
    }

    /**
     * Get forecast Period
     *
     * @return Forecast period
     */
    public int getPeriod() {
        return mPeriod;
    }

    /**
     * set forecast period
     */
    public void setPeriod(int period) {
        this.mPeriod = period;
    }

    /**
     * Get forecast precis
     *
     * @return Forecast precis
     */
    public String getPrecis() {
        return mPrecis;
    }

    /**
     * The date of the district forecast
     */
    public Calendar getDate() {
        return mDate;
    }

    /**
     * Sets the update time
     *
     * @param updateTime the timestamp  of the Calendar
     */
    public void setUpdateTime(Calendar updateTime) {
        this.mUpdateTime = updateTime;
    }

    /**
     * Sets the update time
     *
     * @param updateTime the updateTime (Long) in milliseconds
     */
    public void setUpdateTime(Long updateTime) {
        // Reuses the existing Calendar when there is one. A null argument clears the field.
        if (mUpdateTime == null) mUpdateTime = Calendar.getInstance();
        if (updateTime != null) mUpdateTime.setTimeInMillis((long) updateTime);
        else mUpdateTime = null;
    }

    /**
     * Sets the icon name
     *
     * @param icon the icon (String)
     */
    public void setIcon(String icon) {
        this.mIcon = icon;
    }

    /**
     * Sets the period name
     *
     * @param periodName the periodName (String)
     */
    public void setPeriodName(String periodName) {
        this.mPeriodName = periodName;
    }

    /**
     * Sets the date
     *
     * @param date date of the calendar
     */
    public void setDate(Calendar date) {
        this.mDate = date;
    }

    /**
     * Sets the date
     *
     * @param date date (long) in milliseconds
     */
    public void setDate(Long date) {
        // Reuses the existing Calendar when there is one. A null argument clears the field.
        if (mDate == null) mDate = Calendar.getInstance();
        if (date != null) mDate.setTimeInMillis((long) date);
        else mDate = null;
    }


    /**
     * Sets the precis or forecast description
     *
     * @param precis the precis or forecast description (String)
     */
    public void setPrecis(String precis) {
        this.mPrecis = precis;

    }

    public String getRelatedLocationName() {
        return this.mRelatedLocationName;
    }

    public void setRelatedLocationName(String relatedLocationName) {
        this.mRelatedLocationName = relatedLocationName;
    }

    /**
     * Constructor
     */
    public DistrictForecast(Parcel in) {
        // The read order must mirror writeToParcel exactly.
        mRelatedLocationName = in.readString();
        mPeriodName = in.readString();
        setDate((Long) in.readValue(Long.class.getClassLoader()));
        mPrecis = in.readString();
        mIcon = in.readString();
        setUpdateTime((Long) in.readValue(Long.class.getClassLoader()));
    }


    public DistrictForecast() {
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {

        // The write order must mirror the Parcel constructor exactly.
        dest.writeString(this.mRelatedLocationName);
        dest.writeString(this.mPeriodName);
        dest.writeValue( (mDate != null ? mDate.getTimeInMillis() : null) );
        dest.writeString(this.mPrecis);
        dest.writeString(this.mIcon);
        dest.writeValue( (mUpdateTime != null ? mUpdateTime.getTimeInMillis() : null) );


    }

    /**
     * Look through an ArrayList<DistrictForecast> and find the forecast for the dateCalendar specified.
     *
     * @param theForecasts ArrayList ArrayList<DistrictForecast> of all the upcoming forecasts
     * @param dateCalendar Calendar of the expected DistrictForecast
     * @return single DistrictForecast that matches the dateCalendar, null if not found.
     */
    public static DistrictForecast findDistrictForecastForDate(ArrayList theForecasts, Calendar dateCalendar) {

        // Returns null when the list is null or holds no match. Null entries are skipped.
        DistrictForecast theMatchingDistrictForecast = null;
        if (theForecasts != null) {

            ListIterator theForecastList = theForecasts.listIterator();

            while (theForecastList.hasNext()) {

                DistrictForecast theForecast = (DistrictForecast) theForecastList.next();
                if (theForecast != null) {
                    // Calendar.compareTo compares instants, so the match must be to the
                    // millisecond. The loop does not stop, so with duplicates the last match wins.
                    if (theForecast.getDate().compareTo(dateCalendar) == 0) {
                        theMatchingDistrictForecast = theForecast;
                    }
                }

            }
        }

        return theMatchingDistrictForecast;

    }

}
