/*
 * Describes a location of the older screens, with its place fields, coordinates and a lastUpdated
 * time, and travels between components as a Parcelable. The Parcel constructor reads the fields in
 * the order writeToParcel writes them, and lastUpdated crosses as epoch milliseconds into the
 * Calendar this object owns. getTimeZone maps the state code to an Australian zone, and isDaytime
 * checks the current time against a sunrise and sunset.
 */
package au.com.garvilor.android.weatherzonefreeapp.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

/**
 * A location of the older screens, as the locations database describes it.
 */
public class GarvilorLocation implements Parcelable {
    /**
     * Android calls this to rebuild a location from a Parcel through the protected constructor.
     */
    public static final Parcelable.Creator<GarvilorLocation> CREATOR = new Parcelable.Creator<GarvilorLocation>() {
        public GarvilorLocation createFromParcel(Parcel in) {
            return new GarvilorLocation(in);
        }

        public GarvilorLocation[] newArray(int size) {
            return new GarvilorLocation[size];
        }
    };

    private String type;
    private String code;
    private String name;
    private String state;
    private String postcode;
    private String district;
    private String countryCode;
    private String countryName;
    private int elevation;
    private float latitude;
    private float longitude;
    /**
     * Set to the current time on construction and overwritten by the Parcel constructor;
     * getLastUpdated returns this same instance, so a caller that changes it changes the location.
     */
    private final Calendar lastUpdated = Calendar.getInstance();

    public GarvilorLocation() {
    }

    /**
     * The reads must follow writeToParcel's order exactly; a field added on one side only shifts
     * every later read.
     */
    protected GarvilorLocation(Parcel in) {
        type = in.readString();
        code = in.readString();
        name = in.readString();
        state = in.readString();
        postcode = in.readString();
        district = in.readString();
        countryCode = in.readString();
        countryName = in.readString();
        // Elevation and coordinates are primitives, so values never set travel as 0.
        elevation = in.readInt();
        latitude = in.readFloat();
        longitude = in.readFloat();
        lastUpdated.setTimeInMillis(in.readLong());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(type);
        dest.writeString(code);
        dest.writeString(name);
        dest.writeString(state);
        dest.writeString(postcode);
        dest.writeString(district);
        dest.writeString(countryCode);
        dest.writeString(countryName);
        dest.writeInt(elevation);
        dest.writeFloat(latitude);
        dest.writeFloat(longitude);
        dest.writeLong(lastUpdated.getTimeInMillis());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public String getType() { return type; }
    public void setType(String type) { this.type = type; }
    public String getCode() { return code; }
    public void setCode(String code) { this.code = code; }
    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
    public String getState() { return state; }
    public void setState(String state) { this.state = state; }
    public String getPostcode() { return postcode; }
    public void setPostcode(String postcode) { this.postcode = postcode; }
    public String getDistrict() { return district; }
    public void setDistrict(String district) { this.district = district; }
    public String getCountryCode() { return countryCode; }
    public void setCountryCode(String countryCode) { this.countryCode = countryCode; }
    public String getCountryName() { return countryName; }
    public void setCountryName(String countryName) { this.countryName = countryName; }
    public int getElevation() { return elevation; }
    public void setElevation(int elevation) { this.elevation = elevation; }
    public float getLatitude() { return latitude; }
    public void setLatitude(float latitude) { this.latitude = latitude; }
    public float getLongitude() { return longitude; }
    public void setLongitude(float longitude) { this.longitude = longitude; }

    /** The suburb is the location's name. */
    public String getSuburb() { return name; }
    public String getLocationType() { return type; }
    public String getLocationCode() { return code; }

    /** When these details were read. */
    public Calendar getLastUpdated() { return lastUpdated; }

    /** The location's time zone, from its Australian state; the device's zone elsewhere. */
    public TimeZone getTimeZone() {
        // A null state becomes "", and upper-casing lets "qld" match "QLD".
        String s = state == null ? "" : state.toUpperCase();
        switch (s) {
            case "QLD": return TimeZone.getTimeZone("Australia/Brisbane");
            case "SA": return TimeZone.getTimeZone("Australia/Adelaide");
            case "NT": return TimeZone.getTimeZone("Australia/Darwin");
            case "WA": return TimeZone.getTimeZone("Australia/Perth");
            case "TAS": return TimeZone.getTimeZone("Australia/Hobart");
            case "VIC": return TimeZone.getTimeZone("Australia/Melbourne");
            // NSW and ACT share the Sydney zone.
            case "NSW": case "ACT": return TimeZone.getTimeZone("Australia/Sydney");
            // Any other code, including a missing state, gives the device's default zone, which
            // may not be Australian.
            default: return TimeZone.getDefault();
        }
    }

    /**
     * Same result as isNowBetween.
     */
    public boolean isDaytime(Date sunrise, Date sunset) {
        return isNowBetween(sunrise, sunset);
    }

    /** Whether now lies between sunrise and sunset; without both it counts as day. */
    public boolean isNowBetween(Date sunrise, Date sunset) {
        // Sunrise counts as day and sunset as night: at exactly 06:00 with sunrise 06:00 it is
        // day, at exactly a 19:00 sunset it is night. With sunset before sunrise no time is day.
        Date now = new Date();
        return sunrise == null || sunset == null || (!now.before(sunrise) && now.before(sunset));
    }
}
