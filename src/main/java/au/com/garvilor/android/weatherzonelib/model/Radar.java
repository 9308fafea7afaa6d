package au.com.garvilor.android.weatherzonelib.model;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import androidx.loader.content.AsyncTaskLoader;
import androidx.loader.content.Loader;

import au.com.garvilor.android.weatherzonelib.util.Utils;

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
    private String mOBFCode;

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

    /** Code of the observations (OBF) layer: the location's state. */
    public String getOBFCode() {
        return mOBFCode;
    }

    /**
     * Loads the cached radar of a location (the radar image the XML web service named for it),
     * with the location's state as its OBF code; null when none is cached.
     */
    public static Loader<Radar> Load(final Context context, final GarvilorLocation location) {
        return new AsyncTaskLoader<Radar>(context) {
            @Override
            protected void onStartLoading() {
                forceLoad();
            }

            @Override
            public Radar loadInBackground() {
                if (location == null) {
                    return null;
                }
                Radar radar = null;
                Cursor c = context.getContentResolver().query(Uri.withAppendedPath(Utils.getRadarUri(context),
                        location.getType() + "/" + location.getCode()), null, null, null, null);
                if (c != null) {
                    if (c.moveToFirst()) {
                        radar = new Radar();
                        radar.setRelatedLocationCode(c.getString(c.getColumnIndex("loc_code_related")));
                        radar.setRelatedLocationName(c.getString(c.getColumnIndex("loc_name_related")));
                        radar.setUrl(c.getString(c.getColumnIndex("url")));
                        radar.setWidth(c.getInt(c.getColumnIndex("width")));
                        radar.setHeight(c.getInt(c.getColumnIndex("height")));
                        radar.mOBFCode = location.getState() != null ? location.getState().toLowerCase() : null;
                    }
                    c.close();
                }
                return radar;
            }
        };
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
