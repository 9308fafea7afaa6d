/*
 * Declares an empty public class in the radar widget package, with no fields or methods.
 */
package au.com.garvilor.android.weatherzonefreeapp.appwidgets.radar;

public class RadarUpdateFrequencySpinnerAdapter {
}
