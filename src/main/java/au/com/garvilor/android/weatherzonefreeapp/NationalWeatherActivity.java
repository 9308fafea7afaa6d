/*
 * Hosts four national weather pages behind a tab bar and swaps one page fragment at a time into
 * R.id.fragment. onCreate adds the tabs unselected, then restores or picks the starting tab, and a
 * tab listener sends every new selection to showPage. showPage builds the fragment, commits it at
 * once, sets the screen title and logs the page view. The selected page index is saved across
 * recreation. The activity listens on the default EventBus only between onStart and onStop, and a
 * LoadInterstitialAdEvent received there closes the screen through showInterstitialAd.
 */
package au.com.garvilor.android.weatherzonefreeapp;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import au.com.garvilor.android.weatherzonefreeapp.analytics.Analytics;
import au.com.garvilor.android.weatherzonefreeapp.fragments.NationalRadarAnimatorFragment;
import au.com.garvilor.android.weatherzonefreeapp.fragments.NewsFragment;
import au.com.garvilor.android.weatherzonefreeapp.fragments.SynopticChartsFragment;
import au.com.garvilor.android.weatherzonefreeapp.fragments.VideosFragment;
import au.com.garvilor.android.weatherzonefreeapp.interfaces.NationalWeatherFragment;
import au.com.garvilor.android.weatherzonefreeapp.prefs.LocationPreferences;
import au.com.garvilor.android.weatherzonefreeapp.subscriptions.SubscriptionManager;
import au.com.garvilor.android.weatherzonefreeapp.utils.LoadInterstitialAdEvent;
import au.com.garvilor.weatherzonewebservice.model.LocalWeather;

import com.google.android.material.tabs.TabLayout;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * The national weather screen: tabs for the national radar, news, synoptic charts and videos, each
 * a {@link NationalWeatherFragment} page. The page to open first comes in {@link #EXTRA_PAGE}.
 */
public class NationalWeatherActivity extends AppCompatActivity {
    /**
     * Intent extra holding one of the PAGE_* indices; onCreate replaces any value outside 0 to 3
     * with PAGE_RADAR.
     */
    public static final String EXTRA_PAGE = "au.com.garvilor.android.weatherzonefreeapp.NATIONAL_PAGE";
    /**
     * Intent extra with the parcelable LocalWeather that is passed on to the radar page.
     */
    public static final String EXTRA_WEATHER = "au.com.garvilor.weatherzonewebservice.weather";
    /**
     * Page indices equal tab positions because the tabs are added in PAGE_TITLES order. showPage
     * treats any index other than news, synoptic or videos as the radar.
     */
    public static final int PAGE_RADAR = 0;
    public static final int PAGE_NEWS = 1;
    public static final int PAGE_SYNOPTIC = 2;
    public static final int PAGE_VIDEOS = 3;
    /**
     * Title strings in tab order; its length sets the upper bound checked on incoming and saved
     * page indices.
     */
    private static final int[] PAGE_TITLES = {R.string.national_radar, R.string.news, R.string.synoptic, R.string.videos};
    private static final String STATE_PAGE = "national_page";

    /**
     * Read from EXTRA_WEATHER and handed only to the radar page; it is null when the intent lacks
     * that extra.
     */
    private LocalWeather mLocalWeather;
    private TabLayout mTabs;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme is set before super.onCreate and before the layout is inflated, so the views
        // are created with it.
        setTheme(R.style.HomeTheme);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_national_weather);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        mLocalWeather = getIntent().getParcelableExtra(EXTRA_WEATHER);

        mTabs = findViewById(R.id.national_tabs);
        for (int title : PAGE_TITLES) {
            // Tabs are added with selection false, so no tab is selected and no page is shown
            // until one of the branches below picks one.
            mTabs.addTab(mTabs.newTab().setText(title), false);
        }
        // On recreation the fragment manager has already put back the last page. The saved tab is
        // selected here, before the listener exists, so showPage does not replace that fragment;
        // only the title is read again from the restored page.
        if (savedInstanceState != null) {
            int saved = savedInstanceState.getInt(STATE_PAGE, PAGE_RADAR);
            // A saved value of -1 (getSelectedTabPosition when nothing was selected) or any value
            // of 4 or more falls back to PAGE_RADAR.
            mTabs.selectTab(mTabs.getTabAt(saved >= 0 && saved < PAGE_TITLES.length ? saved : PAGE_RADAR));
            Fragment restored = getSupportFragmentManager().findFragmentById(R.id.fragment);
            if (restored instanceof NationalWeatherFragment) {
                setTitle(((NationalWeatherFragment) restored).getTitleResource());
            }
        }
        // Only a change of selection calls showPage; reselecting the current tab and unselecting
        // do nothing.
        mTabs.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                showPage(tab.getPosition());
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });
        // On first creation the tab is selected after the listener is attached, so selecting it
        // runs showPage. For example, EXTRA_PAGE 2 opens the synoptic charts, and 9 or a missing
        // extra opens the radar.
        if (savedInstanceState == null) {
            int page = getIntent().getIntExtra(EXTRA_PAGE, PAGE_RADAR);
            mTabs.selectTab(mTabs.getTabAt(page >= 0 && page < PAGE_TITLES.length ? page : PAGE_RADAR));
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The tab position is stored; it is the same number as the page index.
        outState.putInt(STATE_PAGE, mTabs.getSelectedTabPosition());
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Registered only while started, so events posted while the screen is stopped are not
        // delivered to onEvent.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onStop() {
        // Unregisters before super.onStop, mirroring the register in onStart.
        EventBus.getDefault().unregister(this);
        super.onStop();
    }

    @Override
    public boolean onSupportNavigateUp() {
        // Up navigation only finishes this activity and returns to the screen underneath; it does
        // not open a parent screen.
        finish();
        return true;
    }

    /**
     * A new fragment is created on every call. Only the radar page receives the selected location,
     * the pro-user flag and mLocalWeather.
     */
    private void showPage(int page) {
        Fragment fragment;
        if (page == PAGE_NEWS) {
            fragment = NewsFragment.newInstance();
        } else if (page == PAGE_SYNOPTIC) {
            fragment = SynopticChartsFragment.newInstance();
        } else if (page == PAGE_VIDEOS) {
            fragment = VideosFragment.newInstance();
        } else {
            fragment = NationalRadarAnimatorFragment.newInstance(LocationPreferences.getCurrentlySelectedLocation(this),
                    SubscriptionManager.getInstance(this).isProUser(), mLocalWeather);
        }
        // commitNow applies the replacement before returning instead of queueing it.
        getSupportFragmentManager().beginTransaction().replace(R.id.fragment, fragment).commitNow();
        // Both casts require every page fragment to implement NationalWeatherFragment; otherwise
        // they throw ClassCastException.
        setTitle(((NationalWeatherFragment) fragment).getTitleResource());
        Analytics.Event event = ((NationalWeatherFragment) fragment).pageViewAnalyticsEvent();
        // A page that returns no analytics event logs nothing.
        if (event != null) {
            event.log();
        }
    }

    /**
     * Closes the screen. An interstitial ad for the given local weather would show first, but the
     * ad SDK is a stand-in, so none does.
     */
    public void showInterstitialAd(LocalWeather localWeather) {
        finish();
    }

    /** A page's close button asked to leave the screen. */
    @Subscribe(threadMode = ThreadMode.MAIN_ORDERED)
    public void onEvent(LoadInterstitialAdEvent event) {
        // MAIN_ORDERED delivers on the main thread and queues the call, so finish runs after the
        // poster's current work rather than inside the post call.
        showInterstitialAd(mLocalWeather);
    }
}
