/*
 * Carries one location's identity, address, position and distance data, and can be passed between
 * Android components as a Parcel. The Parcel constructor reads the fields in exactly the order
 * writeToParcel writes them, with the current-location time sent as millis and 0 meaning absent.
 * getTimeZone picks a zone from the state code, and getLocalCurrentDate uses it to find the
 * location's calendar day. NearestToCurrentLocation sorts lists by the stored distance from the
 * current fix.
 */
package au.com.garvilor.android.weatherzonelib.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Calendar;
import java.util.Comparator;
import java.util.TimeZone;

/**
 * A location of the XML web service and the locations database (type APLOC/TWCID plus code).
 */
public class GarvilorLocation implements Parcelable {
    /**
     * Parcelable requires this field; Android calls createFromParcel to rebuild an instance from
     * parcelled data and newArray to make typed arrays.
     */
    public static final Parcelable.Creator<GarvilorLocation> CREATOR = new Parcelable.Creator<GarvilorLocation>() {
        public GarvilorLocation createFromParcel(Parcel in) {
            return new GarvilorLocation(in);
        }

        public GarvilorLocation[] newArray(int size) {
            return new GarvilorLocation[size];
        }
    };

    private String mType;
    private String mCode;
    private String mName;
    private String mState;
    private String mPostcode;
    private String mCountryCode;
    private String mCountryName;
    private String mRelativePosition;
    private int mElevation;
    private float mLat;
    private float mLon;
    private float mDistance;
    private float mBearing;
    /**
     * This is the only field that NearestToCurrentLocation compares.
     */
    private float mDistanceFromCurrent;
    /**
     * Null unless the location came from a fix; writeToParcel sends null as 0.
     */
    private Calendar mCurrentLocationTime;

    /**
     * Every field stays null or 0 until a setter fills it.
     */
    public GarvilorLocation() {
    }

    /**
     * Sets only identity and address; relative position, elevation, coordinates, distances and
     * time keep their defaults.
     */
    public GarvilorLocation(String type, String code, String name, String state, String postcode,
                            String countryCode, String countryName) {
        mType = type;
        mCode = code;
        mName = name;
        mState = state;
        mPostcode = postcode;
        mCountryCode = countryCode;
        mCountryName = countryName;
    }

