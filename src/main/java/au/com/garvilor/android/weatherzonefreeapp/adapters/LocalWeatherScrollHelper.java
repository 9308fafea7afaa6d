package au.com.garvilor.android.weatherzonefreeapp.adapters;

/**
 * Navigation requests from the home panels: 13 rainfall, 14 history, 15 marine, or a page code of
 * {@link au.com.garvilor.android.weatherzonefreeapp.LocalWeatherActivity#onNavigattionChangeRequest(int)}.
 */
public class LocalWeatherScrollHelper {

    /**
     * Implemented by whoever switches pages; menuItem is one of the codes listed above.
     */
    public interface OnNavigationChangeHelper {
        void onNavigationItemClicked(int menuItem);
    }
}
