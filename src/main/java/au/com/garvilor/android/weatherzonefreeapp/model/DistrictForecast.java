/*
 * Holds one district's forecast text with its issue and expiry times, filled through setters and
 * carried across a Parcel. Both times are Calendars created on first use and then mutated in
 * place. writeToParcel and the Parcel constructor use the same field order, writing each time as a
 * nullable Long.
 */
package au.com.garvilor.android.weatherzonefreeapp.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Calendar;

public class DistrictForecast implements Parcelable {
    private String districtId;
    private String districtName;
    private Calendar issuedTime;
    private Calendar expiryTime;
    private int sortOrder;
    private String outlook;
    private String summary;

    public Calendar getExpiryTime() {
        return expiryTime;
    }

    public String getSummary() {
        return summary;
    }

    public String getDistrictName() {
        return districtName;
    }

    public int getSortOrder() {
        return sortOrder;
    }

    public void setSortOrder(int newValue) {
        sortOrder = newValue;
    }

    public String getOutlook() {
        return outlook;
    }

    public Calendar getIssuedTime() {
        return issuedTime;
    }

    /**
     * Creates a default-zone Calendar on first use and then updates its instant. Null drops the
     * Calendar, so getExpiryTime returns null.
     */
    public void setExpiryTime(Long expiryTime) {
        if (this.expiryTime == null) {
            this.expiryTime = Calendar.getInstance();
        }
        if (expiryTime != null) {
            this.expiryTime.setTimeInMillis(expiryTime);
        } else {
            this.expiryTime = null;
        }
    }

    public void setSummary(String summary) {
        this.summary = summary;
    }

    public void setDistrictName(String districtName) {
        this.districtName = districtName;
    }

    /**
     * Stores the caller's Calendar itself, not a copy, so a later setIssuedTimeMillis call changes
     * the caller's object as well.
     */
    public void setIssuedTime(Calendar issuedTime) {
        this.issuedTime = issuedTime;
    }

    public void setIssuedTimeMillis(Long issuedTime) {
        if (this.issuedTime == null) {
            this.issuedTime = Calendar.getInstance();
        }
        if (issuedTime != null) {
            this.issuedTime.setTimeInMillis(issuedTime);
        } else {
            this.issuedTime = null;
        }
    }

    public void setOutlook(String outlook) {
        this.outlook = outlook;
    }

    public String getDistrictId() {
        return districtId;
    }

    public void setDistrictId(String districtId) {
        this.districtId = districtId;
    }

    /**
     * Reads districtId, districtName, issued time, outlook, summary and expiry time in the order
     * writeToParcel writes them. A null Long from readValue leaves the matching time null.
     */
    public DistrictForecast(Parcel source) {
        districtId = source.readString();
        districtName = source.readString();
        setIssuedTimeMillis((Long) source.readValue(null));
        outlook = source.readString();
        summary = source.readString();
        setExpiryTime((Long) source.readValue(null));
    }

    public DistrictForecast() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(districtId);
        dest.writeString(districtName);
        // The ternary boxes the long to a Long, so writeValue stores either a Long or null for the
        // reader to unpack.
        dest.writeValue(issuedTime != null ? issuedTime.getTimeInMillis() : null);
        dest.writeString(outlook);
        dest.writeString(summary);
        dest.writeValue(expiryTime != null ? expiryTime.getTimeInMillis() : null);
    }

    public static final Creator CREATOR = new Creator() {
            @Override
            public Object createFromParcel(Parcel source) {
                return new DistrictForecast(source);
            }

            @Override
            public Object[] newArray(int size) {
                return new DistrictForecast[size];
            }

        };
}
