/*
 * Fetches weather, news, location-search, proximity-alert and province data from a web service and
 * hands the parsed results to caller callbacks. Each fetch builds a parameter list with
 * WebServiceParameters, turns it into a URI with WebServiceURL, sends it through one shared
 * OkHttpClient and parses the JSON body with Gson into a GarvilorResponse, whose getters pick the
 * part the callback receives. The asynchronous methods enqueue the call and post each handled
 * result to the main looper; the Sync methods block the calling thread and return null on failure.
 * Two of the local-weather paths first send a location-check request, whose body is cleaned by
 * GsonConverter, and only after it succeeds send the request chosen by requestType. Search calls
 * are kept in a locked list so a new search cancels earlier ones with the same tag, and batch
 * requests for many locations run in an AsyncTask that consults CacheUtils first.
 */
package au.com.garvilor.weatherzonewebservice.remote;

import android.net.Uri;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.util.Pair;

import au.com.garvilor.weatherzonewebservice.Injection;
import au.com.garvilor.weatherzonewebservice.Preconditions;
import au.com.garvilor.weatherzonewebservice.WeatherTaskParam;
import au.com.garvilor.weatherzonewebservice.GarvilorDataSource;
import au.com.garvilor.weatherzonewebservice.WebServiceParameters;
import au.com.garvilor.weatherzonewebservice.WebServiceSettings;
import au.com.garvilor.weatherzonewebservice.WebServiceURL;
import au.com.garvilor.weatherzonewebservice.model.LocalWeather;
import au.com.garvilor.weatherzonewebservice.model.Location;
import au.com.garvilor.weatherzonewebservice.model.NewsItem;
import au.com.garvilor.weatherzonewebservice.model.ProximityAlert;
import au.com.garvilor.weatherzonewebservice.model.GarvilorResponse;
import au.com.garvilor.weatherzonewebservice.model.animator.AnimatorOptions;
import au.com.garvilor.weatherzonewebservice.utils.CacheUtils;

import com.google.gson.Gson;
import com.google.gson.JsonIOException;
import com.google.gson.JsonSyntaxException;
import com.google.gson.internal.LinkedTreeMap;
import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.logging.HttpLoggingInterceptor;

import org.joda.time.DateTime;
import org.joda.time.LocalDate;

/**
 * Process-wide singleton: the constructor is private, so the only way to get an instance is
 * getInstance, and every caller shares the same Gson, OkHttpClient and tracked search-call list.
 */
public class GarvilorRemoteDataSource implements GarvilorDataSource {

    private static final String TAG = "WZRemoteDataSource";
    /**
     * Set once, on the first getInstance call, while holding the class lock; it is never cleared
     * afterwards.
     */
    private static GarvilorRemoteDataSource sInstance;

    /**
     * Used for the typed parse of every response into GarvilorResponse. GsonConverter keeps its
     * own default Gson for the map round trip, so only this instance shapes the final model
     * objects.
     */
    private Gson mGson;
    /**
     * Shared by all requests in this class except the notification registration task, which builds
     * its own client. Sharing one client lets OkHttp reuse its connection pool and dispatcher
     * threads across calls.
     */
    private OkHttpClient mClient;
    /**
     * Holds in-flight search calls so a new search with the same tag can cancel the previous one.
     * Calls are added on the calling thread and removed from OkHttp callback threads, and every
     * access holds the list's lock.
     */
    private List<Call> mCalls;

    /**
     * Reached only from getInstance, so the client and interceptors are built exactly once per
     * process.
     */
    private GarvilorRemoteDataSource() {
        mGson = Injection.provideGson();
        mCalls = new ArrayList<>();
        // Application interceptors run in the order they are added, so each request passes the
        // host interceptor first and the logging interceptor then logs the request as the host
        // interceptor left it. BASIC level logs only the request and response lines, not headers
        // or bodies.
        mClient = new OkHttpClient.Builder()
                .addInterceptor(WebServiceSettings.hostInterceptor())
                .addInterceptor(new HttpLoggingInterceptor()
                        .setLevel(HttpLoggingInterceptor.Level.BASIC))
                .build();
    }

