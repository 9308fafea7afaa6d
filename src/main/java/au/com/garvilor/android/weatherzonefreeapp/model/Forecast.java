/*
 * Holds a day's forecast for one location: text, temperatures, precipitation, wind, sun times, and
 * two PointForecast parts for day and night. Time fields are filled either from epoch milliseconds
 * through the Long setters or from text through the parse methods. Each of these creates a
 * Calendar on first use and reuses it afterwards. The parse methods leave a field alone on null
 * text, and clear it to null on a ParseException before rethrowing. writeToParcel and the Parcel
 * constructor must keep the same order, and the nested PointForecast objects go through that
 * class's own CREATOR.
 */
package au.com.garvilor.android.weatherzonefreeapp.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.TimeZone;

/**
 * Forecast data for a location
 */
public class Forecast implements Parcelable {
    private int dayNumber;
    private int weekday;
    private String locationName;
    private String locationId;
    private Calendar date;
    private Calendar createdTime;
    private String headline;
    private int minTemperature;
    private String overview;
    private int precipitationChance;
    private String precipitationText;
    private String windDirection;
    private String iconCode;
    private int maxTemperature;
    private int forecastIndex;
    private Calendar sunrise;
    private Calendar sunset;
    /**
     * Holds the day and night parts. Either may be null, and writeParcelable and readParcelable
     * carry a null through the parcel.
     */
    private PointForecast dayPoint;
    private PointForecast nightPoint;

    private String summary;
    private Calendar startTime;
    private Calendar endTime;

    private Calendar validFrom;
    private Calendar validTo;


    public int getForecastIndex() {
        return forecastIndex;
    }

    public void setForecastIndex(int forecastIndex)
    {
        this.forecastIndex = forecastIndex;
    }

    /**
     * Parses text of the form date, 'T', hour:minute:second as UTC into a UTC startTime Calendar.
     * Null text keeps the old value. Unparsable text sets startTime to null and rethrows, so a
     * caller that catches the exception sees no stale start time.
     */
    public void parseStartTime(String startTimeString) throws ParseException {
        if (startTimeString != null) {
            if (startTime == null) {
                startTime = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
            }
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
            format.setTimeZone(TimeZone.getTimeZone("UTC"));
            try {
                startTime.setTime(format.parse(startTimeString));
            } catch (ParseException e) {
                startTime = null;
                throw e;
            }
        }
    }

    /**
     * Works like parseStartTime, for endTime.
     */
    public void parseEndTime(String endTimeString) throws ParseException {
        if (endTimeString != null) {
            if (endTime == null) {
                endTime = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
            }
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
            format.setTimeZone(TimeZone.getTimeZone("UTC"));
            try {
                endTime.setTime(format.parse(endTimeString));
            } catch (ParseException e) {
                endTime = null;
                throw e;
            }
        }
    }

    public Calendar getStartTime() {
        return startTime;
    }

    public Calendar getEndTime() {
        return endTime;
    }


    public Calendar getDate() {
        return date;
    }

    public String getSummary() {
        return summary;
    }

    public void setSummary(String summary) {
        this.summary = summary;
    }

    public Forecast() {
    }

    public Calendar getCreatedTime() {
        return createdTime;
    }

    public Calendar getValidFrom() {
        return validFrom;
    }

    public Calendar getValidTo() {
        return validTo;
    }

    /**
     * The getter returns the stored PointForecast itself, so changes a caller makes to it show up
     * in this Forecast.
     */
    public PointForecast getDayPoint() { return dayPoint; }
    public void setDayPoint(PointForecast point) { dayPoint = point;}

    public PointForecast getNightPoint() { return nightPoint; }
    public void setNightPoint(PointForecast point) { nightPoint = point;}
    public int getPrecipitationChance() {
        return precipitationChance;
    }

    public String getWindDirection() {
        return windDirection;
    }

    public String getPrecipitationText() {
        return precipitationText;
    }

    public String getLocationId() {
        return locationId;
    }

    public String getLocationName() {
        return locationName;
    }

