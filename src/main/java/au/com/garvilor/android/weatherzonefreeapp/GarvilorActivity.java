package au.com.garvilor.android.weatherzonefreeapp;

/**
 * The name under which the older widgets open the old main screen (GarvilorActivityFree).
 */
public class GarvilorActivity extends GarvilorActivityFree {
}
