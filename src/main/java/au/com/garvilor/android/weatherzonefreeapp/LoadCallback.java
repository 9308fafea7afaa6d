/*
 * Callback for one resort's local-weather load on the ski and snow page. Each way the load ends
 * (weather received, none available, or network request finished) hides the activity's progress
 * bar. Received weather also sets up the alpine panels and hands the weather to their adapter.
 */
package au.com.garvilor.android.weatherzonefreeapp;

import android.view.View;

import au.com.garvilor.weatherzonewebservice.GarvilorDataSource;
import au.com.garvilor.weatherzonewebservice.model.LocalWeather;

import org.joda.time.DateTime;

/**
 * Shows a resort's weather, once loaded, in the ski and snow page's alpine panels.
 */
class LoadCallback implements GarvilorDataSource.LocalWeatherCallback {
    final SkiandSnowActivity activity;

    LoadCallback(SkiandSnowActivity activity) {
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
        activity.setupAlpineWeather();
        activity.alpineWeatherAdapter.setLocalWeather(localWeather);
    }

    @Override
    public void onLocalWeatherNotAvailable() {
        activity.progressBar.setVisibility(View.GONE);
    }
}
