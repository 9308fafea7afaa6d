/*
 * Holds the forecast for one period, as used for the day and night parts of a Forecast:
 * temperatures, humidity, wind, UV, icon, text, precipitation, cloud cover, and start and end
 * times. Times come either from epoch milliseconds through setStartTime and setEndTime, or from a
 * UTC text timestamp through parseStartTime. Each of these creates its Calendar on first use and
 * reuses it after. Both parcel methods share a fixed field order, writing the two times as longs
 * with Long.MIN_VALUE for none.
 */
package au.com.garvilor.android.weatherzonefreeapp.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.TimeZone;

public class PointForecast implements Parcelable {

    private int minTemperature;
    private int maxTemperature;
    private int humidity;
    private int windSpeed;
    private String windDirection;
    private int uvIndex;
    private String iconCode;
    private String summary;
    private String description;
    private Calendar startTime;
    private Calendar endTime;
    private int precipitationChance;
    private float rainfall;
    private int cloudCover;

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) { this.description = description; }

    public Calendar getStartTime() {
        return startTime;
    }

    public Calendar getEndTime() {
        return endTime;
    }

    public String getSummary() {
        return summary;
    }

    public String getIconCode() {
        return iconCode;
    }

    public int getPrecipitationChance() {
        return precipitationChance;
    }

    public float getRainfall() {
        return rainfall;
    }

    public int getMinTemperature() {
        return minTemperature;
    }

    public int getCloudCover() {
        return cloudCover;
    }

    public int getMaxTemperature() {
        return maxTemperature;
    }

    public int getHumidity() {
        return humidity;
    }

    public int getWindSpeed() {
        return windSpeed;
    }

    public String getWindDirection() {
        return windDirection;
    }

    public int getUvIndex() {
        return uvIndex;
    }

    /**
     * Forces the Calendar to UTC on every call, including one that already exists, so its field
     * values read in UTC even if parseStartTime created it in the default zone. The UTC switch
     * happens before the null check, and a null argument then drops the Calendar anyway.
     */
    public void setStartTime(Long startTime) {
        if (this.startTime == null) {
            this.startTime = Calendar.getInstance();
        }
        this.startTime.setTimeZone(TimeZone.getTimeZone("UTC"));
        if (startTime != null) {
            this.startTime.setTimeInMillis(startTime);
        } else {
            this.startTime = null;
        }
    }

    /**
     * Parses a UTC timestamp of the form date, 'T', hour:minute:second. A fresh Calendar made here
     * uses the default zone, so its instant is right but its field reads are local until
     * setStartTime switches it to UTC. Null text keeps startTime; a parse failure clears it and
     * rethrows.
     */
    public void parseStartTime(String startTimeString) throws ParseException {
        if (startTimeString != null) {
            if (startTime == null) {
                startTime = Calendar.getInstance();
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
     * Unlike setStartTime, this Calendar keeps the default zone. Null drops it, so getEndTime
     * returns null.
     */
    public void setEndTime(Long endTime) {
        if (this.endTime == null) {
            this.endTime = Calendar.getInstance();
        }
        if (endTime != null) {
            this.endTime.setTimeInMillis(endTime);
        } else {
            this.endTime = null;
        }
    }

    public void setSummary(String summary) {
        this.summary = summary;
    }

    public void setIconCode(String iconCode) {
        this.iconCode = iconCode;
    }

    public void setPrecipitationChance(int precipitationChance) {
        this.precipitationChance = precipitationChance;
    }

    public void setRainfall(float rainfall) {
        this.rainfall = rainfall;
    }


    public void setMinTemperature(int minTemperature) {
        this.minTemperature = minTemperature;
    }

    public void setCloudCover(int cloudCover) {
        this.cloudCover = cloudCover;
    }

    public void setMaxTemperature(int maxTemperature) {
        this.maxTemperature = maxTemperature;
    }

    public void setHumidity(int humidity) {
        this.humidity = humidity;
    }

    public void setWindSpeed(int windSpeed) {
        this.windSpeed = windSpeed;
    }

    public void setWindDirection(String windDirection) {
        this.windDirection = windDirection;
    }

    public void setUvIndex(int uvIndex) {
        this.uvIndex = uvIndex;
    }

    public PointForecast() {
    }

    /**
     * Reads in writeToParcel order. A time written as Long.MIN_VALUE is passed to its setter as
     * null, so that Calendar stays unset.
     */
    public PointForecast(Parcel source) {
        minTemperature = source.readInt();
        maxTemperature = source.readInt();
        humidity = source.readInt();
        windSpeed = source.readInt();
        windDirection = source.readString();
        uvIndex = source.readInt();
        iconCode = source.readString();
        summary = source.readString();
        long start = source.readLong();
        setStartTime(start != Long.MIN_VALUE ? Long.valueOf(start) : null);
        long end = source.readLong();
        setEndTime(end != Long.MIN_VALUE ? Long.valueOf(end) : null);
        description = source.readString();
        precipitationChance = source.readInt();
        rainfall = source.readFloat();
        cloudCover = source.readInt();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes fields in the exact order the Parcel constructor reads them. Any change to the order
     * or set of fields must be made on both sides, or every later value is read into the wrong
     * field.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(minTemperature);
        dest.writeInt(maxTemperature);
        dest.writeInt(humidity);
        dest.writeInt(windSpeed);
        dest.writeString(windDirection);
        dest.writeInt(uvIndex);
        dest.writeString(iconCode);
        dest.writeString(summary);
        // Start and end are written as epoch milliseconds between summary and description.
        // An unset time is written as Long.MIN_VALUE.
        dest.writeLong(startTime != null ? startTime.getTimeInMillis() : Long.MIN_VALUE);
        dest.writeLong(endTime != null ? endTime.getTimeInMillis() : Long.MIN_VALUE);
        dest.writeString(description);
        dest.writeInt(precipitationChance);
        dest.writeFloat(rainfall);
        dest.writeInt(cloudCover);
    }

    /**
     * Rebuilds PointForecast objects and arrays from a Parcel; Forecast's readParcelable calls
     * reach it to restore the day and night parts.
     */
    public static final Creator CREATOR = new Creator() {
        @Override
        public Object createFromParcel(Parcel source) {
            return new PointForecast(source);
        }

        @Override
        public Object[] newArray(int size) {
            return new PointForecast[size];
        }

    };
}
