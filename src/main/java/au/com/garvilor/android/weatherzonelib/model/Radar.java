package au.com.garvilor.android.weatherzonelib.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Model class Radar.
 */

public class Radar implements Parcelable {
    /**
     * Parcel order is name, code, width, height, url. The constructor and writeToParcel must stay
     * in step.
     */
    public static final Parcelable.Creator CREATOR = new RadarCreator();
    private static final String TAG = "GarvilorRadar";
    private String mRelatedLocationName;
    private String mRelatedLocationCode;
    private String mUrl;
    private int mWidth;
    private int mHeight;

    /**
     * Get image height
     *
     * @return image height
     */
    public int getHeight() {
        return mHeight;
    }


    /**
     * Get image url
     *
     * @return image url
     */
    public String getUrl() {
        return mUrl;
    }

    /**
     * Get image width
     *
     * @return image width
     */
    public int getWidth() {
        return mWidth;
    }

    /**
     * Set image height
     *
     * @param height image height
     */
    public void setHeight(int height) {
        this.mHeight = height;
    }

    /**
     * Set image url
     *
     * @param url image url
     */
    public void setUrl(String url) {
        this.mUrl = url;
    }

    /**
     * Set image width
     *
     * @param width image width
     */
    public void setWidth(int width) {
        this.mWidth = width;
    }

    public String getRelatedLocationName() {
        return this.mRelatedLocationName;
    }

    public void setRelatedLocationName(String relatedLocationName) {
        this.mRelatedLocationName = relatedLocationName;
    }

    public String getRelatedLocationCode() {
        return this.mRelatedLocationCode;
    }

    public void setRelatedLocationCode(String relatedLocationCode) {
        this.mRelatedLocationCode = relatedLocationCode;
    }

    /**
     * Constructor
     * @param in Parcelable object
     */
    public Radar(Parcel in) {
        // The read order must mirror writeToParcel exactly.
        mRelatedLocationName = in.readString();
        mRelatedLocationCode = in.readString();
        mWidth = in.readInt();
        mHeight = in.readInt();
        mUrl = in.readString();
    }
    public Radar() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order must mirror the Parcel constructor exactly.
        dest.writeString(mRelatedLocationName);
        dest.writeString(mRelatedLocationCode);
        dest.writeInt(mWidth);
        dest.writeInt(mHeight);
        dest.writeString(mUrl);
    }
}
