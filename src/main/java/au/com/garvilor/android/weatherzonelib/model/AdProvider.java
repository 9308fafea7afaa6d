package au.com.garvilor.android.weatherzonelib.model;

/*
 * Class: AdProvider.java
 * Package: au.com.garvilor.android.weatherzonelib.model
 * Description:  Detail ad provider
 *
 */


public class AdProvider {

    /**
     * Provider codes are plain ints. The default shares its value with AD_PROVIDER_FAIRFAX (1).
     */
    public static final int AD_PROVIDER_FAIRFAX = 1;
    public static final int AD_PROVIDER_ADMOB = 2;
    public static final int AD_PROVIDER_IAD = 3;
    public static final int AD_PROVIDER_OPENX = 4;
    public static final int AD_PROVIDER_WZ = 5;

    public static final int AD_PROVIDER_DEFAULT = 1;
    /**
     * Marks a provider that was not resolved. It lies outside the 1..5 code range.
     */
    public static final int AD_PROVIDER_INVALID = -1;

    /**
     * Values are whatever the setters receive. This class checks no code against the constants
     * above.
     */
    private int mCode;
    private int mPriority;
    private String mName;

    /**
     * Get provider code
     *
     * @return provider code
     */
    public int getCode() {
        return mCode;
    }

    /**
     * get provider name
     *
     * @return provider name
     */
    public String getName() {
        return mName;
    }

    /**
     * get Priority
     *
     * @return priority
     */
    public int getPriority() {
        return mPriority;
    }

    /**
     * Set provider code
     *
     * @param code provider code
     */
    public void setCode(int code) {
        this.mCode = code;
    }

    /**
     * Set provider name
     *
     * @param name provider name
     */
    public void setName(String name) {
        this.mName = name;
    }

    /**
     * Set priority
     *
     * @param priority priority
     */
    public void setPriority(int priority) {
        this.mPriority = priority;
    }

}
