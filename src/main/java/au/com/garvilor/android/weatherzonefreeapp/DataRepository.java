package au.com.garvilor.android.weatherzonefreeapp;

import android.content.Context;

import data.source.remote.repository.SkiDataLoader;

/**
 * Gives the ski and snow page its loader of resort and region weather, one per application.
 */
class DataRepository {
    private static SkiDataLoader instance;
    private static Context instanceContext;

    static synchronized SkiDataLoader getInstance(Context context) {
        Context application = context.getApplicationContext();
        // A new loader is made only when the application context differs from the one it was made
        // with. Synchronized, so concurrent callers share one.
        if (instance == null || instanceContext != application) {
            instance = new SkiDataLoader(application);
            instanceContext = application;
        }
        return instance;
    }
}
