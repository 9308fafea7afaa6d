/*
 * Declares a contract for loading an Eclipse for a LocalWeather, with the outcome delivered
 * through EclipseCallback, plus two void methods that each take an Eclipse and a domain string.
 */
package au.com.garvilor.weatherzonewebservice;

import au.com.garvilor.weatherzonewebservice.model.LocalWeather;
import au.com.garvilor.weatherzonewebservice.model.eclipse.Eclipse;

public interface EclipseApi {

    void getEclipse(EclipseCallback eclipseCallback, LocalWeather localWeather, boolean inProduction, String userId, String appId, String sessionId, String country, String level);

    void hitViewImpUrl(Eclipse eclipse, String domain);

    void hitImpUrl(Eclipse eclipse, String domain);

    /**
     * Receives either the loaded Eclipse or an error message string.
     */
    interface EclipseCallback {
        void onEclipseLoaded(Eclipse eclipse);

        void onEclipseError(String message);
    }

}