    public int getMinTemperature() {
        return minTemperature;
    }

    public String getOverview() {
        return overview;
    }

    public int getWeekday() {
        return weekday;
    }

    public int getDayNumber() {
        return dayNumber;
    }

    public String getIconCode() {
        return iconCode;
    }

    public Calendar getSunrise() {
        return sunrise;
    }

    public int getMaxTemperature() {
        return maxTemperature;
    }

    public Calendar getSunset() {
        return sunset;
    }

    public String getHeadline() {
        return headline;
    }

    /**
     * Reads a date-only string in UTC, so the instant is midnight UTC of that day. The Calendar is
     * created in the default zone, so field reads use that zone: in a zone five hours behind UTC,
     * the stored instant reads as 19:00 on the previous day.
     */
    public void parseDate(String dateString) throws ParseException {
        if (dateString != null) {
            if (date == null) {
                date = Calendar.getInstance();
            }
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
            format.setTimeZone(TimeZone.getTimeZone("UTC"));
            try {
                date.setTime(format.parse(dateString));
            } catch (ParseException e) {
                date = null;
                throw e;
            }
        }
    }

    /**
     * Parses a UTC timestamp into validFrom, with the same rules as parseStartTime: null text
     * keeps the value and a failure clears it.
     */
    public void parseValidFrom(String validFromString) throws ParseException {
        if (validFromString != null) {
            if (validFrom == null) {
                validFrom = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
            }
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
            format.setTimeZone(TimeZone.getTimeZone("UTC"));
            try {
                validFrom.setTime(format.parse(validFromString));
            } catch (ParseException e) {
                validFrom = null;
                throw e;
            }
        }
    }

    /**
     * Works like parseValidFrom, for validTo.
     */
    public void parseValidTo(String validToString) throws ParseException {
        if (validToString != null) {
            if (validTo == null) {
                validTo = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
            }
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
            format.setTimeZone(TimeZone.getTimeZone("UTC"));
            try {
                validTo.setTime(format.parse(validToString));
            } catch (ParseException e) {
                validTo = null;
                throw e;
            }
        }
    }

    /**
     * Creates a default-zone Calendar on first use and updates it in place. Null clears
     * createdTime, which is how the Parcel constructor restores an unset value.
     */
    public void setCreatedTime(Long createdTime) {
        if (this.createdTime == null) {
            this.createdTime = Calendar.getInstance();
        }
        if (createdTime != null) {
            this.createdTime.setTimeInMillis(createdTime);
        } else {
            this.createdTime = null;
        }
    }

    public void setPrecipitationChance(int precipitationChance) {
        this.precipitationChance = precipitationChance;
    }

    public void setWindDirection(String windDirection) {
        this.windDirection = windDirection;
    }

    public void setPrecipitationText(String precipitationText) {
        this.precipitationText = precipitationText;
    }

    public void setLocationId(String locationId) {
        this.locationId = locationId;
    }

    public void setLocationName(String locationName) {
        this.locationName = locationName;
    }

    public void setMinTemperature(int minTemperature) {
        this.minTemperature = minTemperature;
    }

    public void setOverview(String overview) {
        this.overview = overview;
    }

    public void setWeekday(int weekday) {
        this.weekday = weekday;
    }

    public void setDayNumber(int dayNumber) {
        this.dayNumber = dayNumber;
    }

    public void setIconCode(String iconCode) {
        this.iconCode = iconCode;
    }

    /**
     * Sets sunrise from milliseconds, reusing one default-zone Calendar, or sets the field to null
     * when given null.
     */
    public void setSunrise(Long sunrise) {
        if (this.sunrise == null) {
            this.sunrise = Calendar.getInstance();
        }
        if (sunrise != null) {
            this.sunrise.setTimeInMillis(sunrise);
        } else {
            this.sunrise = null;
        }
    }

