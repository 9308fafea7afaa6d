package au.com.garvilor.android.weatherzonefreeapp;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import au.com.garvilor.android.weatherzonefreeapp.fragments.NationalRadarAnimatorFragment;
import au.com.garvilor.android.weatherzonefreeapp.fragments.SynopticChartsFragment;
import au.com.garvilor.android.weatherzonefreeapp.prefs.LocationPreferences;
import au.com.garvilor.android.weatherzonefreeapp.subscriptions.SubscriptionManager;
import au.com.garvilor.android.weatherzonefreeapp.utils.LoadInterstitialAdEvent;
import au.com.garvilor.weatherzonewebservice.model.LocalWeather;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Shows one page of the home full screen: the radar ({@link LocalWeatherActivity#PAGE_RADAR}, the
 * default) or the synoptic charts ({@link LocalWeatherActivity#NAV_SYNOPTIC}), named in
 * {@link #EXTRA_PAGE}. The page's close button closes the screen.
 */
public class LocalWeatherFragmentContainerActivity extends AppCompatActivity {
    public static final String EXTRA_PAGE = "au.com.garvilor.android.weatherzonefreeapp.CONTAINER_PAGE";

    private LocalWeather mLocalWeather;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setTheme(R.style.HomeTheme);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_local_weather_fragment_container);
        mLocalWeather = getIntent().getParcelableExtra(NationalWeatherActivity.EXTRA_WEATHER);
        if (savedInstanceState == null) {
            Fragment fragment;
            if (getIntent().getIntExtra(EXTRA_PAGE, LocalWeatherActivity.PAGE_RADAR) == LocalWeatherActivity.NAV_SYNOPTIC) {
                fragment = SynopticChartsFragment.newInstance();
            } else {
                fragment = NationalRadarAnimatorFragment.newInstance(LocationPreferences.getCurrentlySelectedLocation(this),
                        SubscriptionManager.getInstance(this).isProUser(), mLocalWeather);
            }
            getSupportFragmentManager().beginTransaction().replace(R.id.fragment, fragment).commitNow();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onStop() {
        EventBus.getDefault().unregister(this);
        super.onStop();
    }

    /**
     * Closes the screen. An interstitial ad for the given local weather would show first, but the
     * ad SDK is a stand-in, so none does.
     */
    public void showInterstitialAd(LocalWeather localWeather) {
        finish();
    }

    /** The page's close button asked to leave the screen. */
    @Subscribe(threadMode = ThreadMode.MAIN_ORDERED)
    public void onEvent(LoadInterstitialAdEvent event) {
        showInterstitialAd(mLocalWeather);
    }
}
