package au.com.garvilor.android.weatherzonefreeapp;

import android.content.Context;

import au.com.garvilor.android.weatherzonefreeapp.utils.RefreshHomeScreenFragmentsEvent;

import org.greenrobot.eventbus.EventBus;

/**
 * Asks the home screen to load its local weather again (after the account changed).
 */
public class LocalWeatherRefresher {
    private static LocalWeatherRefresher instance;

    public static synchronized LocalWeatherRefresher getInstance(Context context) {
        if (instance == null) {
            instance = new LocalWeatherRefresher();
        }
        return instance;
    }

    public void refresh() {
        EventBus.getDefault().post(new RefreshHomeScreenFragmentsEvent(""));
    }
}
