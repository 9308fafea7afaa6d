package au.com.garvilor.android.weatherzonefreeapp;

import android.content.Context;

import data.LoaderHandle;
import data.ValueHolder;
import data.WeatherRepository;
import registration.RegistrationRequest;

/**
 * Hands the screens their data objects: the weather repository of the maps screen, the
 * account request of the login screen, the video service's base URL, and the holders and
 * loader handles that the widget settings screens keep.
 */
public class UrlHelper {

    /**
     * Each of these returns a new empty holder or handle, so callers never share one.
     */
    public static ValueHolder<String> urlHolder() {
        return new ValueHolder<>();
    }

    public static ValueHolder<String> getValueHolder() {
        return new ValueHolder<>();
    }

    public static ValueHolder<String> createDataSource() {
        return new ValueHolder<>();
    }

    public static LoaderHandle getLoaderHandle(Context context) {
        return new LoaderHandle();
    }

    public static LoaderHandle createLocationLoader(Context context) {
        return new LoaderHandle();
    }

    public static WeatherRepository getRepository(Context context) {
        // A new repository is made on every call, wrapping the one from Injection.
        return new WeatherRepository(Injection.provideGarvilorRepository(context));
    }

    public static RegistrationRequest getRegistrationRequest() {
        return new RegistrationRequest();
    }

    /** The base URL that request paths are appended to: the given one, ending in "/". */
    public static String buildBaseUrl(String base) {
        return base.endsWith("/") ? base : base + "/";
    }
}
