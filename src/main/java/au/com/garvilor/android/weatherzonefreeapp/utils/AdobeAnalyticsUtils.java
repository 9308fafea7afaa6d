/*
 * Declares an empty public class with no fields, constructors or methods.
 */
package au.com.garvilor.android.weatherzonefreeapp.utils;

public class AdobeAnalyticsUtils {
}