    /**
     * Unlike the other timestamp parsers, this format has no time zone set, so the text is read as
     * local time in the default zone rather than UTC. Null text keeps sunrise; a ParseException
     * clears it and is rethrown.
     */
    public void parseSunrise(String sunriseString) throws ParseException {
        if (sunriseString != null) {
            if (sunrise == null) {
                sunrise = Calendar.getInstance();
            }
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
            try {
                sunrise.setTime(format.parse(sunriseString));
            } catch (ParseException e) {
                sunrise = null;
                throw e;
            }
        }
    }

    public void setMaxTemperature(int maxTemperature) {
        this.maxTemperature = maxTemperature;
    }

    public void setSunset(Long sunset) {
        if (this.sunset == null) {
            this.sunset = Calendar.getInstance();
        }
        if (sunset != null) {
            this.sunset.setTimeInMillis(sunset);
        } else {
            this.sunset = null;
        }
    }

    /**
     * Works like parseSunrise, for sunset, with the same default-zone reading and the same null
     * and failure handling.
     */
    public void parseSunset(String sunsetString) throws ParseException {
        if (sunsetString != null) {
            if (sunset == null) {
                sunset = Calendar.getInstance();
            }
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
            try {
                sunset.setTime(format.parse(sunsetString));
            } catch (ParseException e) {
                sunset = null;
                throw e;
            }
        }
    }

    public void setHeadline(String headline) {
        this.headline = headline;
    }

    /**
     * Reads fields in the order writeToParcel writes them. Sunrise and sunset go through their
     * setters, so a stored null leaves them null. nightPoint is read before dayPoint to match the
     * write order.
     */
    public Forecast(Parcel source) {
        dayNumber = source.readInt();
        weekday = source.readInt();
        locationName = source.readString();
        locationId = source.readString();
        // the date is written before the created time, so it has to be read back here
        Long dateMillis = (Long) source.readValue(null);
        // date is rebuilt as a default-zone Calendar from the stored milliseconds, and stays null
        // when none were stored.
        if (dateMillis != null) {
            date = Calendar.getInstance();
            date.setTimeInMillis(dateMillis);
        }
        setCreatedTime((Long) source.readValue(null));
        headline = source.readString();
        minTemperature = source.readInt();
        overview = source.readString();
        precipitationText = source.readString();
        precipitationChance = source.readInt();
        windDirection = source.readString();
        iconCode = source.readString();
        maxTemperature = source.readInt();
        setSunrise((Long) source.readValue(null));
        setSunset((Long) source.readValue(null));
        // Passing the PointForecast class loader lets readParcelable find that class and its
        // CREATOR.
        nightPoint = source.readParcelable(PointForecast.class.getClassLoader());
        dayPoint = source.readParcelable(PointForecast.class.getClassLoader());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(dayNumber);
        dest.writeInt(weekday);
        dest.writeString(locationName);
        dest.writeString(locationId);
        // Each Calendar is written as a boxed Long or as null through writeValue. The reader
        // relies on this to restore unset times as null.
        dest.writeValue(date != null ? date.getTimeInMillis() : null);
        dest.writeValue(createdTime != null ? createdTime.getTimeInMillis() : null);
        dest.writeString(headline);
        dest.writeInt(minTemperature);
        dest.writeString(overview);
        dest.writeString(precipitationText);
        dest.writeInt(precipitationChance);
        dest.writeString(windDirection);
        dest.writeString(iconCode);
        dest.writeInt(maxTemperature);
        dest.writeValue(sunrise != null ? sunrise.getTimeInMillis() : null);
        dest.writeValue(sunset != null ? sunset.getTimeInMillis() : null);
        // Night is written before day, and the constructor reads them in that same order. Swapping
        // only one side would put each part in the other's field.
        dest.writeParcelable(nightPoint, flags);
        dest.writeParcelable(dayPoint, flags);
    }

    /**
     * Android uses this to rebuild Forecast objects and arrays; it delegates to the Parcel
     * constructor.
     */
    public static final Creator CREATOR = new Creator() {
        @Override
        public Object createFromParcel(Parcel source) {
            return new Forecast(source);
        }

        @Override
        public Object[] newArray(int size) {
            return new Forecast[size];
        }

    };
}
