package au.com.garvilor.android.weatherzonefreeapp;

import android.view.View;

import au.com.garvilor.weatherzonewebservice.GarvilorDataSource;
import au.com.garvilor.weatherzonewebservice.model.LocalWeather;

import org.joda.time.DateTime;

/**
 * Shows the alpine region's weather for the saved location, once loaded, in the ski and snow
 * page's local weather panels.
 */
class RefreshCallback implements GarvilorDataSource.LocalWeatherCallback {
    private final SkiandSnowActivity activity;

    RefreshCallback(SkiandSnowActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onNetworkRequestStarted() {
    }

    @Override
    public void onNetworkRequestFinished() {
        activity.progressBar.setVisibility(View.GONE);
    }

    @Override
    public void onLocalWeatherReceived(LocalWeather localWeather, DateTime fetchedTime) {
        activity.progressBar.setVisibility(View.GONE);
        activity.setupLocalWeather();
        activity.localWeatherAdapter.setLocalWeather(localWeather);
    }

    @Override
    public void onLocalWeatherNotAvailable() {
        activity.progressBar.setVisibility(View.GONE);
    }
}
