package au.com.garvilor.android.weatherzonefreeapp.icons;

import java.util.Map;

import au.com.garvilor.android.weatherzonelib.constants.Icons;

/**
 * Weather icon name (e.g. "mostly_sunny") to drawable id, in the sizes the notifications and
 * charts use: large for the notification picture, small for the status bar, medium in charts.
 */
@SuppressWarnings("unchecked")
public class WeatherIconMap {
    public static final Map<String, Integer> DAY_ICONS = Icons.largeIconMap;
    public static final Map<String, Integer> NIGHT_ICONS = Icons.largeIconNightMap;
    public static final Map<String, Integer> STATUS_BAR_ICONS = Icons.smallIconMap;
    /**
     * The lower-case names hold the medium chart icons; the upper-case constants above hold the
     * large and status-bar sets.
     */
    public static final Map<String, Integer> dayIcons = Icons.mediumIconMap;
    public static final Map<String, Integer> nightIcons = Icons.mediumIconNightMap;
}
