package au.com.garvilor.android.weatherzonelib.model;

import java.util.ArrayList;

/**
 * The cached conditions and forecasts of one location, as CacheProvider reads them.
 */
public class WeatherData {
    private final ArrayList<Conditions> mConditionsList;
    private final ArrayList<Forecast> mForecasts;
    private final String mCurrentIcon;

    public WeatherData(ArrayList<Conditions> conditionsList, ArrayList<Forecast> forecasts, String currentIcon) {
        mConditionsList = conditionsList;
        mForecasts = forecasts;
        mCurrentIcon = currentIcon;
    }

    public ArrayList<Conditions> getConditionsList() { return mConditionsList; }
    public ArrayList<Forecast> getForecasts() { return mForecasts; }

    /** Icon of the current point forecast, else of the first day's forecast, without its file extension (as Icons keys it). */
    public String getCurrentIconString(GarvilorLocation loc) {
        // The current point forecast's icon wins. Otherwise the first forecast's icon is used;
        // CacheProvider sorts forecasts by date ascending, so that is the earliest day.
        String icon = mCurrentIcon != null ? mCurrentIcon
                : mForecasts != null && !mForecasts.isEmpty() ? mForecasts.get(0).getIcon() : null;
        // Only one trailing ".png" or ".gif" is stripped, e.g. "sunny.png" becomes "sunny". Any
        // other extension is kept.
        return icon != null ? icon.replaceAll("\\.(png|gif)$", "") : null;
    }
}
