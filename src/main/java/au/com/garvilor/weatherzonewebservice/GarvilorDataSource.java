/*
 * Declares the contract between callers and the weather data layer: int request-type codes,
 * callback interfaces, and the fetch and save operations. Most fetch methods return nothing and
 * report through a callback. Each callback pairs a success method with a not-available method.
 * Callbacks that extend NetworkCallback are also told when the network request starts and when it
 * finishes. getLocalWeatherSync and getAnimatorSync instead return a LocalWeatherResult directly.
 * Save methods take data to store, in most cases together with the location and other values it
 * was requested with.
 */
package au.com.garvilor.weatherzonewebservice;

import android.net.Uri;

import au.com.garvilor.weatherzonewebservice.model.Country;
import au.com.garvilor.weatherzonewebservice.model.LocalWeather;
import au.com.garvilor.weatherzonewebservice.model.Location;
import au.com.garvilor.weatherzonewebservice.model.NewsItem;
import au.com.garvilor.weatherzonewebservice.model.ProximityAlert;
import au.com.garvilor.weatherzonewebservice.model.animator.AnimatorOptions;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.List;

import org.joda.time.DateTime;
import org.joda.time.LocalDate;

public interface GarvilorDataSource {
    /**
     * Codes passed as the int requestType argument. Every constant here has its own value, so one
     * int is enough to tell the requests apart.
     */
    int REQUEST_TYPE_DEFAULT = 0;
    int REQUEST_TYPE_HISTORY = 1;
    int REQUEST_TYPE_HISTORY_SUMMARY = 2;
    int REQUEST_TYPE_SEARCH_PAGE = 3;
    int  REQUEST_TYPE_MARINE= 4;
    int REQUEST_TYPE_NEWS = 5;
    int REQUEST_TYPE_WARNINGS = 6;
    int REQUEST_TYPE_LOCATION_SEARCH = 7;
    int REQUEST_TYPE_PROXIMITY_ALERTS = 8;
    int REQUEST_TYPE_WIDGET = 9;
    int REQUEST_TYPE_NOTIFICATION = 10;
    int REQUEST_TYPE_ANIMATOR = 11;
    int REQUEST_TYPE_RAINFALL_FORECAST = 12;
    int REQUEST_TYPE_SYNOPTIC = 13;
    int REQUEST_TYPE_MARINE_WINDS = 14;
    int REQUEST_TYPE_SNOW_FORECAST = 15;
    int REQUEST_TYPE_SNOW_REGION_MAP = 16;
    int REQUEST_TYPE_DEFAULT_NEW = 17;
    int REQUEST_TYPE_PROVINCE_NAME = 18;
    int REQUEST_TYPE_DEFAULT_SA = 19;
    int REQUEST_TYPE_DEFAULT_NEW_SA = 20;
    int REQUEST_TYPE_PROVINCES = 21;
    int REQUEST_TYPE_DEFAULT_MIN = 22;
    int REQUEST_TYPE_DEFAULT_OBS = 23;
    int REQUEST_TYPE_DEFAULT_FORECAST = 24;
    int REQUEST_TYPE_DEFAULT_WAVES = 25;
    int REQUEST_TYPE_GRAPH = 26;
    int REQUEST_TYPE_CALENDAR = 27;
    int REQUEST_TYPE_CONDITIONS = 29;

    /**
     * Start and finish hooks shared by most of the callback types below.
     */
    interface NetworkCallback {
        void onNetworkRequestStarted();
        void onNetworkRequestFinished();
    }

    /**
     * Callback for one location: success delivers the weather with the time it was fetched, and
     * the not-available method gives no reason.
     */
    interface LocalWeatherCallback extends NetworkCallback {
        void onLocalWeatherReceived(LocalWeather localWeather, DateTime fetchedTime);
        void onLocalWeatherNotAvailable();
    }

    /**
     * Like LocalWeatherCallback, but it delivers a list of results that share a single fetch time.
     */
    interface MultipleLocalWeatherCallback extends NetworkCallback {
        void onLocalWeatherReceived(List<LocalWeather> localWeathers, DateTime fetchedTime);
        void onLocalWeatherNotAvailable();
    }

    /**
     * Unlike the two callbacks above, this does not extend NetworkCallback, so implementers get no
     * start or finish hooks. It receives a separate list of fetch times next to the list of
     * results.
     */
    interface LocalWeatherMultipleCallback{
        void onLocalWeatherReceived(List<LocalWeather> localWeather, List<DateTime> fetchedTime);
        void onLocalWeatherNotAvailable();
    }

    /**
     * Delivers a list of Country objects, although its methods keep the local-weather names.
     */
    interface ProvincesCallback extends NetworkCallback {
        void onLocalWeatherReceived(List<Country> result);
        void onLocalWeatherNotAvailable();
    }
    /**
     * Also stands outside NetworkCallback, so there are no start or finish hooks here either.
     */
    interface ProximityAlertsCallback {
        void onProximityAlertsReceived(List<ProximityAlert> localWeather, DateTime fetchedTime);
        void onProximityAlertsNotAvailable();
    }

