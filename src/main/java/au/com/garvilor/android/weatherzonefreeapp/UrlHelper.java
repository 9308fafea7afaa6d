package au.com.garvilor.android.weatherzonefreeapp;

import android.content.Context;

import data.LoaderHandle;
import data.ValueHolder;
import registration.RegistrationRequest;

/**
 * Where the screens get their service addresses and requests from, and the handles that the widget
 * settings screens and the medium widget set up and keep (nothing reads those back).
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

    public static ValueHolder<String> urlHolder() {
        return new ValueHolder<>();
    }

    public static LoaderHandle createLocationLoader(Context context) {
        return new LoaderHandle();
    }

    public static ValueHolder<String> createDataSource() {
        return new ValueHolder<>();
    }

    public static LoaderHandle getLoaderHandle(Context context) {
        return new LoaderHandle();
    }

    public static ValueHolder<String> getValueHolder() {
        return new ValueHolder<>();
    }
}
