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
}
