package au.com.garvilor.android.weatherzonefreeapp;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

/**
 * The home screen: hosts the pages of the app (local weather, calendar, radar) in one container,
 * switched by {@link #onNavigattionChangeRequest(int)}.
 */
public class LocalWeatherActivity extends AppCompatActivity {
    public static final String EXTRA_LOCATION = "au.com.garvilor.android.v5.location";
    public static final String EXTRA_SHOW_PAGE = "au.com.garvilor.android.weatherzonefreeapp.SHOW_PAGE";
    public static final String EXTRA_FOLLOW_MY_LOCATION = "au.com.garvilor.android.weatherzonefreeapp.FOLLOW_MY_LOCATION";
    public static final int PAGE_LOCAL_WEATHER = 0;
    public static final int PAGE_CALENDAR = 1;
    public static final int PAGE_RADAR = 2;

    private int currentPage = -1;

    public static void markIntentAsRequestingMyLocationToBeFollowed(Intent intent) {
        intent.putExtra(EXTRA_FOLLOW_MY_LOCATION, true);
    }

    public static void addWidgetFlag(Intent intent) {
        markIntentAsRequestingMyLocationToBeFollowed(intent);
    }

    public static void addMyLocationFlag(Intent intent) {
        markIntentAsRequestingMyLocationToBeFollowed(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_local_weather);
        handleIntent(getIntent());
        showIntroOnFirstRun();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        handleIntent(intent);
    }

    private void handleIntent(Intent intent) {
        onNavigattionChangeRequest(intent.getIntExtra(EXTRA_SHOW_PAGE, PAGE_LOCAL_WEATHER));
    }

    public void onNavigattionChangeRequest(int page) {
        currentPage = page;
    }

    /**
     * First run: the onboarding pages, then the intro, full screen over the home. The intro ends
     * this instance and the first-run steps return to a new one.
     */
    private void showIntroOnFirstRun() {
        if (!au.com.garvilor.android.weatherzonefreeapp.prefs.IntroPrefs.isFirstRun(this)) {
            return;
        }
        final android.widget.FrameLayout introContainer = new android.widget.FrameLayout(this);
        introContainer.setId(android.view.View.generateViewId());
        addContentView(introContainer, new android.view.ViewGroup.LayoutParams(
                android.view.ViewGroup.LayoutParams.MATCH_PARENT, android.view.ViewGroup.LayoutParams.MATCH_PARENT));
        final androidx.fragment.app.Fragment[] pages = {
                au.com.garvilor.android.weatherzonefreeapp.Intro.InfoWithImageIntroFragment.welcomeToTheApp(),
                au.com.garvilor.android.weatherzonefreeapp.Intro.InfoWithImageIntroFragment.newFeatureGraphs(),
                au.com.garvilor.android.weatherzonefreeapp.Intro.InfoWithImageIntroFragment.newFeatureCalendarForecast(),
                new au.com.garvilor.android.weatherzonefreeapp.fragments.IntroFragment()};
        for (int i = 0; i < pages.length - 1; i++) {
            final androidx.fragment.app.Fragment nextPage = pages[i + 1];
            ((au.com.garvilor.android.weatherzonefreeapp.Intro.IntroFragment) pages[i]).setOnNextPressed(v ->
                    getSupportFragmentManager().beginTransaction().replace(introContainer.getId(), nextPage).commit());
        }
        getSupportFragmentManager().beginTransaction().add(introContainer.getId(), pages[0]).commit();
    }
}
