/*
 * Home screen that keeps one page fragment, tagged "page", in local_weather_container, with
 * screens pushed over it on the back stack. Each intent, at creation or as a new intent, resolves
 * a location, shows the requested page and starts a local-weather load. The reply goes to the
 * local-weather page when it is shown and is dropped if the location changed meanwhile. onRestart
 * and onStart together detect a return to the app, adopt a location picked meanwhile and pop
 * pushed screens. A refresh asked for while state is saved waits for onStart. On first run an
 * intro is laid over everything in a generated container, whose id is saved so a recreated
 * instance can drop stale intro fragments.
 */
package au.com.garvilor.android.weatherzonefreeapp;

import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.TextUtils;
import android.view.MenuItem;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.Lifecycle;

import au.com.garvilor.android.weatherzonefreeapp.about.AboutFragment;
import au.com.garvilor.android.weatherzonefreeapp.about.AboutPresenter;
import au.com.garvilor.android.weatherzonefreeapp.analytics.Analytics;
import au.com.garvilor.android.weatherzonefreeapp.fragments.CalendarForecastFragment;
import au.com.garvilor.android.weatherzonefreeapp.fragments.LocalWeatherFragment;
import au.com.garvilor.android.weatherzonefreeapp.fragments.NationalRadarAnimatorFragment;
import au.com.garvilor.android.weatherzonefreeapp.fragments.NavigationDrawerFragment;
import au.com.garvilor.android.weatherzonefreeapp.fragments.NavigationFragmentUIChangeListener;
import au.com.garvilor.android.weatherzonefreeapp.fragments.UpgradeModelBottomSheetFragment;
import au.com.garvilor.android.weatherzonefreeapp.interfaces.BottomNavigationViewPage;
import au.com.garvilor.android.weatherzonefreeapp.prefs.LocationPreferences;
import au.com.garvilor.android.weatherzonefreeapp.prefs.UnitPreferences;
import au.com.garvilor.android.weatherzonefreeapp.subscriptions.SubscriptionManager;
import au.com.garvilor.android.weatherzonefreeapp.subscriptions.SubscriptionsFragment;
import au.com.garvilor.android.weatherzonefreeapp.util.BillingClientHelper;
import au.com.garvilor.android.weatherzonefreeapp.util.Inventory;
import au.com.garvilor.android.weatherzonefreeapp.utils.LoadInterstitialAdEvent;
import au.com.garvilor.android.weatherzonefreeapp.utils.RefreshHomeScreenFragmentsEvent;
import au.com.garvilor.weatherzonewebservice.GarvilorDataSource;
import au.com.garvilor.weatherzonewebservice.model.LocalWeather;
import au.com.garvilor.weatherzonewebservice.model.Location;

import com.google.android.material.bottomnavigation.BottomNavigationView;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.joda.time.DateTime;

/**
 * The home screen: hosts the pages of the app (local weather, calendar, radar) in one container,
 * switched by the bottom navigation and {@link #onNavigattionChangeRequest(int)}, with the drawer
 * that opens the other screens. It loads the local weather of the location shown.
 */
