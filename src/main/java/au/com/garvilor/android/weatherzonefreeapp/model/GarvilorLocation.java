package au.com.garvilor.android.weatherzonefreeapp.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

/** A location picked by the user (from the locations database), with its time zone. */
public class GarvilorLocation implements Parcelable {
    private String code;
    private String type;
    private String name;
    private String postcode;
    private String state;
    private String district;
    private String countryCode;
    private String countryName;
    private int elevation;
    private float latitude;
    private float longitude;
    private Calendar lastUpdated;

    public GarvilorLocation() {
    }

    protected GarvilorLocation(Parcel in) {
        code = in.readString();
        type = in.readString();
        name = in.readString();
        postcode = in.readString();
        state = in.readString();
        district = in.readString();
        countryCode = in.readString();
        countryName = in.readString();
        elevation = in.readInt();
        latitude = in.readFloat();
        longitude = in.readFloat();
        long updated = in.readLong();
        if (updated > 0) {
            lastUpdated = Calendar.getInstance();
            lastUpdated.setTimeInMillis(updated);
        }
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(code);
        dest.writeString(type);
        dest.writeString(name);
        dest.writeString(postcode);
        dest.writeString(state);
        dest.writeString(district);
        dest.writeString(countryCode);
        dest.writeString(countryName);
        dest.writeInt(elevation);
        dest.writeFloat(latitude);
        dest.writeFloat(longitude);
        dest.writeLong(lastUpdated == null ? 0 : lastUpdated.getTimeInMillis());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<GarvilorLocation> CREATOR = new Creator<GarvilorLocation>() {
        @Override
        public GarvilorLocation createFromParcel(Parcel in) {
            return new GarvilorLocation(in);
        }

        @Override
        public GarvilorLocation[] newArray(int size) {
            return new GarvilorLocation[size];
        }
    };

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getLocationCode() {
        return code;
    }

    public String getLocationType() {
        return type;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /** The town or suburb name. */
    public String getSuburb() {
        return name;
    }

    public String getPostcode() {
        return postcode;
    }

    public void setPostcode(String postcode) {
        this.postcode = postcode;
    }

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }

    public String getDistrict() {
        return district;
    }

    public void setDistrict(String district) {
        this.district = district;
    }

    public void setCountryCode(String countryCode) {
        this.countryCode = countryCode;
    }

    public void setCountryName(String countryName) {
        this.countryName = countryName;
    }

    public void setElevation(int elevation) {
        this.elevation = elevation;
    }

    public void setLatitude(float latitude) {
        this.latitude = latitude;
    }

    public void setLongitude(float longitude) {
        this.longitude = longitude;
    }

    public Calendar getLastUpdated() {
        return lastUpdated;
    }

    public void setLastUpdated(Calendar lastUpdated) {
        this.lastUpdated = lastUpdated;
    }

    /** The time zone of the location's state (the device's zone outside Australia). */
    public TimeZone getTimeZone() {
        String zone = null;
        if (state != null) {
            switch (state.toUpperCase()) {
                case "NSW": case "ACT": zone = "Australia/Sydney"; break;
                case "VIC": zone = "Australia/Melbourne"; break;
                case "QLD": zone = "Australia/Brisbane"; break;
                case "SA": zone = "Australia/Adelaide"; break;
                case "WA": zone = "Australia/Perth"; break;
                case "TAS": zone = "Australia/Hobart"; break;
                case "NT": zone = "Australia/Darwin"; break;
                default: break;
            }
        }
        return zone == null ? TimeZone.getDefault() : TimeZone.getTimeZone(zone);
    }

    /** Whether the local time of day now lies between the times of day of the two dates. */
    public boolean isNowBetween(Date from, Date to) {
        if (from == null || to == null) return false;
        Calendar now = Calendar.getInstance(getTimeZone());
        int minute = minuteOfDay(now);
        Calendar c = Calendar.getInstance(getTimeZone());
        c.setTime(from);
        int start = minuteOfDay(c);
        c.setTime(to);
        int end = minuteOfDay(c);
        return minute >= start && minute < end;
    }

    public boolean isDaytime(Date sunrise, Date sunset) {
        return isNowBetween(sunrise, sunset);
    }

    private static int minuteOfDay(Calendar c) {
        return c.get(Calendar.HOUR_OF_DAY) * 60 + c.get(Calendar.MINUTE);
    }
}
