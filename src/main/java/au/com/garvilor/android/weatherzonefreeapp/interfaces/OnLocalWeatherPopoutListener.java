package au.com.garvilor.android.weatherzonefreeapp.interfaces;

/**
 * Told when a home panel asks to open its full page; the argument is the panel's type.
 */
public interface OnLocalWeatherPopoutListener {
    void onLocalWeatherPopoutButtonClicked(int panelType);
}
