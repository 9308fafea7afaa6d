/*
 * Fetches a homepage image record for the current time of day and weather conditions and delivers
 * it to a UGCImageCallback. getHomepageImage builds the "ugc-api/homepage" URI from those two
 * values through WebServiceURL and WebServiceParameters. It sends the request asynchronously on a
 * shared OkHttp client and parses the JSON body with Gson into a UGCImage. Request outcomes are
 * posted to the main thread. One instance, made lazily by getInstance, holds the client and Gson.
 */
package au.com.garvilor.weatherzonewebservice.remote;

import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import au.com.garvilor.weatherzonewebservice.Injection;
import au.com.garvilor.weatherzonewebservice.GarvilorUGCApi;
import au.com.garvilor.weatherzonewebservice.WebServiceParameters;
import au.com.garvilor.weatherzonewebservice.WebServiceURL;
import au.com.garvilor.weatherzonewebservice.model.ugc.UGCImage;

import com.google.gson.Gson;
import com.google.gson.JsonIOException;
import com.google.gson.JsonSyntaxException;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.logging.HttpLoggingInterceptor;

/**
 * Implement GarvilorUGCApi
 */
public class GarvilorUGCApiImpl implements GarvilorUGCApi {

    /**
     * Created on the first getInstance call and reused by every later one.
     */
    private static GarvilorUGCApiImpl sInstance;
    private OkHttpClient mClient;
    private Gson mGson;
    private final static String TAG = "WZUGCApiImpl";

    /**
     * The same client, with BASIC request logging, serves every homepage image request.
     */
    private GarvilorUGCApiImpl() {
        mGson = Injection.provideGson();
        mClient = new OkHttpClient.Builder()
                .addInterceptor(new HttpLoggingInterceptor().setLevel(HttpLoggingInterceptor.Level.BASIC))
                .build();
    }

    public static GarvilorUGCApiImpl getInstance() {
        if (sInstance == null) {
            sInstance = new GarvilorUGCApiImpl();
        }
        return sInstance;
    }

    @Override
    public void getHomepageImage(final UGCImageCallback callback, boolean isNight, String conditions) {
        // conditions is required; a null value throws before any request is built or any callback
        // is called.
        if (conditions == null) {
            throw new IllegalArgumentException("conditions cannot be null!");
        }
        String[] parameters = new String[2];
        // Parameters go in a fixed order, time of day first and conditions second; isNight true
        // with "rain" gives {"night", "rain"}.
        parameters[0] = isNight ? "night" : "day";
        parameters[1] = conditions;

        Uri ugcUri = WebServiceURL.getUGCUri("ugc-api/homepage",
                WebServiceParameters.getUGCGalleryParameters(parameters));
        if (ugcUri == null) {
            // A null URI is reported straight away on the calling thread, not through the
            // main-thread Handler used below.
            callback.onUGCImageError("Cannot get UGC URL");
            return;
        }
        final Handler handler = new Handler(Looper.getMainLooper()); // To call callback on main thread
        Request request = new Request.Builder()
                .url(ugcUri.toString())
                .header("Accept", "*/*")
                .build();

        // enqueue returns at once, and the callback below runs on an OkHttp background thread.
        mClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, final IOException e) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onUGCImageError(e.getMessage());
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // A non-2xx status is reported as a server error, and the unread body is closed
                // before returning.
                if (!response.isSuccessful()) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onUGCImageError("A server error occurred");
                        }
                    });
                    response.close();
                    return;
                }
                try {
                    final UGCImage result = mGson.fromJson(response.body().charStream(), UGCImage.class);
                    // Gson yields null for an empty body, which is reported as an error instead of
                    // as a received image.
                    if (result == null) {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                callback.onUGCImageError("Error getting image");
                            }
                        });
                        // The finally block still closes the response on this early return.
                        return;
                    }
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onUGCImageReceived(result);
                        }
                    });
                } catch (JsonSyntaxException e) {
                    // Malformed JSON and read failures during parsing give the callback the same
                    // generic message; the detail goes only to the log.
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onUGCImageError("An error occurred");
                        }
                    });
                    Log.e(TAG, "Json Syntax Exception parsing response: " + e.getMessage(), e);
                } catch (JsonIOException e) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onUGCImageError("An error occurred");
                        }
                    });
                    Log.e(TAG, "Json IO Exception parsing response: " + e.getMessage(), e);
                } finally {
                    // Closes the body on every path through the try, whether parsing succeeded,
                    // returned null or threw a JSON exception.
                    response.close();
                }
            }
        });
    }
}
