package au.com.garvilor.android.weatherzonefreeapp;

import android.content.Context;

import data.LoaderHandle;
import data.ValueHolder;

/**
 * Handles that the widget settings screens and the medium widget set up and keep; nothing reads
 * them back. Only the members the widget code calls.
 */
public class UrlHelper {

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
