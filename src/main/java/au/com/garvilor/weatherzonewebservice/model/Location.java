/*
 * Identifies a place three ways, and hasTypeAndCode, hasLatLon and hasStateAndName tell callers
 * which of them a given instance can be looked up by. It parcels its fields one by one in a fixed
 * order that the Parcel constructor reads back, and clone gives a field-by-field copy. Coordinates
 * are boxed so that absence stays distinct from 0.
 */
package au.com.garvilor.weatherzonewebservice.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

/**
 * A place the web service knows, by type and code (e.g. APLOC/9770), by latitude/longitude or by
 * state and name. Gson model; travels in intents as a Parcelable.
 */
public class Location implements Parcelable, Cloneable {
    private String type;
    private String code;
    private String name;
    private String state;
    private String postcode;
    private String district;
    private String countryCode;
    private String countryName;
    private String countryRegion;
    private String timeZone;
    private Double latitude;
    private Double longitude;
    private String weatherDataType;
    private boolean followMe;

    public Location() {
    }

    public Location(String type, String code) {
        this.type = type;
        this.code = code;
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them; adding, removing or reordering
     * a field on one side without the other shifts every later value.
     */
    protected Location(Parcel in) {
        type = in.readString();
        code = in.readString();
        name = in.readString();
        state = in.readString();
        postcode = in.readString();
        district = in.readString();
        countryCode = in.readString();
        countryName = in.readString();
        countryRegion = in.readString();
        timeZone = in.readString();
        // readValue matches writeValue and restores a null coordinate as null, which readDouble
        // could not.
        latitude = (Double) in.readValue(Double.class.getClassLoader());
        longitude = (Double) in.readValue(Double.class.getClassLoader());
        weatherDataType = in.readString();
        followMe = in.readByte() != 0;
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
        dest.writeString(countryRegion);
        dest.writeString(timeZone);
        dest.writeValue(latitude);
        dest.writeValue(longitude);
        dest.writeString(weatherDataType);
        dest.writeByte((byte) (followMe ? 1 : 0));
    }

    @Override
    public int describeContents() {
        // 0: the parcel holds no file descriptors.
        return 0;
    }

    public static final Creator<Location> CREATOR = new Creator<Location>() {
        @Override
        public Location createFromParcel(Parcel in) {
            // Always builds a plain Location; LocalWeather writes JSON instead and has its own
            // CREATOR, so the reader must use the CREATOR of the class that wrote the parcel.
            return new Location(in);
        }

        @Override
        public Location[] newArray(int size) {
            return new Location[size];
        }
    };

    @Override
    public Object clone() throws CloneNotSupportedException {
        // Object.clone copies every field as it is; here they are strings, boxed numbers and a
        // boolean, so the copy shares nothing mutable, while a LocalWeather clone shares its
        // weather lists with the original.
        return super.clone();
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }

    public String getPostcode() {
        return postcode;
    }

    public String getDistrict() {
        return district;
    }

    public String getCountryCode() {
        return countryCode;
    }

    public String getCountryName() {
        return countryName;
    }

    /**
     * Returns the region string typed as Comparable.
     */
    public Comparable getCountryRegion() {
        return countryRegion;
    }

    public String getTimeZone() {
        return timeZone;
    }

    public double getLatitude() {
        // A missing latitude reads as 0, so check hasLatLon to tell it from a real 0.
        return latitude == null ? 0 : latitude;
    }

    public double getLongitude() {
        return longitude == null ? 0 : longitude;
    }

    public String getWeatherDataType() {
        return weatherDataType;
    }

    public boolean isFollowMe() {
        return followMe;
    }

    public void setFollowMe(boolean followMe) {
        this.followMe = followMe;
    }

    public boolean hasTypeAndCode() {
        // TextUtils.isEmpty treats null and "" alike, so an empty code means no code.
        return !TextUtils.isEmpty(type) && !TextUtils.isEmpty(code);
    }

    public boolean hasLatLon() {
        return latitude != null && longitude != null;
    }

    public boolean hasStateAndName() {
        return !TextUtils.isEmpty(state) && !TextUtils.isEmpty(name);
    }
}
