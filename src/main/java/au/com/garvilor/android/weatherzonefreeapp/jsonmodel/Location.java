/*
 * Holds one location of the older JSON API and carries it between Android components as a
 * Parcelable. The Parcel constructor reads the fields in exactly the order writeToParcel writes
 * them, and CREATOR is what Android calls to rebuild an instance from a Parcel. The two OrEmpty
 * getters give display code an empty string instead of a missing name or state.
 */
package au.com.garvilor.android.weatherzonefreeapp.jsonmodel;

import android.os.Parcel;
import android.os.Parcelable;

/** A location of the older JSON API (code, type, name, state, postcode, coordinates). */
public class Location implements Parcelable {
    private String code;
    private String type;
    private String name;
    private String state;
    private String postcode;
    private Double lat;
    private Double lng;
    private String timezone;

    public Location() {
    }

    public Location(Parcel in) {
        // Each read must match writeToParcel position by position; a field added on one side only
        // shifts every later field into the wrong slot.
        code = in.readString();
        type = in.readString();
        name = in.readString();
        state = in.readString();
        postcode = in.readString();
        // readValue pairs with writeValue, so a null latitude or longitude comes back as null
        // rather than as 0.
        lat = (Double) in.readValue(Double.class.getClassLoader());
        lng = (Double) in.readValue(Double.class.getClassLoader());
        timezone = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(code);
        dest.writeString(type);
        dest.writeString(name);
        dest.writeString(state);
        dest.writeString(postcode);
        dest.writeValue(lat);
        dest.writeValue(lng);
        dest.writeString(timezone);
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so there are no special content flags.
        return 0;
    }

    public static final Creator<Location> CREATOR = new Creator<Location>() {
        @Override
        public Location createFromParcel(Parcel in) {
            return new Location(in);
        }

        @Override
        public Location[] newArray(int size) {
            return new Location[size];
        }
    };

    public String getCode() {
        return code;
    }

    public String getType() {
        return type;
    }

    public String getName() {
        return name;
    }

    public String getState() {
        return state;
    }

    public String getPostcode() {
        return postcode;
    }

    public Double getLat() {
        return lat;
    }

    public Double getLng() {
        return lng;
    }

    public String getTimezone() {
        return timezone;
    }

    public String getNameOrEmpty() {
        return name == null ? "" : name;
    }

    public String getStateOrEmpty() {
        return state == null ? "" : state;
    }
}
