/*
 * Holds two fixed string constants named for lightning data requests.
 */
package au.com.garvilor.weatherzonewebservice;

public class WebServiceConstants {
    public static final String LIGHTNING_FEATURE_OWNER = "100000";
    public static final String LIGHTNING_SOURCE = "li_en";
}