    /**
     * Shared by getNewsItems and getNewsItemForID. A null URI is reported to the callback straight
     * away on the calling thread; otherwise the call is enqueued, and each of the handled outcomes
     * (network failure, bad status, parse error, success) is posted to the main looper, so
     * callbacks never run on OkHttp's worker threads.
     */
    private void _getNewsItemsWithWebserviceParameters(List<Pair<String, String>> parameters, final GarvilorDataSource.NewsCallback callback) {
        Preconditions.checkNotNull(callback);

        Uri uri = WebServiceURL.getUri(parameters);
        if (uri == null) {
            Log.e(TAG, "URL is null");
            callback.onNewsItemsNotAvailable();
            return;
        }
        // Bound to the main looper regardless of which thread calls this method, so the posted
        // runnables always run on the UI thread.
        final Handler handler = new Handler(Looper.getMainLooper());
        Request request = new Request.Builder().url(uri.toString()).build();

        // enqueue returns at once; onFailure and onResponse then run later on an OkHttp dispatcher
        // thread, which is why every callback below goes through the handler.
        mClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.e(TAG, "Failure fetching news items: " + e.getMessage(), e);

                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onNewsItemsNotAvailable();
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // Any status outside 200–299 counts as unavailable; the body is not read in that
                // case, only closed.
                if (!response.isSuccessful()) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onNewsItemsNotAvailable();
                        }
                    });
                    Log.e(TAG, "News items response unsuccessful");
                    response.close();
                    return;
                }

                try {
                    // The body is streamed straight into Gson with charStream, so it must be
                    // parsed before the response is closed further down.
                    final GarvilorResponse garvilorResponse =
                            mGson.fromJson(response.body().charStream(), GarvilorResponse.class);

                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            // The timestamp is created inside run, so it records when the result
                            // is delivered on the main thread rather than when the body was
                            // parsed.
                            callback.onNewsItemsReceived(garvilorResponse.getNewsItems(), new DateTime());
                        }
                    });
                } catch (JsonSyntaxException e) {
                    // A malformed body is reported as unavailable; the response is still closed by
                    // the close call after the try block.
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onNewsItemsNotAvailable();
                        }
                    });
                    Log.e(TAG, "Json Syntax Exception parsing response: " + e.getMessage(), e);
                } catch (JsonIOException e) {
                    // A read failure while Gson pulls from the stream takes this branch, which
                    // closes the response itself and returns early.
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onNewsItemsNotAvailable();
                        }
                    });
                    Log.e(TAG, "Json IO Exception parsing response: " + e.getMessage(), e);
                    response.close();
                    return;
                }

                // This is reached only on a successful parse or after a JsonSyntaxException. The
                // other exits close the response before they return.
                response.close();
            }
        });
    }

    /**
     * Maps the marine data type to its parameter builder, passing whether the location's weather
     * data type is exactly "CUSTM". For example MARINE_TIDES_DATA_REQUEST with a "CUSTM" location
     * and 48 hours calls getWZWeatherMarineTidesParameters(true, 48, forecastOrObservations). Any
     * other enum value yields an empty list, which is still turned into a URI by the caller.
     */
    private List<Pair<String, String>> _marineRequestParametersForTypeAndLocationAndMaxHoursAndForecastOrObservations(GarvilorDataSource.MarineDataRequestType typeOfMarineData, Location location, int maxNumberOfHoursOfData, WebServiceParameters.ForecastOrObservations forecastOrObservations) {
        // The literal is the receiver of equals, so a location whose weather data type is null
        // gives false instead of throwing.
        boolean isCustomLoctionType = "CUSTM".equals(location.getWeatherDataType());

        switch (typeOfMarineData) {
            case MARINE_WAVE_DATA_REQUEST:
                return WebServiceParameters.getWZWeatherMarineWaveParameters(isCustomLoctionType, maxNumberOfHoursOfData, forecastOrObservations);
            case MARINE_CURRENT_DATA_REQUEST:
                return WebServiceParameters.getWZWeatherMarineCurrentParameters(isCustomLoctionType, maxNumberOfHoursOfData, forecastOrObservations);
            case MARINE_SEA_SURFACE_TEMPERATURE_DATA_REQUEST:
                return WebServiceParameters.getWZWeatherMarineSeaSurfaceTemperatureParameters(isCustomLoctionType, maxNumberOfHoursOfData, forecastOrObservations);
            case MARINE_TIDES_DATA_REQUEST:
                return WebServiceParameters.getWZWeatherMarineTidesParameters(isCustomLoctionType, maxNumberOfHoursOfData, forecastOrObservations);
            case MARINE_WIND_DATA_REQUEST:
                return WebServiceParameters.getWZWeatherMarineWindParameters(isCustomLoctionType, maxNumberOfHoursOfData, forecastOrObservations);
            default:
                return new ArrayList<Pair<String, String>>();
        }
    }

    /**
     * Posts onLocalWeatherNotAvailable to the given handler; used by catch blocks that need the
     * same not-available delivery on the main thread.
     */
    private static void postNotAvailable(Handler handler, final LocalWeatherCallback callback) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                callback.onLocalWeatherNotAvailable();
            }
        });
    }

    /**
     * Holds the list's lock so an add cannot interleave with removeCall running on an OkHttp
     * thread or with the loop in cancelCallForTag.
     */
    private void addCall(Call call) {
        synchronized (mCalls) {
            mCalls.add(call);
        }
    }

    /**
     * Cancels and removes every tracked call whose request tag equals the given tag. Example: with
     * calls A("x"), B("y"), C("x") and tag "x", index 0 cancels and removes A and steps back so B,
     * now at index 0, is checked next; B is kept; C at index 1 is cancelled and removed, leaving
     * only B. A null tag throws inside the loop and lands in the catch.
     */
    private void cancelCallForTag(String tag) {
        try {
            synchronized (mCalls) {
                for (int i = 0; i < mCalls.size(); i++) {
                    Call call = mCalls.get(i);
                    // The tag is whatever object was passed to Request.Builder.tag;
                    // searchForLocations sets it to the search tag string, so String.equals
                    // matches by value.
                    if (tag.equals(call.request().tag())) {
                        if (!call.isCanceled()) {
                            call.cancel();
                        }
                        // The bound check guards the removal against an out-of-range index. OkHttp
                        // threads also remove entries, but only while holding the list's lock.
                        if (i < mCalls.size()) {
                            // the next call moves into this index, so it is looked at next
                            mCalls.remove(i--);
                        }
                    }
                }
            }
        } catch (Exception e) {
            // An exception here stops the loop part-way, so matching calls after that point stay
            // in the list and keep running.
            e.printStackTrace();
        }
    }

    /**
     * The whole check runs under the class lock on every call, so two threads calling at once
     * still get the same single instance.
     */
    public static GarvilorRemoteDataSource getInstance() {
        synchronized (GarvilorRemoteDataSource.class) {
            if (sInstance == null) {
                sInstance = new GarvilorRemoteDataSource();
            }

            return sInstance;
        }
    }

    /**
     * Selects a parameter builder by request type and turns the result into a URI for the
     * location. Types not listed in the switch, for example 1 or 5, leave the parameters null and
     * return a null URI, which every caller reports as not available. Example: type 19 calls
     * getLocalWeatherParameters(location, false, extraParam, campaignID), while type 0 passes null
     * in that slot.
     */
    private Uri getLocalWeatherUri(int requestType, Location location, String campaignID) {
        Uri uri = null;
        // Read from Injection each time the URI is built; only the builders for types 9, 19 and 20
        // receive it.
        String res = Injection.extraParam;
        List<Pair<String, String>> requestParams = null;

        switch (requestType) {
            case 0:
                requestParams = WebServiceParameters.getLocalWeatherParameters(location, false, null, campaignID);
                break;
            case 2:
                requestParams = WebServiceParameters.getHistoryParameters(campaignID);
                break;
            case 3:
                requestParams = WebServiceParameters.getLocationSearchWeatherParameters(campaignID);
                break;
            case 4:
                requestParams = WebServiceParameters.getMarineParameters(campaignID);
                break;
            case 6:
                requestParams = WebServiceParameters.getWarningsParameters(campaignID);
                break;
            case 9:
                requestParams = WebServiceParameters.getWidgetParameters(res, campaignID);
                break;
            case 10:
                requestParams = WebServiceParameters.getNotificationParameters(campaignID);
                break;
            case 12:
                requestParams = WebServiceParameters.getRainfallForecastParameters(campaignID);
                break;
            case 13:
                requestParams = WebServiceParameters.getSynopticParameters(campaignID);
                break;
            case 14:
                requestParams = WebServiceParameters.getMarineWindParameters(campaignID);
                break;
            case 17:
                requestParams = WebServiceParameters.getLocalWeatherParameters(location, true, null, campaignID);
                break;
            case 18:
                requestParams = WebServiceParameters.getLocalWeatherStateNameParameters(location, campaignID);
                break;
            case 19:
                requestParams = WebServiceParameters.getLocalWeatherParameters(location, false, res, campaignID);
                break;
            case 20:
                requestParams = WebServiceParameters.getLocalWeatherParameters(location, true, res, campaignID);
                break;
            case 21:
                // Types 21 and 29 hand the builder a null location, but the location is still used
                // below when the URI itself is formed.
                requestParams = WebServiceParameters.getLocalWeatherStateNameParameters(null, campaignID);
                break;
            case 22:
                requestParams = WebServiceParameters.getMinimumLocalWeatherParameters(location, false, null, campaignID);
                break;
            case 26:
                requestParams = WebServiceParameters.getGraphParameters(location, campaignID);
                break;
            case 27:
                requestParams = WebServiceParameters.getCalendarParamenters(campaignID);
                break;
            case 29:
                requestParams = WebServiceParameters.getLatestConditionParameters(null, campaignID);
                break;
        }

        // A builder that returns null is treated the same as an unlisted request type.
        if (requestParams != null) {
            uri = WebServiceURL.getLocalWeatherUri(location, requestParams);
        }

        return uri;
    }

    /**
     * Builds the URI for the location-check request that the two-step local-weather methods send
     * before the real request; a null parameter list gives a null URI.
     */
    private Uri getLocationCheckUri(Location location, String campaignID) {
        Uri uri = null;
        List<Pair<String, String>> requestParams = null;

        requestParams = WebServiceParameters.getLocationCheckParameters(location, campaignID);

        if (requestParams != null) {
            uri = WebServiceURL.getLocalWeatherUri(location, requestParams);
        }

        return uri;
    }

    /**
     * Only request types 3 and 16 produce a URI, and both use the same URL builder with the given
     * parameters; any other type is reported as not available at once on the calling thread. The
     * list variant of the response is delivered with a matching list of timestamps.
     */
    private void getMultipleLocalWeather(final LocalWeatherMultipleCallback callback, int requestType, String mapReplace,
                                         String[] locationList, List<Pair<String, String>> requestParams) {
        Preconditions.checkNotNull(callback);

        Uri uri = null;
        switch (requestType) {
            case 3:
                uri = WebServiceURL.getLocalWeatherUri(mapReplace, locationList, requestParams);
                break;
            case 16:
                uri = WebServiceURL.getLocalWeatherUri(mapReplace, locationList, requestParams);
                break;
        }

        if (uri == null) {
            Log.e(TAG, "URL is null");
            callback.onLocalWeatherNotAvailable();
            return;
        }

        // Created on the calling thread but bound to the main looper, so delivery happens on the
        // UI thread whichever thread started the request.
        final Handler handler = new Handler(Looper.getMainLooper());
        Request request = new Request.Builder().url(uri.toString()).build();

        mClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.e(TAG, "Failure fetching data: " + e.getMessage(), e);

                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onLocalWeatherNotAvailable();
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if (!response.isSuccessful()) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onLocalWeatherNotAvailable();
                        }
                    });
                    Log.e(TAG, "Response unsuccessful");
                    response.close();
                    return;
                }

                try {
                    final GarvilorResponse garvilorResponse =
                            mGson.fromJson(response.body().charStream(), GarvilorResponse.class);

                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            // Runs on the main thread after parsing, so the model getter is called
                            // there rather than on the OkHttp thread.
                            List<LocalWeather> weather = garvilorResponse.getAllLocalWeather();

                            if (weather != null) {
                                // Builds one timestamp per weather entry at the same index, so
                                // both lists have equal length. Example: three LocalWeather
                                // entries produce three DateTime values, each taken as the loop
                                // runs.
                                List<DateTime> weatherLastUpdated = new ArrayList<>(weather.size());
                                for (@SuppressWarnings("unused") LocalWeather localWeather : weather) {
                                    weatherLastUpdated.add(new DateTime());
                                }

                                callback.onLocalWeatherReceived(weather, weatherLastUpdated);
                            }
                        }
                    });
                } catch (JsonSyntaxException e) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onLocalWeatherNotAvailable();
                        }
                    });
                    Log.e(TAG, "Json Syntax Exception parsing response: " + e.getMessage(), e);
                } catch (JsonIOException e) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onLocalWeatherNotAvailable();
                        }
                    });
                    Log.e(TAG, "Json IO Exception parsing response: " + e.getMessage(), e);
                    response.close();
                    return;
                }

                response.close();
            }
        });
    }

    /**
     * Called from OkHttp's threads when a search finishes; if cancelCallForTag already removed the
     * call, List.remove finds nothing and changes nothing.
     */
    private void removeCall(Call call) {
        synchronized (mCalls) {
            mCalls.remove(call);
        }
    }

    /**
     * Chooses the marine parameters for the data type, builds the URI from the location and those
     * parameters, and leaves the request, parsing and delivery to getLocalWeather(callback, uri).
     */
    @Override
    public void fetchWZWeatherMarineDataAtLocationWithMaxHoursAndForecastOrObservationsAndCallback(
            MarineDataRequestType typeOfMarineData,
            Location location,
            int maxNumberOfHoursOfData,
            WebServiceParameters.ForecastOrObservations forecastOrObservations,
            LocalWeatherCallback callback) {

        List<Pair<String, String>> params = _marineRequestParametersForTypeAndLocationAndMaxHoursAndForecastOrObservations(typeOfMarineData,
                location, maxNumberOfHoursOfData, forecastOrObservations);

        Uri requestDataUri = WebServiceURL.getLocalWeatherUri(location, params);
        getLocalWeather(callback, requestDataUri);
    }

    /**
     * Builds the snow-forecast URI without a location, since getUri takes only parameters. Unlike
     * most fetches here, the body is read fully as a string and passed through GsonConverter
     * before the typed parse, and a final catch-all turns any other exception into a not-available
     * callback.
     */
    @Override
    public void getAlpineSnowForecast(final LocalWeatherCallback callback, String campaignID) {
        Preconditions.checkNotNull(callback);

        Uri uri = null;
        List<Pair<String, String>> requestParams = null;

        requestParams = WebServiceParameters.getAlpineSnowForecast14Days(campaignID);
        if (requestParams != null) {
            uri = WebServiceURL.getUri(requestParams);
        }

        if (uri == null) {
            Log.e(TAG, "URL is null");
            callback.onLocalWeatherNotAvailable();
            return;
        }
        // Logs the host followed directly by the query string, without a separator, at warning
        // level.
        Log.w("TAG", "URL " + uri.getHost() + uri.getQuery());
        final Handler handler = new Handler(Looper.getMainLooper());
        Request request = new Request.Builder().url(uri.toString()).build();

        mClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onLocalWeatherNotAvailable();
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if (!response.isSuccessful()) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onLocalWeatherNotAvailable();
                        }
                    });
                    Log.e(TAG, "Response unsuccessful");
                    response.close();
                    return;
                }

                try {
                    // A new converter per response; it holds no state between calls other than its
                    // Type and Gson.
                    GsonConverter converter = new GsonConverter();
                    final GarvilorResponse garvilorResponse =
                            mGson.fromJson(converter.cleanJson(response.body().string()), GarvilorResponse.class);

                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onLocalWeatherReceived(garvilorResponse.getLocalWeather(), new DateTime());
                        }
                    });
                } catch (JsonSyntaxException e) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onLocalWeatherNotAvailable();
                        }
                    });
                    Log.e("TAG", "Json Syntax Exception parsing response: " + e.getMessage(), e);
                } catch (JsonIOException e) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onLocalWeatherNotAvailable();
                        }
                    });
                    Log.e("TAG", "Json IO Exception parsing response: " + e.getMessage(), e);
                    response.close();
                    return;
                } catch (Exception e) {
                    postNotAvailable(handler, callback);
                    Log.e("TAG", "Exception parsing response: " + e.getMessage(), e);
                }

                response.close();
            }
        });
    }

    /**
     * Clones the location so the state override below changes only the copy passed to the URL
     * builder, never the caller's object. The whole body sits in a catch-all, so an exception
     * while cloning or building the URI is only printed and no callback is made.
     */
    @Override
    public void getAnimator(final LocalWeatherCallback callback, Location location, AnimatorOptions options, String campaignID) {
        try {
            // When zoom level is STATE View
            Location locationCopy = (Location) location.clone();
            // Compared without regard to case, so "WZSTATE" and "wzstate" both switch the copy to
            // the state view.
            if ("wzstate".equalsIgnoreCase(options.zoomLevel) && locationCopy != null) {
                locationCopy.setType("STATE");
                // The copy's code becomes the original location's state, for example a location
                // whose state is "NSW" is requested with type "STATE" and code "NSW".
                locationCopy.setCode(location.getState());
            }

            Uri uri = WebServiceURL.getLocalWeatherUri(locationCopy,
                    WebServiceParameters.getRadarAnimatorParameters(options, locationCopy, campaignID));
            if (uri == null) {
                Log.e(TAG, "URL is null");
                callback.onLocalWeatherNotAvailable();
                return;
            }
            getLocalWeather(callback, uri);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Blocking version of the animator fetch: execute() runs on the calling thread, so this must
     * be called off the main thread, where Android rejects network access. A null URI, non-success
     * status, IO error or JSON error all give null; otherwise the result carries the time of
     * parsing.
     */
    @Override
    public LocalWeatherResult getAnimatorSync(Location location, AnimatorOptions options, String campaignID) {
        Preconditions.checkNotNull(location);
        Uri uri = WebServiceURL.getLocalWeatherUri(location,
                WebServiceParameters.getRadarAnimatorParameters(options, location, campaignID));
        if (uri == null) {
            return null;
        }

        Request request = new Request.Builder().url(uri.toString()).build();

        Call call = mClient.newCall(request);

        try {
            Response response = call.execute();

            if (response.isSuccessful()) {
                // The body is parsed before close, since charStream reads from the still-open
                // connection.
                GarvilorResponse garvilorResponse =
                        mGson.fromJson(response.body().charStream(), GarvilorResponse.class);

                response.close();
                return new LocalWeatherResult(garvilorResponse.getLocalWeather(), new DateTime());
            } else {
                response.close();
                // Only the status message is read after close, which does not touch the body.
                Log.e(TAG, "Error fetching local weather: " + response.message());
            }
        } catch (IOException e) {
            Log.e(TAG, "Error fetching local weather: " + e.getMessage(), e);
        } catch (JsonSyntaxException e) {
            Log.e(TAG, "Error parsing json response: " + e.getMessage(), e);
        } catch (JsonIOException e) {
            Log.e(TAG, "Json IO Exception parsing response: " + e.getMessage(), e);
        }

        return null;
    }

    /**
     * Uses the date-specific history parameters, unlike request type 2 in getLocalWeatherUri,
     * which builds history parameters from the campaign ID alone. A null URI is reported on the
     * calling thread; otherwise getLocalWeather(callback, uri) does the request.
     */
    @Override
    public void getHistoryWeather(LocalWeatherCallback callback, Location location, LocalDate date, String campaignID) {
        Uri uri = WebServiceURL.getLocalWeatherUri(location,
                WebServiceParameters.getHistoryParameters(date, campaignID));

        if (uri == null) {
            Log.e(TAG, "URL is null");
            callback.onLocalWeatherNotAvailable();
            return;
        }

        getLocalWeather(callback, uri);
    }

    @Override
    public void saveLocalWeather(LocalWeather weather, int requestType, Location location) {
        //Do Nothing
    }

    @Override
    public void saveAnimator(LocalWeather weather, Location location, AnimatorOptions options) {
        //Do Nothing
    }

    @Override
    public void saveHistoryWeather(LocalWeather weather, Location location, LocalDate date) {
        //Do Nothing
    }

    /**
     * Single-step fetch: the URI comes straight from the request type, with no location-check
     * request first. Unlisted request types give a null URI and an immediate not-available
     * callback on the calling thread.
     */
    @Override
    public void getLatestConditions(final LocalWeatherCallback callback, final int requestType, final Location location, String campaignID) {
        Preconditions.checkNotNull(callback);

        Uri uri = getLocalWeatherUri(requestType, location, campaignID);
        if (uri == null) {
            Log.e(TAG, "URL is null");
            callback.onLocalWeatherNotAvailable();
            return;
        }

        // Catches exceptions thrown before the call is enqueued, for example OkHttp's
        // IllegalArgumentException when the URI string is not a valid HTTP URL, and reports them
        // on the calling thread.
        try {
            getLocalWeather(callback, uri);
        } catch (Exception e) {
            callback.onLocalWeatherNotAvailable();
        }
    }

    @Override
    public void saveNewsItems(List<NewsItem> newsItems) {
        //Do Nothing
    }

    /**
     * Builds the news parameters for the campaign and leaves the request and delivery to the
     * shared news helper.
     */
    @Override
    public void getNewsItems(NewsCallback callback, String campaignID) {
        List<Pair<String, String>> parameters = WebServiceParameters.getNewsParameters(campaignID);

        _getNewsItemsWithWebserviceParameters(parameters, callback);
    }

    /**
     * Adapts the list-based news callback to a single-item one: the shared helper fetches the
     * list, and only its first item is passed on. An empty list and any failure both end in
     * onNewsItemNotAvailable.
     */
    @Override
    public void getNewsItemForID(String ID, final NewsItemCallback callback) {
        List<Pair<String, String>> parameters = WebServiceParameters.getParametersForNewsItemWithID(ID);

        _getNewsItemsWithWebserviceParameters(parameters, new GarvilorDataSource.NewsCallback() {
            @Override
            public void onNewsItemsReceived(List<NewsItem> newsItems, DateTime lastUpdated) {
                // Items after the first are dropped; for a list of three, only the item at index 0
                // reaches the caller.
                if (!newsItems.isEmpty()) {
                    callback.onNewsItemReceived(newsItems.get(0));
                } else {
                    callback.onNewsItemNotAvailable();
                }
            }

            @Override
            public void onNewsItemsNotAvailable() {
                callback.onNewsItemNotAvailable();
            }

            // Left empty, so request start and finish are not passed on to the single-item
            // callback.
            @Override
            public void onNetworkRequestStarted() {

            }

            @Override
            public void onNetworkRequestFinished() {

            }
        });
    }

    /**
     * Two-step fetch: first the location-check request is sent, and only when it returns success
     * and its body cleans and parses is the request for requestType sent through
     * getLocalWeather(callback, uri). The parsed check response is not read further. The result of
     * the second request is what reaches the callback; each failure along the way posts
     * not-available to the main thread.
     */
    @Override
    public void getLocalWeather(final LocalWeatherCallback callback, final int requestType, final Location location, final String campaignID) {
        Preconditions.checkNotNull(callback);
        final Handler handler = new Handler(Looper.getMainLooper());

        Uri uri = getLocationCheckUri(location, campaignID);

        Request request = new Request.Builder().url(uri.toString()).build();

        mClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onLocalWeatherNotAvailable();
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // The response is closed before the post here, which makes no difference since the
                // runnable does not read it.
                if (!response.isSuccessful()) {
                    Log.e(TAG, "Response unsuccessful");
                    response.close();
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onLocalWeatherNotAvailable();
                        }
                    });
                    return;
                }

                try {
                    GsonConverter converter = new GsonConverter();

                    final GarvilorResponse garvilorResponse =
                            mGson.fromJson(converter.cleanJson(response.body().string()), GarvilorResponse.class);

                    // The body was already read fully by string(), so the check response can be
                    // closed before the second request is built and sent.
                    response.close();
                    // Built on the OkHttp thread that delivered the check response; a request type
                    // with no matching builder stops here with not-available.
                    Uri uri = getLocalWeatherUri(requestType, location, campaignID);
                    if (uri == null) {
                        Log.e(TAG, "URL is null");
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                callback.onLocalWeatherNotAvailable();
                            }
                        });
                        return;
                    }

                    try {
                        // Enqueues the second request from inside this callback; that call has its
                        // own handler and posts its own results, so nothing more is delivered from
                        // this callback on success.
                        getLocalWeather(callback, uri);
                    } catch (Exception e) {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                callback.onLocalWeatherNotAvailable();
                            }
                        });
                    }
                } catch (JsonSyntaxException e) {
                    // A failed parse of the check response ends the request as not available;
                    // the second request is never made.
                    Log.e("TAG", "Json Syntax Exception parsing response: " + e.getMessage(), e);
                    postNotAvailable(handler, callback);
                } catch (JsonIOException e) {
                    Log.e("TAG", "Json IO Exception parsing response: " + e.getMessage(), e);
                    postNotAvailable(handler, callback);
                } catch (Exception e) {
                    Log.e("TAG", "Json IO Exception parsing response: " + e.getMessage(), e);
                    postNotAvailable(handler, callback);
                }

                response.close();
            }
        });
    }

    /**
     * Prunes a JSON object before it is parsed into the model: the text is read into a generic Map
     * with a default Gson, null values and empty arrays are removed, and the map is written back
     * to JSON. With a target of Object, Gson reads objects as LinkedTreeMap, arrays as ArrayList
     * and every number as Double, so an integer 5 in the input comes back out as 5.0.
     */
    class GsonConverter {

        private Type type;
        private Gson gson;

        public GsonConverter() {
            // The anonymous TypeToken subclass keeps the generic Map<String, Object> type at
            // runtime so Gson knows what to build.
            type = new TypeToken<Map<String, Object>>(){}.getType();
            gson = new Gson();
        }

        // Removes null values and empty arrays from the parsed JSON tree
        private void traverse(Iterator<Map.Entry<String, Object>> entryIterator) {
            while(entryIterator.hasNext()) {
                Map.Entry<String, Object> entry = entryIterator.next();
                if (entry.getValue() == null) {
                    entryIterator.remove();
                } else {
                    // Values here are the classes Gson produces for a Map<String, Object> target,
                    // such as String, Double, Boolean, ArrayList and LinkedTreeMap.
                    Class otype = entry.getValue().getClass();
                    if(otype.equals(ArrayList.class) == false &&
                       otype.equals(LinkedTreeMap.class) == false) {
                        // Strings, numbers and booleans are kept as they are; only arrays and
                        // objects are looked into.
                        continue;
                    }

                    if(otype.equals(ArrayList.class)) {
                        ArrayList<?> list = (ArrayList<?>) entry.getValue();
                        if(list.isEmpty()) {
                            entryIterator.remove();
                            continue;
                        }

                        // Only the first element's class decides how the whole list is handled, so
                        // a list that starts with a string or number is not descended into, and
                        // nested arrays are never walked.
                        Class<?> list_otype = list.get(0).getClass();
                        if(list_otype.equals(Map.class)) {
                            for (Map m : (ArrayList<Map>) list) {
                                Iterator i = m.entrySet().iterator();
                                traverse(i);
                            }
                        } else if(list_otype.equals(LinkedTreeMap.class)) {
                            // Each object in the list is cleaned recursively, which can leave it
                            // empty as in the example above.
                            for (LinkedTreeMap m : (ArrayList<LinkedTreeMap>) list) {
                                Iterator i = m.entrySet().iterator();
                                traverse(i);
                            }
                        }
                    } else if(otype.equals(LinkedTreeMap.class)) {
                        // A nested object is cleaned in place; it stays in its parent even if all
                        // of its entries are removed.
                        Iterator i = ((LinkedTreeMap) entry.getValue()).entrySet().iterator();
                        traverse(i);
                    }
                }
            }
        }

        public String cleanJson(String content) {
            // The top-level JSON must be an object; a top-level array fails Gson's parse with a
            // JsonSyntaxException, and a literal null gives a null map.
            Map<String, Object> map = (Map<String, Object>) gson.fromJson(content, type);
            Iterator i = map.entrySet().iterator();

            traverse(i);

            // The pruned map is written back as compact JSON, which the caller then parses with
            // mGson.
            String cleaned = gson.toJson(map);

            return cleaned;
        }
    }

    /**
     * Base single-request fetch that several methods hand their URI to. It expects a non-null URI,
     * enqueues the call, and posts each handled outcome to the main looper. Gson returns null for
     * an empty body, which is checked on the main thread and reported as not available instead of
     * passing null on.
     */
    public void getLocalWeather(final LocalWeatherCallback callback, Uri uri) {
        final Handler handler = new Handler(Looper.getMainLooper());
        Request request = new Request.Builder().url(uri.toString()).build();

        mClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onLocalWeatherNotAvailable();
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if (!response.isSuccessful()) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onLocalWeatherNotAvailable();
                        }
                    });
                    Log.e(TAG, "Response unsuccessful");
                    response.close();
                    return;
                }

                try {
                    final GarvilorResponse garvilorResponse =
                            mGson.fromJson(response.body().charStream(), GarvilorResponse.class);

                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            if(null != garvilorResponse) {
                                callback.onLocalWeatherReceived(garvilorResponse.getLocalWeather(), new DateTime());
                            }
                            else {
                                callback.onLocalWeatherNotAvailable();
                            }
                        }
                    });
                } catch (JsonSyntaxException e) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onLocalWeatherNotAvailable();
                        }
                    });
                    Log.e("TAG", "Json Syntax Exception parsing response: " + e.getMessage(), e);
                } catch (JsonIOException e) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onLocalWeatherNotAvailable();
                        }
                    });
                    Log.e("TAG", "Json IO Exception parsing response: " + e.getMessage(), e);
                    response.close();
                    return;
                }catch (Exception e) {
                    handler.post(new Runnable()
                    {
                        public void run()
                        {
                            callback.onLocalWeatherNotAvailable();
                        }
                    });
                    Log.e("TAG", "Exception parsing response: " + e.getMessage(), e);
                    response.close();
                    return;
                }

                response.close();
            }
        });
    }

    /**
     * Starts a new task for each call; AsyncTask.execute runs tasks one at a time on a shared
     * background thread, so two batch requests do not overlap.
     */
    public void getLocalWeatherMultiple(final WeatherTaskParam param) {

        MultipleWeatherRequestsOperation read = new MultipleWeatherRequestsOperation();
        read.execute(param);
    }

    /**
     * Blocking version of the two-step fetch: the location-check request runs first, its body is
     * cleaned and parsed, and only on success is the request for requestType sent. Both calls
     * block the calling thread. Any non-success status, a null second URI or an exception gives
     * null; success returns the second response's local weather with the time of parsing.
     */
    @Override
    public LocalWeatherResult getLocalWeatherSync(int requestType, Location location, String campaignID) {
        Preconditions.checkNotNull(location);
        Uri uri = getLocationCheckUri(location, campaignID);

        Request request = new Request.Builder().url(uri.toString()).build();
        Call call = mClient.newCall(request);

        try {
            // Created before the first call so the check body can be cleaned right after it
            // arrives.
            GsonConverter converter = new GsonConverter();
            Response response = call.execute();

            if (response.isSuccessful()) {
                GarvilorResponse garvilorResponse =
                        mGson.fromJson(converter.cleanJson(response.body().string()), GarvilorResponse.class);

                response.close();
                uri = getLocalWeatherUri(requestType, location, campaignID);
                if (uri == null) {
                    return null;
                }
                request = new Request.Builder().url(uri.toString()).build();
                call = mClient.newCall(request);
                // Reuses the request, call and response variables; the first response has already
                // been closed above.
                response = call.execute();
                if (response.isSuccessful()) {
                    garvilorResponse = mGson.fromJson(response.body().charStream(), GarvilorResponse.class);
                    response.close();
                    return new LocalWeatherResult(garvilorResponse.getLocalWeather(), new DateTime());
                } else {
                    response.close();
                    Log.e(TAG, "Error fetching local weather: " + response.message());
                }
            } else {
                response.close();
                Log.e(TAG, "Error fetching local weather for location check: " + response.message());
            }
        } catch (IOException e) {
            Log.e(TAG, "Error fetching local weather: " + e.getMessage(), e);
        } catch (JsonSyntaxException e) {
            Log.e(TAG, "Error parsing json response: " + e.getMessage(), e);
        } catch (JsonIOException e) {
            Log.e(TAG, "Json IO Exception parsing response: " + e.getMessage(), e);
        } catch (Exception e) {
            Log.e(TAG, "Unable to parse json: " + e.getMessage(), e);
        }

        return null;
    }

    /**
     * Single-step fetch whose URI comes from the request type alone; unlisted types are reported
     * as not available straight away on the calling thread.
     */
    @Override
    public void getMarineWinds(final LocalWeatherCallback callback, int requestType, Location location, String campaignID) {
        Preconditions.checkNotNull(callback);

        Uri uri = getLocalWeatherUri(requestType, location, campaignID);
        if (uri == null) {
            Log.e(TAG, "URL is null");
            callback.onLocalWeatherNotAvailable();
            return;
        }

        getLocalWeather(callback, uri);
    }

    /**
     * Type 16 uses the snow-region map parameters and every other type the location-search
     * parameters. The private overload then builds a URI only for types 3 and 16, so other types
     * end in an immediate not-available callback.
     */
    @Override
    public void getMultipleLocalWeather(final LocalWeatherMultipleCallback callback, int requestType, String mapReplace,
                                        String[] locationList, String campaignID) {
        if (requestType == 16) {
            getMultipleLocalWeather(callback, requestType, mapReplace, locationList,
                    WebServiceParameters.getSnowRegionMapWeatherParameters(campaignID));
        } else {
            getMultipleLocalWeather(callback, requestType, mapReplace, locationList,
                    WebServiceParameters.getLocationSearchWeatherParameters(campaignID));
        }

    }

    /**
     * Uses the snow-region parameters for every request type, but the private overload still
     * builds a URI only for types 3 and 16.
     */
    @Override
    public void getMultipleLocalWeatherForSnowRegionMap(final LocalWeatherMultipleCallback callback,
                                                        int requestType, String mapReplace,
                                                        String[] locationList, String campaignID) {
        getMultipleLocalWeather(callback, requestType, mapReplace, locationList,
                WebServiceParameters.getSnowRegionMapWeatherParameters(campaignID));
    }

    /**
     * Fetches by request type like getMarineWinds, but delivers the response's countries to a
     * provinces callback, with no timestamp.
     */
    public void getProvinceData(final ProvincesCallback callback, int lsRequestType, Location location, String campaignID) {
        Preconditions.checkNotNull(callback);

        Uri uri = getLocalWeatherUri(lsRequestType, location, campaignID);
        if (uri == null) {
            Log.e(TAG, "URL is null");
            callback.onLocalWeatherNotAvailable();
            return;
        }

        final Handler handler = new Handler(Looper.getMainLooper());
        Request request = new Request.Builder().url(uri.toString()).build();

        mClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onLocalWeatherNotAvailable();
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if (!response.isSuccessful()) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onLocalWeatherNotAvailable();
                        }
                    });
                    Log.e(TAG, "Response unsuccessful");
                    response.close();
                    return;
                }

                try {
                    final GarvilorResponse garvilorResponse =
                            mGson.fromJson(response.body().charStream(), GarvilorResponse.class);

                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            // Calls the provinces callback's own onLocalWeatherReceived overload,
                            // which takes only the country data.
                            callback.onLocalWeatherReceived(garvilorResponse.getCountries());
                        }
                    });
                } catch (JsonSyntaxException e) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onLocalWeatherNotAvailable();
                        }
                    });
                    Log.e("TAG", "Json Syntax Exception parsing response: " + e.getMessage(), e);
                } catch (JsonIOException e) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onLocalWeatherNotAvailable();
                        }
                    });
                    Log.e("TAG", "Json IO Exception parsing response: " + e.getMessage(), e);
                    response.close();
                    return;
                }

                response.close();
            }
        });
    }

    /**
     * The location goes into the parameters, and the URI is built from those alone with getUri. A
     * null URI is reported at once on the calling thread; otherwise results are posted to the main
     * looper.
     */
    @Override
    public void getProximityAlerts(final ProximityAlertsCallback callback, Location location, String campaignID) {
        Preconditions.checkNotNull(callback);

        Uri uri = WebServiceURL.getUri(WebServiceParameters.getLightningProximityAlertParameters(location, campaignID));
        if (uri == null) {
            Log.e(TAG, "URL is null");
            callback.onProximityAlertsNotAvailable();
            return;
        }

        final Handler handler = new Handler(Looper.getMainLooper());
        Request request = new Request.Builder().url(uri.toString()).build();

        mClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.e(TAG, "Failure fetching proximity alerts: " + e.getMessage(), e);

                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onProximityAlertsNotAvailable();
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if (!response.isSuccessful()) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onProximityAlertsNotAvailable();
                        }
                    });
                    Log.e(TAG, "Proximity alerts response unsuccessful");
                    response.close();
                    return;
                }

                try {
                    final GarvilorResponse garvilorResponse =
                            mGson.fromJson(response.body().charStream(), GarvilorResponse.class);

                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onProximityAlertsReceived(garvilorResponse.getProximityAlerts(), new DateTime());
                        }
                    });
                } catch (JsonSyntaxException e) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onProximityAlertsNotAvailable();
                        }
                    });
                    Log.e(TAG, "Json Syntax Exception parsing response: " + e.getMessage(), e);
                } catch (JsonIOException e) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onProximityAlertsNotAvailable();
                        }
                    });
                    Log.e(TAG, "Json IO Exception parsing response: " + e.getMessage(), e);
                    response.close();
                    return;
                }

                response.close();
            }
        });
    }

    /**
     * Same shape as getAlpineSnowForecast without the cleaning pass: the URI is built from the
     * campaign parameters alone and the body is streamed straight into the typed parse.
     */
    @Override
    public void getSnowReport(final LocalWeatherCallback callback, String campaignID) {
        Preconditions.checkNotNull(callback);

        Uri uri = null;
        List<Pair<String, String>> requestParams = null;

        requestParams = WebServiceParameters.getSnowReport(campaignID);
        if (requestParams != null) {
            uri = WebServiceURL.getUri(requestParams);
        }

        if (uri == null) {
            Log.e(TAG, "URL is null");
            callback.onLocalWeatherNotAvailable();
            return;
        }
        final Handler handler = new Handler(Looper.getMainLooper());
        Request request = new Request.Builder().url(uri.toString()).build();

        mClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onLocalWeatherNotAvailable();
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if (!response.isSuccessful()) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onLocalWeatherNotAvailable();
                        }
                    });
                    Log.e(TAG, "Response unsuccessful");
                    response.close();
                    return;
                }

                try {
                    final GarvilorResponse garvilorResponse =
                            mGson.fromJson(response.body().charStream(), GarvilorResponse.class);

                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onLocalWeatherReceived(garvilorResponse.getLocalWeather(), new DateTime());
                        }
                    });
                } catch (JsonSyntaxException e) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onLocalWeatherNotAvailable();
                        }
                    });
                    Log.e("TAG", "Json Syntax Exception parsing response: " + e.getMessage(), e);
                } catch (JsonIOException e) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onLocalWeatherNotAvailable();
                        }
                    });
                    Log.e("TAG", "Json IO Exception parsing response: " + e.getMessage(), e);
                    response.close();
                    return;
                }

                response.close();
            }
        });
    }

    /**
     * Sends the given URI as a plain GET on a background AsyncTask and does not read the reply;
     * nothing reports back to the caller.
     */
    @Override
    public void saveNotifications(Uri requestDataUri) {
        new Handler(Looper.getMainLooper());
        new ProcessNotificationRego().execute(new Uri[]{requestDataUri});
    }

    @Override
    public void saveProximityAlerts(List<ProximityAlert> proximityAlerts, Location location) {
        // Do Nothing
    }

    /**
     * Cancels every tracked call with the same tag before starting the new one, so rapid searches
     * with one tag leave only the latest running. The tag is set on the request so
     * cancelCallForTag can find it later. A null URI is reported straight away, before any
     * cancellation, so an earlier search with the tag keeps running.
     */
    @Override
    public void searchForLocations(final LocationSearchCallback callback, String searchString, final String tag, String campaignID) {
        Uri uri = WebServiceURL.getLocationSearchUri(searchString, campaignID);

        if (uri == null) {
            callback.onLocationSearchResultsNotAvailable();
            return;
        }
        final Handler handler = new Handler(Looper.getMainLooper());

        cancelCallForTag(tag);
        Request request = new Request.Builder().url(uri.toString()).tag(tag).build();
        Call call = mClient.newCall(request);
        // Added before enqueue so the call is tracked even if it finishes very fast, since
        // removeCall runs from the callback.
        addCall(call);

        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.e(TAG, "Failure performing search: " + e.getMessage(), e);
                // An OkHttp call cancelled by a later search ends here with an IOException, so the
                // superseded search's callback also receives not-available.
                removeCall(call);

                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onLocationSearchResultsNotAvailable();
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // Removed first so the list never keeps a finished call, whichever branch follows.
                removeCall(call);
                // A cancel can land after the response arrived; the canceled check drops that
                // result so a superseded search does not deliver results.
                if (!response.isSuccessful() || call.isCanceled()) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onLocationSearchResultsNotAvailable();
                        }
                    });
                    Log.e(TAG, "Response unsuccessful");
                    response.close();
                    return;
                }

                try {
                    final GarvilorResponse garvilorResponse =
                            mGson.fromJson(response.body().charStream(), GarvilorResponse.class);

                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onLocationSearchResultsReceived(garvilorResponse.getAllLocations());
                        }
                    });
                } catch (JsonSyntaxException e) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onLocationSearchResultsNotAvailable();
                        }
                    });
                    Log.e(TAG, "Json Syntax Exception parsing response: " + e.getMessage(), e);
                } catch (JsonIOException e) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onLocationSearchResultsNotAvailable();
                        }
                    });
                    Log.e(TAG, "Json IO Exception parsing response: " + e.getMessage(), e);
                    response.close();
                    return;
                }

                response.close();
            }
        });
    }

    /**
     * Fetches weather for each location in turn on the background thread, serving it from
     * CacheUtils when a cached entry is returned and otherwise requesting it and caching the
     * result. The returned list holds only locations that succeeded, in input order, so positions
     * may not match the input list when a fetch fails or is skipped.
     */
    private class MultipleWeatherRequestsOperation extends AsyncTask<WeatherTaskParam, Void, List<LocalWeather>> {


        /**
         * Kept so onPostExecute, which runs later on the main thread, can reach the callback from
         * the same parameter.
         */
        private WeatherTaskParam mWeatherTaskParam;

        @Override
        protected List<LocalWeather> doInBackground(WeatherTaskParam... params) {
            List<LocalWeather> localWeatherList = new ArrayList<>();

            // Only the first parameter is used; any others passed to execute are ignored.
            mWeatherTaskParam = params[0];

            for (Location l : mWeatherTaskParam.getLocations()) {

                try {

                    // The prefix is passed with the context and location, so the same location can
                    // be cached separately for different prefixes.
                    LocalWeather w = CacheUtils.getCachedWeather(mWeatherTaskParam.getContext(), l, mWeatherTaskParam.getPrefix());


                    if (w == null) { //cache has expired fetch data from server
                        // Built from each location plus the shared request parameters of the task.
                        String url = WebServiceURL.getLocalWeatherUri(l, mWeatherTaskParam.getRequestParameters()).toString();

                        // Custom locations request their observations with the custom type
                        if (mWeatherTaskParam.getPrefix() == 23) {
                            String weatherDataType = l.getWeatherDataType();
                            if (weatherDataType != null && weatherDataType.equalsIgnoreCase("CUSTM")) {
                                // String.replace changes every occurrence, for example
                                // "...&obs=2&..." becomes "...&obs=2(type=custom)&...".
                                if (url.contains("obs=2")) {
                                    String newContent = "obs=2(type=custom)";
                                    url = url.replace("obs=2", newContent);
                                }
                            }
                        }


                        Request request = new Request.Builder().url(url).build();

                        // Uses the shared client with its interceptors, from this background
                        // thread.
                        Call call = mClient.newCall(request);

                        // This runs synchronously on the AsyncTask thread, so the locations are
                        // fetched one after another. A location with an unsuccessful status is
                        // skipped.
                        Response response = call.execute();

                        final GarvilorResponse garvilorResponse;
                        try {
                            if (!response.isSuccessful()) {
                                Log.e(TAG, "Error fetching weather data: " + response.message());
                                // The continue still runs the finally block, so a failed response
                                // is closed before the next location is tried.
                                continue;
                            }
                            garvilorResponse =
                                    mGson.fromJson(response.body().charStream(), GarvilorResponse.class);
                        } finally {
                            response.close();
                        }


                        // Gson gives null for an empty body; that location is then left out of the
                        // result without touching the cache.
                        if (garvilorResponse != null) {

                            LocalWeather localWeather = garvilorResponse.getLocalWeather();
                            // The fresh result is cached under the same prefix it was looked up
                            // with, so the next run for this location may be served from the
                            // cache.
                            CacheUtils.saveWeatherData(mWeatherTaskParam.getContext(), l, localWeather, mWeatherTaskParam.getPrefix());
                            localWeatherList.add(localWeather);


                        }
                    } else {
                        localWeatherList.add(w);
                    }


                } catch (Exception e) {
                    // A failure for one location is logged and the loop moves on to the next, so
                    // one bad location does not stop the batch.
                    Log.e(TAG, "Error fetching weather data " + e.fillInStackTrace());
                }
            }

            return localWeatherList;
        }

        @Override
        protected void onProgressUpdate(Void... values) {

        }

        @Override
        protected void onPreExecute() {


        }

        @Override
        protected void onPostExecute(List<LocalWeather> aVoid) {

            // Runs on the main thread and gives the whole list a single timestamp, taken at
            // delivery.
            mWeatherTaskParam.getCallback().onLocalWeatherReceived(aVoid, new DateTime());

        }
    }

    /**
     * Sends a GET for the first URI on a background thread using a new OkHttpClient with default
     * settings, so the host and logging interceptors of the shared client are not applied to this
     * request.
     */
    class ProcessNotificationRego extends AsyncTask<Uri, Void, Void> {
        private Exception exception;

        protected Void doInBackground(Uri... urls) {
            try {
                // Building the request throws if the URI is null or its string is not a valid HTTP
                // URL; the outer catch stores that exception in the field.
                Request request = new Request.Builder().url(urls[0].toString()).build();

                try {
                    // Errors during the call itself are only printed; the response is not
                    // inspected.
                    new OkHttpClient().newCall(request).execute();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } catch (Exception e) {
                this.exception = e;
            }
            return null;
        }

        /**
         * Nothing is done on the main thread after the request.
         */
        protected void onPostExecute(Void aVoid) {

        }
    }
}