    /**
     * Hands back the raw JSON response text rather than a parsed model.
     */
    interface NotificationsCallback extends NetworkCallback {
        void onResponseReceived(String jsonResponse);
        void onResponseNotAvailable();
    }


    interface NewsCallback  extends  NetworkCallback {
        void onNewsItemsReceived(List<NewsItem> newsItems, DateTime fetchedTime);
        void onNewsItemsNotAvailable();
    }

    interface NewsItemCallback extends NetworkCallback{
        void onNewsItemReceived(NewsItem newsItem);
        void onNewsItemNotAvailable();
    }

    interface LocationSearchCallback extends NetworkCallback{
        void onLocationSearchResultsReceived(List<Location> location);
        void onLocationSearchResultsNotAvailable();
    }

    /**
     * Selects which kind of marine data the marine fetch method below asks for.
     */
    enum MarineDataRequestType {
        MARINE_WAVE_DATA_REQUEST,
        MARINE_CURRENT_DATA_REQUEST,
        MARINE_SEA_SURFACE_TEMPERATURE_DATA_REQUEST,
        MARINE_TIDES_DATA_REQUEST,
        MARINE_WIND_DATA_REQUEST
    }

    // Marks int parameters that hold one of the REQUEST_TYPE_ constants.
    @Retention(RetentionPolicy.SOURCE)
    public @interface LocalWeatherRequestType{}

    /**
     * Asynchronous fetch for one location: the result or the not-available signal arrives through
     * the callback, not as a return value.
     */
    void getLocalWeather(LocalWeatherCallback callback, @LocalWeatherRequestType int requestType,
                         Location location, String requestTag);

    void getNewsItems(NewsCallback callback, String requestTag);
    void getLatestConditions(LocalWeatherCallback callback, int requestType, Location location, String requestTag);
    void getNewsItemForID(String newsItemID, NewsItemCallback callback);

    void getMarineWinds(LocalWeatherCallback callback, int requestType, Location location, String requestTag);

    void getHistoryWeather(LocalWeatherCallback callback, Location location, LocalDate date, String requestTag);

    void getAlpineSnowForecast(LocalWeatherCallback callback,String requestTag);

    /**
     * Fetches several locations in one call, given both a query string and an array of locations.
     * Results arrive through LocalWeatherMultipleCallback.
     */
    void getMultipleLocalWeather(LocalWeatherMultipleCallback callback, int requestType, String query, String[] locationList, String requestTag);

    void getSnowReport(LocalWeatherCallback callback,String requestTag);

    void getMultipleLocalWeatherForSnowRegionMap(LocalWeatherMultipleCallback callback, int requestType, String query, String[] locationList, String requestTag);

    void searchForLocations(LocationSearchCallback callback, String searchStr, String productt,String requestTag);

    void getProximityAlerts(ProximityAlertsCallback callback, Location location, String requestTag);

    /**
     * Blocking counterpart of getLocalWeather: returns the weather and its fetch time together
     * instead of calling back.
     */
    LocalWeatherResult getLocalWeatherSync(@LocalWeatherRequestType int requestType, Location location, String requestTag);

    void saveNewsItems(List<NewsItem> newsItems);
    void saveProximityAlerts(List<ProximityAlert> weatherWarnings, Location location);
    void saveNotifications(Uri contentUri);
    void getAnimator(LocalWeatherCallback callback, Location location, AnimatorOptions animatorOptions,String rquestType);

    /**
     * Blocking counterpart of getAnimator, with the same arguments minus the callback.
     */
    LocalWeatherResult getAnimatorSync(Location location, AnimatorOptions animatorOptions,String rquestType);

    void saveAnimator(LocalWeather localWeather, Location location, AnimatorOptions animatorOptions);

    /**
     * Picks the marine data kind with an enum instead of an int code, and also takes a maxHours
     * count and a forecast-or-observations choice.
     */
    void fetchWZWeatherMarineDataAtLocationWithMaxHoursAndForecastOrObservationsAndCallback(MarineDataRequestType requestType,Location location, int maxHours, WebServiceParameters.ForecastOrObservations forecastOrObservations, LocalWeatherCallback callback);

    /**
     * Return type of the blocking fetches. Its fields are public, so callers read them directly
     * and can reassign them.
     */
    class LocalWeatherResult {
        public LocalWeather localWeather;
        public DateTime fetchedTime;

        public LocalWeatherResult(LocalWeather localWeather, DateTime fetchedTime) {
            this.localWeather = localWeather;
            this.fetchedTime = fetchedTime;
        }
    }

    /**
     * Stores weather obtained for a given request type and location.
     */
    void saveLocalWeather(LocalWeather localWeather, @LocalWeatherRequestType int requestType,
                          Location location);

    /**
     * History data is stored with its date as well as its location.
     */
    void saveHistoryWeather(LocalWeather localWeather, Location location, LocalDate date);
}
