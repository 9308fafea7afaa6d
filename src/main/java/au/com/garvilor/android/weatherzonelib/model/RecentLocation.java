package au.com.garvilor.android.weatherzonelib.model;

/*
 * Class: RecentLocation.java
 * Package: au.com.garvilor.android.weatherzonelib.model
 * Description: Recent Location Model
 */
public class RecentLocation {
    /**
     * A plain holder. It is not Parcelable, so it is kept only in memory unless stored by other
     * code.
     */
    private String mLocCode;
    private String mLocType;
    private long mTime;
    private boolean mIsCurrentLocation;

    /**
     * Constructor
     *
     * @param locType           Location type
     * @param locCode           Location code
     * @param isCurrentLocation True if the object is for the current location
     */
    public RecentLocation(String locType, String locCode, boolean isCurrentLocation) {
        this.mLocType = locType;
        this.mLocCode = locCode;
        this.mIsCurrentLocation = isCurrentLocation;
        // The creation time is the wall clock at construction. It can be overwritten through
        // setTime.
        this.mTime = System.currentTimeMillis();
    }

    /**
     * Get location code
     *
     * @return Location code
     */
    public String getLocCode() {
        return mLocCode;
    }

    /**
     * Sets location code
     *
     * @param locCode Location code
     */
    public void setLocCode(String locCode) {
        this.mLocCode = locCode;
    }

    /**
     * Get Location type
     *
     * @return location type
     */
    public String getLocType() {
        return mLocType;
    }

    /**
     * Sets location type
     *
     * @param locType location type
     */
    public void setLocType(String locType) {
        this.mLocType = locType;
    }

    /**
     * Get time created
     *
     * @return time in milliseconds
     */
    public long getTime() {
        return mTime;
    }

    /**
     * Set the time
     *
     * @param time time in milliseconds
     */
    public void setTime(long time) {
        this.mTime = time;
    }

    /**
     * Get current location status
     * @return true if it is current location
     */
    public boolean isCurrentLocation() {
        return mIsCurrentLocation;
    }

    /**
     * Set current location or not
     * @param currentLocation boolean: true if it is current location
     */
    public void setIsCurrentLocation(boolean currentLocation) {
        mIsCurrentLocation = currentLocation;
    }



}
