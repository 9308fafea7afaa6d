package data.source.remote.repository;

import android.content.Context;

import au.com.garvilor.android.weatherzonefreeapp.Injection;
import au.com.garvilor.android.weatherzonefreeapp.prefs.UnitPreferences;
import au.com.garvilor.weatherzonewebservice.GarvilorDataSource;
import au.com.garvilor.weatherzonewebservice.model.Location;

/** Loads the snow screen's weather: a resort's snow report, the alpine forecast, or a saved location. */
public class SkiDataLoader {
    private final Context mContext;
    private final GarvilorDataSource mRepository;

    public SkiDataLoader(Context context) {
        // Application context, so a loader that outlives its screen holds no Activity.
        mContext = context.getApplicationContext();
        mRepository = Injection.provideGarvilorRepository(mContext);
    }

    /** A resort code (e.g. "SN02") gets its snow report; no code (the alpine region) the alpine forecast. */
    public void loadForCode(GarvilorDataSource.LocalWeatherCallback callback, String resortCode) {
        // A null code selects the alpine forecast. An empty string is still sent to getSnowReport
        // as a resort code.
        if (resortCode == null) {
            mRepository.getAlpineSnowForecast(callback, UnitPreferences.getRollover(mContext));
        } else {
            mRepository.getSnowReport(callback, resortCode);
        }
    }

    public void loadForLocation(GarvilorDataSource.LocalWeatherCallback callback, Location location) {
        // Rollover comes from the unit preferences, just as for the alpine forecast.
        mRepository.getLocalWeather(callback, 0, location, UnitPreferences.getRollover(mContext));
    }
}
