package au.com.garvilor.android.weatherzonelib.model;

/**
 * A saved favourite location and its place in the list (location_preferences table).
 */
public class LocationPreference {
    private String mType;
    private String mCode;
    /**
     * Together with type and code, this places the favourite in the list. The model applies no
     * range or uniqueness to it.
     */
    private int mPriority;

    public String getType() { return mType; }
    public void setType(String type) { mType = type; }
    public String getCode() { return mCode; }
    public void setCode(String code) { mCode = code; }
    public int getPriority() { return mPriority; }
    public void setPriority(int priority) { mPriority = priority; }
}
