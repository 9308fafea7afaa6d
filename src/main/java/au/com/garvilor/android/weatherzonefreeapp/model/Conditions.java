/*
 * Holds one set of weather conditions as plain fields, filled through setters, through
 * parseStartTime and parseEndTime from text timestamps, or rebuilt from a Parcel. Times are kept
 * as Calendar objects that each time setter creates on first use and then reuses. A Calendar
 * returned by a getter therefore changes when its setter or parser runs again. writeToParcel and
 * the Parcel constructor walk the same fields in the same order, with the three times carried as
 * nullable Long milliseconds. StartTimeComparator orders instances by start time for sorting.
 */
package au.com.garvilor.android.weatherzonefreeapp.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Comparator;
import java.util.TimeZone;

/**
 * Current conditions for a Location
 */
public class Conditions implements Parcelable {

    /**
     * A class for comparing the start times of conditions
     */
    public static class StartTimeComparator implements Comparator {

        /**
         * Casts both arguments to Conditions, so sorting a list that holds any other type throws
         * ClassCastException.
         */
        @Override
        public int compare(Object lhs, Object rhs) {
            return compareStartTimes(((Conditions) lhs), ((Conditions) rhs));
        }

        /**
         * Returns the sign of the first start time compared with the second; for example 06:00 UTC
         * against 09:00 UTC gives a negative value. If either object or either start time is null,
         * the pair counts as equal and the result is 0.
         */
        public int compareStartTimes(Conditions conditions1, Conditions conditions2) {
            if (conditions1 != null && conditions2 != null && conditions1.getStartTime() != null && conditions2.getStartTime() != null) {
                return conditions1.getStartTime().compareTo(conditions2.getStartTime());
            } else {
                return 0;
            }
        }
    }

    /**
     * Three level values in rising order: LEVEL_NONE 0, then LEVEL_LOW 1, then LEVEL_HIGH 2.
     */
    public static int LEVEL_LOW = 1;
    public static int LEVEL_HIGH = 2;
    public static int LEVEL_NONE = 0;

    private String summary;
    private Calendar updatedTime;
    private float temperature;
    private float humidity;
    private int windDirection;
    private int weatherCode;
    private int uvIndex;
    private int cloudCover;
    private float rainfall;
    private float dewPoint;
    private float windGust;
    private float apparentTemperature;
    private float minTemperature;
    private float maxTemperature;
    private float pressure;
    private float visibility;
    private int sunshineHours;
    private Calendar startTime;
    private Calendar endTime;
    private String iconName;
    private int alertLevel;

    /**
     * Starts at 0, and only setState changes it.
     */
    private int state = 0;

    public Calendar getUpdatedTime() {
        return updatedTime;
    }

    public Calendar getStartTime() {
        return startTime;
    }

    public Calendar getEndTime() {
        return endTime;
    }

    public String getSummary() {
        return summary;
    }

    public float getTemperature() {
        return temperature;
    }

    public float getHumidity() {
        return humidity;
    }

    public int getWindDirection() {
        return windDirection;
    }

    public int getUvIndex() {
        return uvIndex;
    }

    public float getRainfall() {
        return rainfall;
    }

    public float getDewPoint() {
        return dewPoint;
    }

    public float getApparentTemperature() {
        return apparentTemperature;
    }

    public int getSunshineHours() {
        return sunshineHours;
    }

    public void setHumidity(float humidity) {
        this.humidity = humidity;
    }

    public void setRainfall(float rainfall) {
        this.rainfall = rainfall;
    }


    /**
     * Creates a UTC Calendar the first time and then overwrites its instant in place. A null
     * argument drops the Calendar entirely, so getEndTime returns null until a later non-null call
     * creates a new one.
     */
    public void setEndTime(Long endTime) {
        if (this.endTime == null) {
            this.endTime = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        }
        if (endTime != null) {
            this.endTime.setTimeInMillis(endTime);
        } else {
            this.endTime = null;
        }
    }

    /**
     * Unlike the start and end times, the Calendar made here uses the default time zone. Its field
     * values such as hour and day read in local time, while the stored instant is the same. Null
     * clears the field.
     */
    public void setUpdatedTime(Long updatedTime) {
        if (this.updatedTime == null) {
            this.updatedTime = Calendar.getInstance();
        }
        if (updatedTime != null) {
            this.updatedTime.setTimeInMillis(updatedTime);
        } else {
            this.updatedTime = null;
        }
    }

    /**
     * Follows the setEndTime pattern: one UTC Calendar is reused across calls and mutated in
     * place, or the field is set to null when given null. Because the object is reused, a Calendar
     * obtained earlier from getStartTime moves to the new time too.
     */
    public void setStartTime(Long startTime) {
        if (this.startTime == null) {
            this.startTime = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        }
        if (startTime != null) {
            this.startTime.setTimeInMillis(startTime);
        } else {
            this.startTime = null;
        }
    }