public class LocalWeatherActivity extends AppCompatActivity implements
        LocalWeatherFragment.LocalWeatherFragmentListener, NavigationFragmentUIChangeListener {
    /**
     * Extra with a Location parcelable that replaces the selected location for this screen.
     */
    public static final String EXTRA_LOCATION = "au.com.garvilor.android.v5.location";
    /**
     * Extra with the page or navigation code that handleIntent passes to
     * onNavigattionChangeRequest; on recreation it is overwritten with the saved page.
     */
    public static final String EXTRA_SHOW_PAGE = "au.com.garvilor.android.weatherzonefreeapp.SHOW_PAGE";
    public static final String EXTRA_FOLLOW_MY_LOCATION = "au.com.garvilor.android.weatherzonefreeapp.FOLLOW_MY_LOCATION";
    /**
     * Page codes 0 to 2 also serve as navigation codes. They share one switch with the NAV_ codes
     * and the upgrade-sheet menu codes, so a duplicate value would not compile.
     */
    public static final int PAGE_LOCAL_WEATHER = 0;
    public static final int PAGE_CALENDAR = 1;
    public static final int PAGE_RADAR = 2;
    /** Navigation codes of the drawer and the panels that open other screens. */
    public static final int NAV_NEWS = 3;
    public static final int NAV_SYNOPTIC = 4;
    public static final int NAV_NATIONAL_RADAR = 5;
    public static final int NAV_LOCATIONS = 6;
    public static final int NAV_NOTIFICATIONS = 7;
    public static final int NAV_UNITS = 8;
    public static final int NAV_ABOUT = 9;
    public static final int NAV_FEEDBACK = 10;
    public static final int NAV_RAINFALL = 13;
    public static final int NAV_HISTORY = 14;
    public static final int NAV_MARINE = 15;
    public static final int NAV_REMOVE_ADVERTISING = 18;
    /**
     * Tag under which showPage adds the page fragment; localWeatherPage and the reselect handler
     * look the page up by it.
     */
    private static final String TAG_PAGE = "page";
    /**
     * Saved id of the generated intro container, so a recreated instance can find and remove intro
     * fragments restored into it.
     */
    private static final String KEY_INTRO_CONTAINER_ID = "intro_container_id";
    private static final String KEY_PAGE = "current_page";

    /**
     * -1 means no page is shown. showPage does nothing further when asked for the page already
     * shown, so setting this to -1 forces the page to be rebuilt.
     */
    private int currentPage = -1;
    /**
     * Location currently shown; load callbacks compare their request against it by identity to
     * drop stale replies.
     */
    private Location mLocation;
    /**
     * Last weather received for mLocation. It is cleared whenever the location changes, is reused
     * when a load fails and is passed to other screens, so it may be null.
     */
    private LocalWeather mLocalWeather;
    private Inventory mInventory;
    private GarvilorDataSource mGarvilorRepository;
    /**
     * Set by a pushed screen through keepBackStack; while true, a return to the app keeps pushed
     * screens instead of popping them.
     */
    private boolean mKeepBackStack;
    /**
     * Set when a refresh was asked for while state was saved, or when a new location was adopted
     * on return; onStart then runs the refresh.
     */
    private boolean mRefreshWhenStarted;
    /**
     * Set in onRestart and cleared in onStart; together with mNewIntentShown it separates a plain
     * return from one caused by a new intent.
     */
    private boolean mComingBack;
    private boolean mNewIntentShown;
    private DrawerLayout mDrawerLayout;
    private BottomNavigationView mBottomNavigation;
    /**
     * Stays NO_ID unless this instance showed the intro.
     */
    private int mIntroContainerId = android.view.View.NO_ID;

    /**
     * The flag makes locationOf use the last stored position instead of the intent's or the
     * selected location, when a position is stored.
     */
    public static void markIntentAsRequestingMyLocationToBeFollowed(Intent intent) {
        intent.putExtra(EXTRA_FOLLOW_MY_LOCATION, true);
    }

    /**
     * Both aliases set the same follow-my-location extra.
     */
    public static void addWidgetFlag(Intent intent) {
        markIntentAsRequestingMyLocationToBeFollowed(intent);
    }

    public static void addMyLocationFlag(Intent intent) {
        markIntentAsRequestingMyLocationToBeFollowed(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme must be set before super.onCreate so the window and the inflated views use it.
        setTheme(R.style.HomeTheme);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_local_weather);
        mGarvilorRepository = Injection.provideGarvilorRepository(getApplicationContext());

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        mDrawerLayout = findViewById(R.id.drawer_layout);
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(this, mDrawerLayout, toolbar,
                R.string.drawer_open, R.string.drawer_close);
        mDrawerLayout.addDrawerListener(toggle);
        toggle.syncState();
        // After recreation the fragment manager has already restored the drawer fragment, so one
        // is added only when none exists. commitNow makes it present before the code below runs.
        if (getSupportFragmentManager().findFragmentById(R.id.navigation_drawer) == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.navigation_drawer, new NavigationDrawerFragment())
                    .commitNow();
        }

        mBottomNavigation = findViewById(R.id.bottom_navigation);
        // Each tap maps the menu item to a page code and takes the same navigation path as the
        // drawer.
        mBottomNavigation.setOnItemSelectedListener(item -> {
            onNavigattionChangeRequest(pageOfMenuItem(item));
            return true;
        });
        // A tap on the tab already selected does not rebuild the page. Pages that implement
        // BottomNavigationViewPage are told about the tap; other pages ignore it.
        mBottomNavigation.setOnItemReselectedListener(item -> {
            Fragment page = getSupportFragmentManager().findFragmentByTag(TAG_PAGE);
            if (page instanceof BottomNavigationViewPage) {
                ((BottomNavigationViewPage) page).pageTabWasClickedWhenAlreadyOnPage();
            }
        });

        // The calendar page shows the home's location (a widget's, or my location), which the
        // home hands to it before it loads.
        getSupportFragmentManager().registerFragmentLifecycleCallbacks(new FragmentManager.FragmentLifecycleCallbacks() {
            @Override
            public void onFragmentCreated(FragmentManager fm, Fragment fragment, Bundle savedInstanceState) {
                // Each calendar fragment created by this manager after registration, including one
                // made by showPage, gets mLocation. The false argument limits this to this
                // manager's own fragments, not nested ones.
                if (fragment instanceof CalendarForecastFragment) {
                    ((CalendarForecastFragment) fragment).setNewLocation(mLocation);
                }
            }
        }, false);
        // The registration lasts until onDestroy, so refresh events also reach a stopped home,
        // where refreshHomeScreen defers itself.
        EventBus.getDefault().register(this);
        // The query runs at each creation, and getInventory returns null until its result arrives.
        queryInventory();
        if (savedInstanceState != null) {
            // On recreation the saved page replaces the intent's page request, so handleIntent
            // shows the page that was on screen.
            getIntent().putExtra(EXTRA_SHOW_PAGE, savedInstanceState.getInt(KEY_PAGE, PAGE_LOCAL_WEATHER));
        }
        // handleIntent resets the shown page and the weather, rebuilds the page and starts a load
        // for the resolved location.
        handleIntent(getIntent());
        // Runs before the intro is shown again, so only the previous instance's container is
        // cleared; the new container gets a new id.
        removeRestoredIntro(savedInstanceState);
        showIntroOnFirstRun();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent comes first, so later reads of getIntent, as in onStart, see this intent.
        setIntent(intent);
        handleIntent(intent);
        // Tells the next onStart not to treat the restart as a plain return.
        mNewIntentShown = true;
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        mComingBack = true;
    }

    /**
     * Coming back to the home is handled here, once its fragments are started again (in
     * onRestart they are still stopped); on the first start, or when a new intent brought the
     * home back (it shows what the intent asks for), nothing more has changed.
     */
    @Override
    protected void onStart() {
        super.onStart();
        // comingBack is true only when onRestart ran and no new intent has been handled since the
        // last start. Both flags are cleared in either case.
        boolean comingBack = mComingBack && !mNewIntentShown;
        mComingBack = mNewIntentShown = false;
        if (comingBack) {
            // A location chosen meanwhile (the locations screen) is shown, unless the screen was
            // opened for a location of its own (a widget or notification).
            Location location = locationOf(getIntent());
            // Locations are compared by code and type, not by identity, so the same location read
            // again from preferences does not trigger a reload.
            if (location != null && (mLocation == null || !TextUtils.equals(location.getCode(), mLocation.getCode())
                    || !TextUtils.equals(location.getType(), mLocation.getType()))) {
                mLocation = location;
                // The old weather is cleared so it is not passed on as if it belonged to the new
                // location.
                mLocalWeather = null;
                // The refresh itself runs further down in this same onStart.
                mRefreshWhenStarted = true;
            }
            // Screens opened over the pages close when the user comes back to the app, unless one
            // of them asked to stay (a purchase or an image picker runs outside the app).
            if (!mKeepBackStack) {
                // Pops every pushed screen, back to the page.
                getSupportFragmentManager().popBackStackImmediate(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
            }
        }
        if (mRefreshWhenStarted) {
            // After super.onStart the state is no longer saved, so refreshHomeScreen runs fully
            // and clears mRefreshWhenStarted.
            refreshHomeScreen();
        }
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saved even when it is NO_ID; removeRestoredIntro then does nothing.
        outState.putInt(KEY_INTRO_CONTAINER_ID, mIntroContainerId);
        outState.putInt(KEY_PAGE, currentPage);
    }

    /** Intro pages restored into the previous instance's container are dropped; the intro starts again. */
    private void removeRestoredIntro(Bundle savedInstanceState) {
        // Example: on first run the intro container gets a generated id, say 5. Rotation saves 5,
        // the intro fragments restored into 5 are removed here, and showIntroOnFirstRun then adds
        // a new container with a fresh id.
        int oldId = savedInstanceState == null ? android.view.View.NO_ID
                : savedInstanceState.getInt(KEY_INTRO_CONTAINER_ID, android.view.View.NO_ID);
        if (oldId == android.view.View.NO_ID) {
            return;
        }
        androidx.fragment.app.FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        for (Fragment fragment : getSupportFragmentManager().getFragments()) {
            if (fragment.getId() == oldId) {
                transaction.remove(fragment);
            }
        }
        // commitNow removes them before the new intro is added.
        transaction.commitNow();
    }

    /**
     * The location comes from the intent (a widget or notification), else it is the selected one;
     * a request to follow my location, or my location chosen, uses the last known position when
     * there is one.
     */
    private Location locationOf(Intent intent) {
        // The intent's location comes first, then the selected one. A follow-my-location request,
        // or a selected follow-me location, is replaced by the stored last position and kept as it
        // is when none is stored. For example, a widget intent with both a location and the follow
        // flag gets the last position when one exists.
        Location location = intent.getParcelableExtra(EXTRA_LOCATION);
        if (location == null) {
            location = LocationPreferences.getCurrentlySelectedLocation(this);
        }
        if ((intent.getBooleanExtra(EXTRA_FOLLOW_MY_LOCATION, false) || location != null && location.isFollowMe())
                && LocationPreferences.getLastLocationLatLon(this) != null) {
            location = LocationPreferences.getLastLocationLatLon(this);
        }
        return location;
    }

    private void handleIntent(Intent intent) {
        // The weather and the page number are reset on every call, so the page is rebuilt and the
        // load is for the new location.
        mLocation = locationOf(intent);
        mLocalWeather = null;
        currentPage = -1;
        // With no extra, the local-weather page is shown; a NAV_ code here opens that screen
        // instead of a page.
        onNavigattionChangeRequest(intent.getIntExtra(EXTRA_SHOW_PAGE, PAGE_LOCAL_WEATHER));
        loadLocalWeather();
    }

    public Location getLocation() {
        return mLocation;
    }

    @Override
    public LocalWeather getmLocalWeather() {
        return mLocalWeather;
    }

    public Inventory getInventory() {
        return mInventory;
    }

    /** The store's products for the upgrade sheet, queried as the subscriptions page does. */
    private void queryInventory() {
        // A new helper is made for each query and its connection is ended once the inventory
        // arrives; if the query never finishes, mInventory stays null.
        final BillingClientHelper billing = new BillingClientHelper(this);
        billing.setQueryInventoryFinishedListener((purchases, inventory) -> {
            mInventory = inventory;
            billing.endBillingClientConnection();
        });
        billing.initializeAndQueryPurchases();
    }

    /**
     * Loads the local weather again and shows the current page afresh. While the home is stopped
     * this waits until it is started again; a screen opened over the pages stays, and the page
     * shows the new weather when it shows again.
     */
    @Override
    public void refreshHomeScreen() {
        // isStateSaved is true from onSaveInstanceState until the next start, when showPage's
        // commitNow would not be allowed; the flag makes onStart try again.
        mRefreshWhenStarted = getSupportFragmentManager().isStateSaved();
        if (mRefreshWhenStarted) {
            return;
        }
        // While a screen is pushed the page is not replaced, since showPage would pop that screen;
        // only the weather is reloaded.
        if (getSupportFragmentManager().getBackStackEntryCount() == 0) {
            int page = currentPage;
            // Resetting currentPage defeats showPage's same-page check, so the page is rebuilt. A
            // -1 value, meaning no page was shown yet, falls back to local weather.
            currentPage = -1;
            onNavigattionChangeRequest(page < 0 ? PAGE_LOCAL_WEATHER : page);
        }
        loadLocalWeather();
    }

    private void loadLocalWeather() {
        // With no location there is nothing to load; the local-weather page, if shown, shows a
        // message instead.
        if (mLocation == null) {
            LocalWeatherFragment page = localWeatherPage();
            if (page != null) {
                page.showMessage(R.string.location_not_selected);
            }
            return;
        }
        // The reply is used only while mLocation is still this same object.
        final Location requested = mLocation;
        mGarvilorRepository.getLocalWeather(new GarvilorDataSource.LocalWeatherCallback() {
            @Override
            public void onNetworkRequestStarted() {
                // Loading state is not checked for staleness; setLoading only checks that the
                // activity is not destroyed.
                setLoading(true);
            }

            @Override
            public void onNetworkRequestFinished() {
                setLoading(false);
            }

            @Override
            public void onLocalWeatherReceived(LocalWeather localWeather, DateTime fetchedTime) {
                // A reply for a location that is no longer shown is dropped.
                if (isDestroyed() || requested != mLocation) {
                    return;
                }
                // The weather is stored even when no local-weather page is shown, so pages shown
                // later and screens opened later can get it.
                mLocalWeather = localWeather;
                LocalWeatherFragment page = localWeatherPage();
                if (page != null) {
                    page.setLocalWeather(localWeather);
                }
            }

            @Override
            public void onLocalWeatherNotAvailable() {
                if (isDestroyed() || requested != mLocation) {
                    return;
                }
                LocalWeatherFragment page = localWeatherPage();
                if (page != null) {
                    // On failure the page gets the previous weather, which is null after a
                    // location change.
                    page.setLocalWeather(mLocalWeather);
                }
            }
        }, GarvilorDataSource.REQUEST_TYPE_DEFAULT, mLocation, UnitPreferences.getRollover(this));
    }

    private void setLoading(boolean loading) {
        LocalWeatherFragment page = localWeatherPage();
        if (page != null && !isDestroyed()) {
            page.setLoading(loading);
        }
    }

    private LocalWeatherFragment localWeatherPage() {
        Fragment page = getSupportFragmentManager().findFragmentByTag(TAG_PAGE);
        // Null when the tagged fragment is missing or is not a LocalWeatherFragment.
        return page instanceof LocalWeatherFragment ? (LocalWeatherFragment) page : null;
    }

    /**
     * Unknown menu items map to local weather.
     */
    private static int pageOfMenuItem(MenuItem item) {
        if (item.getItemId() == R.id.nav_calendar) {
            return PAGE_CALENDAR;
        } else if (item.getItemId() == R.id.nav_radar) {
            return PAGE_RADAR;
        }
        return PAGE_LOCAL_WEATHER;
    }

    /**
     * Inverse of pageOfMenuItem; any page other than 1 or 2 maps to the local-weather item.
     */
    private static int menuItemOfPage(int page) {
        if (page == PAGE_CALENDAR) {
            return R.id.nav_calendar;
        } else if (page == PAGE_RADAR) {
            return R.id.nav_radar;
        }
        return R.id.nav_local_weather;
    }

    /**
     * Shows a page of the home (0 local weather, 1 calendar, 2 radar), or opens the screen that a
     * navigation code names (drawer items, panel shortcuts, the upgrade sheet).
     */
    public void onNavigattionChangeRequest(int navigationCode) {
        // Closes the drawer for every code, unknown ones included.
        if (mDrawerLayout != null) {
            mDrawerLayout.closeDrawer(GravityCompat.START);
        }
        switch (navigationCode) {
            case PAGE_LOCAL_WEATHER:
            case PAGE_CALENDAR:
            case PAGE_RADAR:
                showPage(navigationCode);
                break;
            // Rainfall has no screen of its own here, so it shows the calendar page.
            case NAV_RAINFALL:
                showPage(PAGE_CALENDAR);
                break;
            case NAV_NEWS:
                startActivity(new Intent(this, NationalWeatherActivity.class)
                        .putExtra(NationalWeatherActivity.EXTRA_PAGE, NationalWeatherActivity.PAGE_NEWS)
                        .putExtra(NationalWeatherActivity.EXTRA_WEATHER, (Parcelable) mLocalWeather));
                break;
            case NAV_SYNOPTIC:
                startActivity(new Intent(this, NationalWeatherActivity.class)
                        .putExtra(NationalWeatherActivity.EXTRA_PAGE, NationalWeatherActivity.PAGE_SYNOPTIC)
                        .putExtra(NationalWeatherActivity.EXTRA_WEATHER, (Parcelable) mLocalWeather));
                break;
            case NAV_NATIONAL_RADAR:
                startActivity(new Intent(this, LocalWeatherFragmentContainerActivity.class)
                        .putExtra(LocalWeatherFragmentContainerActivity.EXTRA_PAGE, PAGE_RADAR)
                        .putExtra(NationalWeatherActivity.EXTRA_WEATHER, (Parcelable) mLocalWeather));
                break;
            case NAV_LOCATIONS:
                startActivity(new Intent(this, LocationListActivity.class));
                break;
            case NAV_NOTIFICATIONS:
                startActivity(new Intent(this, NotificationSettingsActivity.class));
                break;
            case NAV_UNITS:
                startActivity(new Intent(this, UnitsSettingsActivity.class));
                break;
            case NAV_ABOUT:
                // The about page gets the location's state, or null when there is no location.
                AboutFragment about = AboutFragment.newInstance(mLocation == null ? null : mLocation.getState());
                new AboutPresenter(about);
                pushScreen(about);
                break;
            case NAV_FEEDBACK:
                FeedbackFragment feedback = FeedbackFragment.Companion.newInstance(mLocation);
                feedback.setImageSelectListener(this);
                pushScreen(feedback);
                break;
            case NAV_REMOVE_ADVERTISING:
            case UpgradeModelBottomSheetFragment.MENU_UPGRADE:
            case UpgradeModelBottomSheetFragment.MENU_LOGIN:
                SubscriptionsFragment subscriptions = (SubscriptionsFragment) SubscriptionsFragment.newInstance();
                subscriptions.setPurchaseListener(this);
                pushScreen(subscriptions);
                break;
            // Unknown codes, -1 included, only close the drawer.
            default:
                break;
        }
    }

    private void showPage(int page) {
        // The tab is checked even when its page is already shown, so the bar stays in step with
        // codes that come from the drawer or an intent.
        mBottomNavigation.getMenu().findItem(menuItemOfPage(page)).setChecked(true);
        if (page == currentPage) {
            return;
        }
        currentPage = page;
        Fragment fragment;
        if (page == PAGE_CALENDAR) {
            fragment = CalendarForecastFragment.Companion.newInstance(mLocation);
        } else if (page == PAGE_RADAR) {
            fragment = NationalRadarAnimatorFragment.newInstance(mLocation,
                    SubscriptionManager.getInstance(this).isProUser(), mLocalWeather);
        } else {
            fragment = LocalWeatherFragment.newInstance();
        }
        FragmentManager fragmentManager = getSupportFragmentManager();
        // Pushed screens are popped first so the new page is not left under them; commitNow makes
        // the page findable by its tag straight after.
        fragmentManager.popBackStackImmediate(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        fragmentManager.beginTransaction().replace(R.id.local_weather_container, fragment, TAG_PAGE).commitNow();
        // Analytics are logged only when a page is actually replaced, not on the same-page return
        // above.
        if (fragment instanceof BottomNavigationViewPage) {
            Analytics.Event event = ((BottomNavigationViewPage) fragment).pageViewAnalyticsEvent();
            if (event != null) {
                event.log();
            }
        }
    }

    /**
     * Opens a screen over the pages; back returns to the page.
     */
    private void pushScreen(Fragment fragment) {
        // commit rather than commitNow, because commitNow does not allow addToBackStack; the
        // screen therefore appears asynchronously.
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.local_weather_container, fragment)
                .addToBackStack(null)
                .commit();
    }

    @Override
    public void keepBackStack(boolean keepBackStack) {
        // Read in onStart on the next return to the app.
        mKeepBackStack = keepBackStack;
    }

    @Override
    public void onBackPressed() {
        // Back closes an open drawer first; otherwise it pops a pushed screen or leaves the
        // activity.
        if (mDrawerLayout.isDrawerOpen(GravityCompat.START)) {
            mDrawerLayout.closeDrawer(GravityCompat.START);
        } else {
            super.onBackPressed();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(RefreshHomeScreenFragmentsEvent event) {
        // A refresh can be asked for from anywhere; it waits for onStart while the home's state is
        // saved.
        refreshHomeScreen();
    }

    /**
     * A full-screen page (the radar) was closed. An interstitial ad would show here, but the ad SDK
     * is a stand-in; the home goes back to the local-weather page. Delivered after the close
     * handler has finished, since that handler still uses its fragment manager.
     */
    @Subscribe(threadMode = ThreadMode.MAIN_ORDERED)
    public void onEvent(LoadInterstitialAdEvent event) {
        // Acts only when the radar is the current page and the home is at least started, so a
        // stopped home does not switch pages.
        if (currentPage == PAGE_RADAR && getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.STARTED)) {
            onNavigattionChangeRequest(PAGE_LOCAL_WEATHER);
        }
    }

    /**
     * First run: the onboarding pages, then the intro, full screen over the home. The intro ends
     * this instance and the first-run steps return to a new one.
     */
    private void showIntroOnFirstRun() {
        // Checked on every creation, recreation included, which removeRestoredIntro prepares for.
        if (!au.com.garvilor.android.weatherzonefreeapp.prefs.IntroPrefs.isFirstRun(this)) {
            return;
        }
        final android.widget.FrameLayout introContainer = new android.widget.FrameLayout(this);
        // A generated id cannot clash with ids in the layout, and it is saved so the next instance
        // can find the fragments put into it.
        introContainer.setId(android.view.View.generateViewId());
        mIntroContainerId = introContainer.getId();
        introContainer.setBackgroundResource(R.drawable.background_onboarding_welcome);
        // Added on top of the whole layout, so it covers the home.
        addContentView(introContainer, new android.view.ViewGroup.LayoutParams(
                android.view.ViewGroup.LayoutParams.MATCH_PARENT, android.view.ViewGroup.LayoutParams.MATCH_PARENT));
        final androidx.fragment.app.Fragment[] pages = {
                au.com.garvilor.android.weatherzonefreeapp.Intro.InfoWithImageIntroFragment.welcomeToTheApp(),
                au.com.garvilor.android.weatherzonefreeapp.Intro.InfoWithImageIntroFragment.newFeatureGraphs(),
                au.com.garvilor.android.weatherzonefreeapp.Intro.InfoWithImageIntroFragment.newFeatureCalendarForecast(),
                new au.com.garvilor.android.weatherzonefreeapp.fragments.IntroFragment()};
        // Every page except the last gets a next action that replaces the container's content with
        // the following page, so each of those pages must be an Intro.IntroFragment for the cast
        // to succeed.
        for (int i = 0; i < pages.length - 1; i++) {
            final androidx.fragment.app.Fragment nextPage = pages[i + 1];
            ((au.com.garvilor.android.weatherzonefreeapp.Intro.IntroFragment) pages[i]).setOnNextPressed(v ->
                    getSupportFragmentManager().beginTransaction().replace(introContainer.getId(), nextPage).commit());
        }
        // Neither this add nor the next-page replaces use the back stack, so back does not step
        // through the intro pages.
        getSupportFragmentManager().beginTransaction().add(introContainer.getId(), pages[0]).commit();
    }
}