    /**
     * The reads must match writeToParcel field for field and in the same order. A field added to
     * one side but not the other shifts every later value.
     */
    protected GarvilorLocation(Parcel in) {
        mType = in.readString();
        mCode = in.readString();
        mName = in.readString();
        mState = in.readString();
        mPostcode = in.readString();
        mCountryCode = in.readString();
        mCountryName = in.readString();
        mRelativePosition = in.readString();
        mElevation = in.readInt();
        mLat = in.readFloat();
        mLon = in.readFloat();
        mDistance = in.readFloat();
        mBearing = in.readFloat();
        mDistanceFromCurrent = in.readFloat();
        // 0 is the marker for no time, so the field stays null; a time of exactly 0 millis
        // therefore also reads back as null.
        long time = in.readLong();
        if (time != 0) {
            setCurrentLocationTime(time);
        }
    }

    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mType);
        dest.writeString(mCode);
        dest.writeString(mName);
        dest.writeString(mState);
        dest.writeString(mPostcode);
        dest.writeString(mCountryCode);
        dest.writeString(mCountryName);
        dest.writeString(mRelativePosition);
        dest.writeInt(mElevation);
        dest.writeFloat(mLat);
        dest.writeFloat(mLon);
        dest.writeFloat(mDistance);
        dest.writeFloat(mBearing);
        dest.writeFloat(mDistanceFromCurrent);
        // A null time is written as 0, which pairs with the check in the Parcel constructor.
        dest.writeLong(mCurrentLocationTime != null ? mCurrentLocationTime.getTimeInMillis() : 0);
    }

    /**
     * 0 because no file descriptors are written into the parcel.
     */
    public int describeContents() {
        return 0;
    }

    public String getType() { return mType; }
    public void setType(String type) { mType = type; }
    public String getCode() { return mCode; }
    public void setCode(String code) { mCode = code; }
    public String getName() { return mName; }
    public void setName(String name) { mName = name; }
    public String getState() { return mState; }
    public void setState(String state) { mState = state; }
    public String getPostcode() { return mPostcode; }
    public void setPostcode(String postcode) { mPostcode = postcode; }
    public String getCountryCode() { return mCountryCode; }
    public void setCountryCode(String countryCode) { mCountryCode = countryCode; }
    public String getCountryName() { return mCountryName; }
    public void setCountryName(String countryName) { mCountryName = countryName; }
    public int getElevation() { return mElevation; }
    public void setElevation(int elevation) { mElevation = elevation; }
    public float getLat() { return mLat; }
    public void setLat(float lat) { mLat = lat; }
    public float getLon() { return mLon; }
    public void setLon(float lon) { mLon = lon; }
    public float getDistance() { return mDistance; }
    public void setDistance(float distance) { mDistance = distance; }
    public float getBearing() { return mBearing; }
    public void setBearing(float bearing) { mBearing = bearing; }
    public String getRelativePosition() { return mRelativePosition; }
    public void setRelativePosition(String relativePosition) { mRelativePosition = relativePosition; }
    public float getDistanceFromCurrent() { return mDistanceFromCurrent; }
    public void setDistanceFromCurrent(float distanceFromCurrent) { mDistanceFromCurrent = distanceFromCurrent; }

    /** Time of the fix that made this the current location (recent_locations.time), or null. */
    public Calendar getCurrentLocationTime() { return mCurrentLocationTime; }

    public void setCurrentLocationTime(long millis) {
        // Builds a new Calendar in the default zone instead of changing the existing one, so a
        // Calendar returned earlier by getCurrentLocationTime keeps its value.
        mCurrentLocationTime = Calendar.getInstance();
        mCurrentLocationTime.setTimeInMillis(millis);
    }

    /** The location's time zone, from its Australian state; the device's zone elsewhere. */
    public TimeZone getTimeZone() {
        // A null state becomes the empty string so that it reaches the default branch, and
        // toUpperCase lets lower-case codes match. Any state not listed, including a location
        // outside Australia, gets the device's zone.
        String state = mState == null ? "" : mState.toUpperCase();
        switch (state) {
            case "QLD": return TimeZone.getTimeZone("Australia/Brisbane");
            case "SA": return TimeZone.getTimeZone("Australia/Adelaide");
            case "NT": return TimeZone.getTimeZone("Australia/Darwin");
            case "WA": return TimeZone.getTimeZone("Australia/Perth");
            case "TAS": return TimeZone.getTimeZone("Australia/Hobart");
            case "VIC": return TimeZone.getTimeZone("Australia/Melbourne");
            // The two codes share Sydney's zone.
            case "NSW": case "ACT": return TimeZone.getTimeZone("Australia/Sydney");
            default: return TimeZone.getDefault();
        }
    }

    /** A fresh calendar for the location's current date at midnight, as forecast dates are; callers may change it. */
    public Calendar getLocalCurrentDate() {
        // now reads the wall clock at the location, while date is built in the device's zone.
        // Example: when Sydney shows 01:00 and a device in Perth still shows 23:00 of the previous
        // day, the result is Sydney's day at 00:00 device time.
        Calendar now = Calendar.getInstance(getTimeZone());
        Calendar date = Calendar.getInstance();
        // clear() zeroes the hour, minute, second and millis, which set(year, month, day) alone
        // would leave at the current values. The result then equals a forecast date parsed at
        // midnight.
        date.clear();
        date.set(now.get(Calendar.YEAR), now.get(Calendar.MONTH), now.get(Calendar.DAY_OF_MONTH));
        return date;
    }

    /** Orders locations by their distance from the current fix, nearest first. */
    public static class NearestToCurrentLocation implements Comparator<GarvilorLocation> {
        public int compare(GarvilorLocation a, GarvilorLocation b) {
            // Float.compare gives a total order, placing NaN after every number and -0.0 before
            // 0.0. Equal distances return 0.
            return Float.compare(a.getDistanceFromCurrent(), b.getDistanceFromCurrent());
        }
    }
}
