package au.com.garvilor.android.weatherzonefreeapp;

import android.content.Context;

import au.com.garvilor.weatherzonewebservice.GarvilorDataSource;
import au.com.garvilor.weatherzonewebservice.GarvilorGsonStringSerializer;
import au.com.garvilor.weatherzonewebservice.GarvilorRepository;
import au.com.garvilor.weatherzonewebservice.GarvilorSerializer;
import au.com.garvilor.weatherzonewebservice.local.GarvilorLocalDataSource;
import au.com.garvilor.weatherzonewebservice.remote.GarvilorRemoteDataSource;

/**
 * The app's weather data sources: the repository (local cache in front of the web service),
 * the web service alone, and the serializer that the widgets store weather with.
 */
public class Injection {

    public static GarvilorDataSource provideGarvilorRepository(Context context) {
        // The local source gets the application context, so it does not keep the calling activity.
        return GarvilorRepository.getInstance(GarvilorRemoteDataSource.getInstance(),
                GarvilorLocalDataSource.getInstance(context.getApplicationContext()));
    }

    public static GarvilorRemoteDataSource provideGarvilorRemote(Context context) {
        // The context is not used; the remote source takes none.
        return GarvilorRemoteDataSource.getInstance();
    }

    public static GarvilorSerializer<String> provideGsonStringSerializer() {
        // This is the same instance that DependencyProvider.provideGsonStringSerializer returns.
        return GarvilorGsonStringSerializer.getInstance();
    }
}
