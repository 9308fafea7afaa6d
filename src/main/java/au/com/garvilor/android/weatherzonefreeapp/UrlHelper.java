package au.com.garvilor.android.weatherzonefreeapp;

import registration.RegistrationRequest;

/**
 * Where the screens get their service addresses and requests from.
 */
public class UrlHelper {

    /** The account request that the login screen sends through the account service. */
    public static RegistrationRequest getRegistrationRequest() {
        return new RegistrationRequest();
    }

    /** A service's base URL as the request paths are appended to it: with one trailing slash. */
    public static String buildBaseUrl(String base) {
        return base.endsWith("/") ? base : base + "/";
    }
}
