package au.com.garvilor.android.weatherzonefreeapp;

import android.content.Context;

import data.source.remote.repository.SkiDataLoader;

/**
 * Gives the ski and snow page its loader of resort and region weather.
 */
class DataRepository {
    private static SkiDataLoader instance;

    static synchronized SkiDataLoader getInstance(Context context) {
        if (instance == null) {
            instance = new SkiDataLoader(context);
        }
        return instance;
    }
}
