package au.com.garvilor.android.weatherzonelib.model;

/*
 * Class: AdTargeting.java
 * Package: au.com.garvilor.android.weatherzonelib.model
 * Description: Class that carries ad targeting information
 *
 */
public class AdTargeting {
    /**
     * -999 marks a number as unset. Any value at or below it makes the getter return "".
     */
    private int mTemp = -999;
    private int mForecastMax = -999;
    private int mForecastMin = -999;
    private String mCategory;
    private String mState;
    private String mDistrict;
    private String mTown;
    private String mConditions;
    private String mUvText;
    private String mPollenText;

    /**
     * Both flags are set by callers, not by the setters. isValid needs both to be true.
     */
    private boolean mConditionsSet = false;
    private boolean mForecastSet = false;

    /**
     * Returns the category in lower case
     *
     * @return category in string
     */
    public String getCategory() {
        // Every text getter maps null to "" and lowercases, so callers never see null or mixed
        // case.
        return (mCategory == null) ? "" : mCategory.toLowerCase();
    }

    /**
     * Sets the category of the ad
     *
     * @param category Category sent to server
     */
    public void setCategory(String category) {
        this.mCategory = category;
    }

    /**
     * Returns current temp string
     *
     * @return String set temp
     */
    public String getTemp() {
        // For example, 23 gives "23", while -999 or -1000 gives "".
        return (mTemp <= -999) ? "" : Integer.valueOf(mTemp).toString();
    }

    /**
     * Sets the current temperature for  ad
     *
     * @param temp Integer passed to server
     */
    public void setTemp(int temp) {
        this.mTemp = temp;
    }

    /**
     * Sets the current temperature for  ad
     *
     * @param temp Float (rounded to int before passing to server)
     */
    public void setTemp(float temp) {
        // Rounds half up, so 21.5f becomes 22 and -2.5f becomes -2. Rounding to -999 or below
        // reads as unset.
        this.mTemp = Math.round(temp);
    }

    /**
     * Returns the uv text string in lower case
     *
     * @return uv text string
     */
    public String getUvText() {
        return (mUvText == null) ? "" : mUvText.toLowerCase();
    }

    /**
     * Sets the UV text for the ad
     *
     * @param uvText uvText string sent to server
     */
    public void setUvText(String uvText) {
        this.mUvText = uvText;
    }

    /**
     * gets the forecast
     *
     * @return the String forecast max (if set) and a blank if not
     */
    public String getForecastMax() {
        return (mForecastMax <= -999) ? "" : Integer.valueOf(mForecastMax).toString();
    }


    /**
     * sets the forecast max for the ad
     *
     * @param forecastMax the forecastMax (Integer) to send to  ad server
     */
    public void setForecastMax(int forecastMax) {
        this.mForecastMax = forecastMax;
    }

    /**
     * gets the forecast minimum
     *
     * @return the String forecast min (if set) and a blank if not
     */
    public String getForecastMin() {
        return (mForecastMin <= -999) ? "" : Integer.valueOf(mForecastMin).toString();

    }

    /**
     * sets the forecast min for the ad
     *
     * @param forecastMin the forecastMin (Integer) to send to  ad server
     */
    public void setForecastMin(int forecastMin) {
        this.mForecastMin = forecastMin;
    }

    /**
     * Returns the state for the ad (in lowercase)
     *
     * @return the state
     */
    public String getState() {
        return (mState == null) ? "" : mState.toLowerCase();
    }

    /**
     * sets the state for the  ad
     *
     * @param state the state (String) to send to the ad server
     */
    public void setState(String state) {
        this.mState = state;
    }

    /**
     * Returns the district for the ad (in lowercase)
     *
     * @return the district
     */
    public String getDistrict() {
        return (mDistrict == null) ? "" : mDistrict.toLowerCase();
    }

    /**
     * sets the district for the  ad
     *
     * @param district the district (String) to send to the ad server
     */
    public void setDistrict(String district) {
        this.mDistrict = district;
    }

    /**
     * Returns the town for the ad (in lowercase)
     *
     * @return the town
     */
    public String getTown() {
        return (mTown == null) ? "" : mTown.toLowerCase();
    }

    /**
     * sets the town for the  ad
     *
     * @param town the town (String) to send to the ad server
     */
    public void setTown(String town) {
        this.mTown = town;
    }

    /**
     * Returns the conditions for the ad (in lowercase)
     *
     * @return the conditions
     */
    public String getConditions() {
        return (mConditions == null) ? "" : mConditions.toLowerCase();
    }

    /**
     * sets the conditions for the  ad
     *
     * @param conditions the conditions (String) to send to the ad server
     */
    public void setConditions(String conditions) {
        this.mConditions = conditions;
    }

    /**
     * Returns the allergy text for the ad (in lowercase)
     *
     * @return the pollen text
     */
    public String getPollenText() {
        return (mPollenText == null) ? "" : mPollenText.toLowerCase();
    }

    /**
     * sets the PollenText for the  ad
     *
     * @param pollenText the pollen text (String) to send to the ad server
     */
    public void setPollenText(String pollenText) {
        this.mPollenText = pollenText;
    }

    /**
     * Returns whether the AdTargeting instance is valid.
     *
     * @return true if both the conditions and the forecast have been set
     */
    public boolean isValid() {
        // Only the two flags count. Unset temperatures or empty strings do not make the instance
        // invalid.
        return (isConditionsSet() && isForecastSet());
    }


    public boolean isConditionsSet() {
        return mConditionsSet;
    }

    public void setConditionsSet(boolean conditionsSet) {
        mConditionsSet = conditionsSet;
    }

    public boolean isForecastSet() {
        return mForecastSet;
    }

    public void setForecastSet(boolean forecastSet) {
        mForecastSet = forecastSet;
    }
}
