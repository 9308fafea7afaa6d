/*
 * Gathers weather values that a screen sets one at a time and turns them into a Bundle of ad
 * targeting keys. The getters turn numbers into strings and return null for anything never set,
 * and toTargetingBundle leaves out each null, so an unset value adds no key. The icon name is sent
 * twice, under "conditions" and "forecast".
 */
package au.com.garvilor.android.weatherzonefreeapp.model;

import android.os.Bundle;

/** Ad targeting values taken from the weather (temperature band, conditions, forecast, UV, pollen, fire). */
public class AdTargeting {
    /**
     * Boxed types let "never set" (null) differ from a real reading of 0.
     */
    private Long temperature;
    private String uvText;
    private String pollenText;
    private String iconName;
    private Integer maxTemperature;
    private Integer minTemperature;
    private String fireDangerRating;

    public AdTargeting() {
    }

    public void setTemperature(long temperature) {
        this.temperature = temperature;
    }

    public void setUvText(String uvText) {
        this.uvText = uvText;
    }

    public void setPollenText(String pollenText) {
        this.pollenText = pollenText;
    }

    public void setIconName(String iconName) {
        this.iconName = iconName;
    }

    public void setMaxTemperature(int maxTemperature) {
        this.maxTemperature = maxTemperature;
    }

    public void setMinTemperature(int minTemperature) {
        this.minTemperature = minTemperature;
    }

    public void setFireDangerRating(String fireDangerRating) {
        this.fireDangerRating = fireDangerRating;
    }

    public String getConditions() {
        return iconName;
    }

    public String getPollen() {
        return pollenText;
    }

    public String getTemp() {
        return temperature == null ? null : String.valueOf(temperature);
    }

    public String getUv() {
        return uvText;
    }

    public String getFire() {
        return fireDangerRating;
    }

    public String getForecast() {
        return iconName;
    }

    public String getForecastMin() {
        return minTemperature == null ? null : String.valueOf(minTemperature);
    }

    public String getForecastMax() {
        return maxTemperature == null ? null : String.valueOf(maxTemperature);
    }

    /** The temperature in 5-degree bands, e.g. 23 gives "20-24". */
    public String getTempBand() {
        if (temperature == null) return null;
        // floorDiv rounds down for negatives too: 23 gives 20 and "20-24", while -3 gives
        // floorDiv(-3, 5) = -1, so -5 and "-5--1"; plain division would put -3 in "0-4".
        long low = Math.floorDiv(temperature, 5) * 5;
        return low + "-" + (low + 4);
    }

    /**
     * With a null location the state, district and town keys are left out; otherwise they are put
     * even when their value is null, unlike the weather keys.
     */
    public Bundle toTargetingBundle(GarvilorLocation location) {
        Bundle bundle = new Bundle();
        if (location != null) {
            bundle.putString("state", location.getState());
            bundle.putString("district", location.getDistrict());
            bundle.putString("town", location.getName());
        }
        put(bundle, "conditions", getConditions());
        put(bundle, "pollen", getPollen());
        put(bundle, "temp", getTemp());
        put(bundle, "tempband", getTempBand());
        put(bundle, "uv", getUv());
        put(bundle, "fire", getFire());
        put(bundle, "forecast", getForecast());
        put(bundle, "forecastmin", getForecastMin());
        put(bundle, "forecastmax", getForecastMax());
        return bundle;
    }

    /**
     * Skipping nulls keeps keys for unknown values out of the Bundle.
     */
    private static void put(Bundle bundle, String key, String value) {
        if (value != null) bundle.putString(key, value);
    }
}
