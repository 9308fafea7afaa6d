package au.com.garvilor.android.weatherzonefreeapp;

import android.view.View;

import au.com.garvilor.weatherzonewebservice.model.LocalWeather;

import org.joda.time.DateTime;

/**
 * Shows the alpine region's weather for the saved location, once loaded, in the ski and snow
 * page's local weather panels; otherwise as {@link LoadCallback}.
 */
class RefreshCallback extends LoadCallback {

    RefreshCallback(SkiandSnowActivity activity) {
        super(activity);
    }

    @Override
    public void onLocalWeatherReceived(LocalWeather localWeather, DateTime fetchedTime) {
        activity.progressBar.setVisibility(View.GONE);
        activity.setupLocalWeather();
        activity.localWeatherAdapter.setLocalWeather(localWeather);
    }
}