    public void setApparentTemperature(float apparentTemperature) {
        this.apparentTemperature = apparentTemperature;
    }


    public void setWindGust(float windGust) {
        this.windGust = windGust;
    }

    public void setDewPoint(float dewPoint) {
        this.dewPoint = dewPoint;
    }

    public void setSummary(String summary) {
        this.summary = summary;
    }

    public void setUvIndex(int uvIndex) {
        this.uvIndex = uvIndex;
    }

    public void setWindDirection(int windDirection) {
        this.windDirection = windDirection;
    }

    public void setTemperature(float temperature) {
        this.temperature = temperature;
    }

    public void setSunshineHours(int sunshineHours) {
        this.sunshineHours = sunshineHours;
    }

    public float getWindGust() {
        return windGust;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public float getMinTemperature() {
        return minTemperature;
    }

    public void setMinTemperature(float newValue) {
        minTemperature = newValue;
    }

    public float getMaxTemperature() {
        return maxTemperature;
    }

    public void setMaxTemperature(float maxTemperature) {
        this.maxTemperature = maxTemperature;
    }

    public float getVisibility() {
        return visibility;
    }

    public float getPressure() {
        return pressure;
    }

    public void setVisibility(float visibility) {
        this.visibility = visibility;
    }

    public String getIconName() {
        return iconName;
    }

    public void setIconName(String iconName) {
        this.iconName = iconName;
    }

    /**
     * alertLevel has no setter; it is only filled from a Parcel and otherwise stays 0.
     */
    public int getAlertLevel() { return alertLevel; }

    public Conditions() {
    }

    /**
     * Rebuilds an instance by reading fields in exactly the order writeToParcel writes them.
     * Adding or moving a field in one method without the other shifts every later value into the
     * wrong field.
     */
    public Conditions(Parcel source) {
        summary = source.readString();
        // readValue gives null for a time that was unset, and the setters then clear the field;
        // otherwise they end with a Calendar set from it.
        setUpdatedTime((Long) source.readValue(null));
        setStartTime((Long) source.readValue(null));
        setEndTime((Long) source.readValue(null));
        temperature = source.readFloat();
        humidity = source.readFloat();
        windDirection = source.readInt();
        weatherCode = source.readInt();
        iconName = source.readString();
        uvIndex = source.readInt();
        cloudCover = source.readInt();
        rainfall = source.readFloat();
        dewPoint = source.readFloat();
        windGust = source.readFloat();
        apparentTemperature = source.readFloat();
        minTemperature = source.readFloat();
        maxTemperature = source.readFloat();
        pressure = source.readFloat();
        visibility = source.readFloat();
        sunshineHours = source.readInt();
        alertLevel = source.readInt();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(summary);
        // Each time is boxed as a Long or written as null through writeValue, so the reader can
        // tell an unset time apart from any real millisecond value.
        dest.writeValue(updatedTime != null ? Long.valueOf(updatedTime.getTimeInMillis()) : null);
        dest.writeValue(startTime != null ? Long.valueOf(startTime.getTimeInMillis()) : null);
        dest.writeValue(endTime != null ? Long.valueOf(endTime.getTimeInMillis()) : null);
        dest.writeFloat(temperature);
        dest.writeFloat(humidity);
        dest.writeInt(windDirection);
        dest.writeInt(weatherCode);
        dest.writeString(iconName);
        dest.writeInt(uvIndex);
        dest.writeInt(cloudCover);
        dest.writeFloat(rainfall);
        dest.writeFloat(dewPoint);
        dest.writeFloat(windGust);
        dest.writeFloat(apparentTemperature);
        dest.writeFloat(minTemperature);
        dest.writeFloat(maxTemperature);
        dest.writeFloat(pressure);
        dest.writeFloat(visibility);
        dest.writeInt(sunshineHours);
        dest.writeInt(alertLevel);
    }

    /**
     * Android uses this to rebuild Conditions objects and arrays from a Parcel; it delegates to
     * the Parcel constructor or allocates the array.
     */
    public static final Creator CREATOR = new Creator() {
        @Override
        public Object createFromParcel(Parcel source) {
            return new Conditions(source);
        }

        @Override
        public Object[] newArray(int size) {
            return new Conditions[size];
        }

    };

    public int getWeatherCode() {
        return weatherCode;
    }

    public int getCloudCover() {
        return cloudCover;
    }

    /**
     * Parses text of the form date, 'T', hour:minute:second as UTC into endTime, reusing or
     * creating a UTC Calendar. A null string leaves endTime unchanged. Text that does not parse
     * sets endTime to null before the ParseException is rethrown, so a failed parse never leaves
     * the old value behind.
     */
    public void parseEndTime(String endTimeString) throws ParseException {
        if (endTimeString != null) {
            if (endTime == null) {
                endTime = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
            }
            // A new SimpleDateFormat is made on each call, because that class is not thread-safe
            // and no instance is shared between calls.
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

    /**
     * Works like parseEndTime, for startTime, with the same null and failure handling.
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
}
