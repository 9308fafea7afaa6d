/*
 * Serves weather, animator, history, news, proximity-alert and location-search data by combining a
 * remote data source with a local one behind a single lazily created instance. Most cached reads
 * ask the local source first and check the stored fetch time against a per-request-type window in
 * isValidCacheTime. On a miss or a stale entry they fall back to a private ...FromRemoteDataSource
 * helper, which writes the result into the local source before passing it to the caller. News,
 * history and proximity alerts also use a longer window from isValidHardCacheTime, so a caller can
 * receive cached data and then a fresh network result. Several calls go straight to the remote
 * source without caching, and the repository's own save methods do nothing apart from
 * saveNotifications.
 */
package au.com.garvilor.weatherzonewebservice;

import android.net.Uri;
import android.util.Log;

import au.com.garvilor.weatherzonewebservice.model.LocalWeather;
import au.com.garvilor.weatherzonewebservice.model.Location;
import au.com.garvilor.weatherzonewebservice.model.NewsItem;
import au.com.garvilor.weatherzonewebservice.model.ProximityAlert;
import au.com.garvilor.weatherzonewebservice.model.animator.AnimatorOptions;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.joda.time.DateTime;
import org.joda.time.LocalDate;

import static au.com.garvilor.weatherzonewebservice.Preconditions.checkNotNull;

/**
 * Implements the same GarvilorDataSource contract as the two sources it wraps, so callers can use
 * it in place of either.
 */
public class GarvilorRepository implements GarvilorDataSource {

    /**
     * Log tag for the cache-miss messages written with Log.d.
     */
    private static final String TAG = "WZRepository";

    /**
     * Single shared instance built by getInstance and cleared by destroyInstance; it keeps
     * whichever sources the first getInstance call supplied.
     */
    private static GarvilorRepository sInstance;
    /**
     * Cache side: read first by most getters and written by the refreshLocalDataSource overloads
     * after each successful remote fetch.
     */
    private final GarvilorDataSource mLocalDataSource;
    /**
     * Network side: consulted on a cache miss or stale entry, and called directly by the uncached
     * operations.
     */
    private final GarvilorDataSource mRemoteDataSource;

    // Prevent direct instantiation.
    private GarvilorRepository(
            GarvilorDataSource remoteDataSource, GarvilorDataSource localDataSource) {
        mRemoteDataSource = checkNotNull(remoteDataSource);
        mLocalDataSource = checkNotNull(localDataSource);
    }

    /**
     * Returns codes1 followed by each code of codes2 not already present, comparing
     * case-insensitively against everything added so far. Example: ["A","b"] and ["B","c","c"]
     * give ["A","b","c"], since "B" matches "b" and the second "c" matches the first; duplicates
     * inside codes1 are kept because codes1 is copied as is. The result is the list of codes to
     * re-request, so a code found in both arrays is requested once.
     */
    private String[] combineCodesList(String[] codes1, String[] codes2) {
        List<String> codes = new ArrayList<>();
        Collections.addAll(codes, codes1);
        for (String code: codes2) {
            boolean found = false;
            for (String foundCode : codes) {
                if (code.equalsIgnoreCase(foundCode)) {
                    found = true;
                    break;
                }
            }
            if (!found) {
                codes.add(code);
            }
        }
        return codes.toArray(new String[codes.size()]);
    }

    /**
     * Drops the shared instance so the next getInstance call builds a new repository with the
     * sources it is given.
     */
    public static void destroyInstance() {
        sInstance = null;
    }

    /**
     * Collects the code of every entry whose fetch time fails isValidCacheTime for the given
     * request type. fetchedTimes is read by the same index as localWeather, so the two lists must
     * be parallel and fetchedTimes at least as long; a null time counts as stale. For types 0, 6,
     * 9, 12, 13 and 17 every entry is returned, since isValidCacheTime rejects those types
     * outright.
     */
    private String[] findInvalidCacheCodes(List<LocalWeather> localWeather, List<DateTime> fetchedTimes, int requestType) {
        List<String> invalidCacheCodes = new ArrayList<>();
        for (int i = 0; i < localWeather.size(); i++) {
            DateTime fetchedTime = fetchedTimes.get(i);
            if (!isValidCacheTime(fetchedTime, requestType)) {
                invalidCacheCodes.add(localWeather.get(i).getCode());
            }
        }
        return invalidCacheCodes.toArray(new String[invalidCacheCodes.size()]);
    }

    /**
     * Returns each requested code that has no entry in localWeatherList with an equal code
     * ignoring case, in request order. Example: requesting ["syd","mel"] when the list holds only
     * "SYD" yields ["mel"]. A code repeated in the request is returned once per occurrence.
     */
    private String[] findMissingCodes(String[] codes, List<LocalWeather> localWeatherList) {
        List<String> missingCodes = new ArrayList<>();
        for (String code: codes) {
            boolean found = false;
            for (LocalWeather localWeather: localWeatherList) {
                if (code.equalsIgnoreCase(localWeather.getCode())) {
                    found = true;
                    break;
                }
            }
            if (!found) {
                missingCodes.add(code);
            }
        }
        return missingCodes.toArray(new String[missingCodes.size()]);
    }

    /**
     * Fetches the animator from the network, stores it in the local source keyed by location and
     * options, then reports it. The caller's started signal fires here, before the request, and
     * finished fires after either outcome.
     */
    private void getAnimatorFromRemoteDataSource(
            final LocalWeatherCallback callback, final Location location, final AnimatorOptions options,
            String osVersion) {
        callback.onNetworkRequestStarted();
        mRemoteDataSource.getAnimator(new LocalWeatherCallback() {
            @Override
            public void onLocalWeatherReceived(LocalWeather localWeather, DateTime fetchedTime) {
                refreshLocalDataSource(localWeather, location, options);
                callback.onLocalWeatherReceived(localWeather, fetchedTime);
                callback.onNetworkRequestFinished();
            }

            @Override
            public void onLocalWeatherNotAvailable() {
                callback.onLocalWeatherNotAvailable();
                callback.onNetworkRequestFinished();
            }

            // Signals from the wrapped source are dropped because this helper already reported
            // start and reports finish itself after the reply.
            @Override
            public void onNetworkRequestStarted() {

            }

            @Override
            public void onNetworkRequestFinished() {

            }

        }, location, options, osVersion);
        return;
    }

    /**
     * Same flow as the animator helper for month-to-date history: signal start, fetch remotely,
     * save under location and month, report, signal finish.
     */
    private void getHistoryWeatherFromRemoteDataSource(
            final LocalWeatherCallback callback, final Location location, final LocalDate monthToDateMonth,
            String osVersion) {
        callback.onNetworkRequestStarted();
        mRemoteDataSource.getHistoryWeather(new LocalWeatherCallback() {
            @Override
            public void onLocalWeatherReceived(LocalWeather localWeather, DateTime fetchedTime) {
                refreshLocalDataSource(localWeather, location, monthToDateMonth);
                callback.onLocalWeatherReceived(localWeather, fetchedTime);
                callback.onNetworkRequestFinished();
            }

            @Override
            public void onLocalWeatherNotAvailable() {
                callback.onLocalWeatherNotAvailable();
                callback.onNetworkRequestFinished();
            }

            @Override
            public void onNetworkRequestStarted() {

            }

            @Override
            public void onNetworkRequestFinished() {

            }

        }, location, monthToDateMonth, osVersion);
    }

    /**
     * Creates the repository on the first call only; later calls return the existing instance and
     * ignore their arguments until destroyInstance clears it.
     */
    public static GarvilorRepository getInstance(
            GarvilorDataSource remoteDataSource, GarvilorDataSource localDataSource) {
        if (sInstance == null) {
            sInstance = new GarvilorRepository(remoteDataSource, localDataSource);
        }
        return sInstance;
    }

    /**
     * Builds the wrapper callback used by both multi-location reads. On a result it first hands
     * the list to the caller, then asks the remote source again for codes that were requested but
     * absent, plus codes whose fetch time is stale for requestType. The caller may therefore
     * receive onLocalWeatherReceived twice: once with the first list and once with only the
     * refetched entries.
     */
    private LocalWeatherMultipleCallback getMultipleLocalWeatherCallback(
            final LocalWeatherMultipleCallback callback,
                                                                final int requestType,
                                                                final String locType,
                                                                final String[] locCodes,
            String osVersion) {
        LocalWeatherMultipleCallback cb = new LocalWeatherMultipleCallback() {
            @Override
            public void onLocalWeatherReceived(List<LocalWeather> localWeatherList, List<DateTime> fetchedTimes) {
                // Delivering before the staleness check lets the caller show whatever exists at
                // once; the follow-up fetch then delivers the refetched entries as a separate
                // call.
                callback.onLocalWeatherReceived(localWeatherList, fetchedTimes);
                final String[] missingCodes = findMissingCodes(locCodes, localWeatherList);
                final String[] invalidCacheCodes = findInvalidCacheCodes(localWeatherList, fetchedTimes, requestType);
                // Example: request ["a","b","c"] when the list holds a fresh "a" and a stale "b"
                // gives missing ["c"], stale ["b"], and a fetch of ["c","b"].
                String[] allCodesToFetch = combineCodesList(missingCodes, invalidCacheCodes);
                if (allCodesToFetch != null && allCodesToFetch.length > 0) {
                    // The remote helper's callback does not run this check again, so at most one
                    // follow-up request is made per delivered list.
                    getMultipleLocalWeatherFromRemoteDataSource(callback, requestType, locType, allCodesToFetch, osVersion);
                }
            }

            @Override
            public void onLocalWeatherNotAvailable() {
                // With no data at all, every requested code goes to the network, not just a
                // subset.
                getMultipleLocalWeatherFromRemoteDataSource(callback, requestType, locType, locCodes, osVersion);
            }
        };
        return cb;
    }

    /**
     * Fetches several locations from the network, writes each returned entry to the local source,
     * then hands the whole list to the caller. Unlike the single-item helpers it sends no started
     * or finished signal.
     */
    private void getMultipleLocalWeatherFromRemoteDataSource(
            final LocalWeatherMultipleCallback callback, final int requestType,
                                                      final String locType,
                                                      final String[] locCodes,
                                                      String osVersion) {
        mRemoteDataSource.getMultipleLocalWeather(new LocalWeatherMultipleCallback() {
            @Override
            public void onLocalWeatherReceived(List<LocalWeather> localWeatherList, List<DateTime> fetchedTimes) {
                for (LocalWeather localWeather: localWeatherList) {
                    // Each LocalWeather is passed as its own Location argument, which selects the
                    // (LocalWeather, int, Location) overload; this compiles only because a
                    // LocalWeather can be used as a Location.
                    refreshLocalDataSource(localWeather, requestType, localWeather);
                }
                callback.onLocalWeatherReceived(localWeatherList, fetchedTimes);
            }

            @Override
            public void onLocalWeatherNotAvailable() {
                callback.onLocalWeatherNotAvailable();
            }
        }, requestType, locType, locCodes, osVersion);
        return;
    }

    /**
     * News counterpart of the remote helpers: signal start, fetch, save the news items locally,
     * report them with their fetch time, signal finish. On failure it reports unavailable and
     * still signals finish.
     */
    private void getNewsItemsFromRemoteDataSource(final NewsCallback callback, String osVersion) {
        callback.onNetworkRequestStarted();
        mRemoteDataSource.getNewsItems(new NewsCallback() {
            @Override
            public void onNewsItemsReceived(List<NewsItem> newsItems, DateTime fetchedTime) {
                refreshLocalDataSource(newsItems);
                callback.onNewsItemsReceived(newsItems, fetchedTime);
                callback.onNetworkRequestFinished();
            }

            @Override
            public void onNewsItemsNotAvailable() {
                callback.onNewsItemsNotAvailable();
                callback.onNetworkRequestFinished();
            }

            @Override
            public void onNetworkRequestStarted() {

            }

            @Override
            public void onNetworkRequestFinished() {

            }

        }, osVersion);
        return;
    }

    /**
     * Fetches proximity alerts for a location, stores them locally under that location, then
     * reports them; this path sends no network started or finished signal.
     */
    private void getProximityAlertsFromRemoteDataSource(
            final ProximityAlertsCallback callback,final Location location, final String rollover) {
        mRemoteDataSource.getProximityAlerts(new ProximityAlertsCallback() {
            @Override
            public void onProximityAlertsReceived(List<ProximityAlert> proximityAlerts, DateTime fetchedTime) {
                refreshLocalDataSource(proximityAlerts, location);
                callback.onProximityAlertsReceived(proximityAlerts, fetchedTime);
            }

            @Override
            public void onProximityAlertsNotAvailable() {
                callback.onProximityAlertsNotAvailable();
            }
        }, location, rollover);
        return;
    }

    /**
     * Decides whether a cached entry is fresh enough to serve: true only when the fetch time plus
     * the type's window is still in the future. A null time, or any of types 0, 6, 9, 12, 13 and
     * 17, fails before a window is chosen. Otherwise types 1, 2 and 5 get ten minutes, 8 gets
     * thirty seconds, 11 keeps the one-minute start value, 3 gets zero, and any other type gets
     * five minutes. Example: type 1 fetched four minutes ago gives a deadline six minutes ahead,
     * so the entry is fresh.
     */
    private boolean isValidCacheTime(DateTime dateTime, int requestType) {
        if (dateTime == null) {
            return false;
        }
        // These request types are never served from the cache
        if (requestType == 17 || requestType == 0 || requestType == 9 || requestType == 12
                || requestType == 13 || requestType == 6) {
            return false;
        }
        long dur = 60000L; // 1 min
        switch (requestType) {
            case 1:
            case 2:
            case 5:
            case 12:
            case 13:
                dur = 600000L; // 10 mins
                break;
            case 3:
                // With a zero window the entry counts as fresh only if its fetch time itself lies
                // after now.
                dur = 0L;
                break;
            case 6:
            case 11:
                break;
            case 8:
                dur = 30000L; // 30s
                break;
            default:
                dur = 300000L; // 5 mins
        }
        // Joda's plus(long) adds milliseconds, and isAfterNow compares against the current system
        // time.
        return dateTime.plus(dur).isAfterNow();
    }

    /**
     * Gives the longer window within which a cached entry is still shown even though
     * isValidCacheTime calls it stale; callers pair the two so cached data appears at once while a
     * refetch runs. Types 12, 13 and 17 never qualify. Type 5, which getNewsItems uses, gets 15
     * days, 8 gets 15 minutes, 9 gets five minutes, and every other type gets one day. There is no
     * null guard, so the time passed in must be non-null.
     */
    private boolean isValidHardCacheTime(DateTime dateTime, int requestType) {
        long dur;
        if ((requestType != 17)
                && (requestType != 12)
                && (requestType != 13)) {
                switch (requestType) {
                    case 5:
                        dur = 1296000000L; // 15 days
                        break;
                    case 8:
                        dur = 900000L; // 15 mins
                        break;
                    case 9:
                        dur = 300000L; // 5 mins
                        break;
                    default:
                        dur = 86400000L; // 1 day
                }
                return dateTime.plus(dur).isAfterNow();
            }
            return false;
    }

    /**
     * These overloads are the only places the repository writes to the local source; each forwards
     * one kind of fetched data with the key it is stored under.
     */
    private void refreshLocalDataSource(LocalWeather localWeather, int requestType, Location location) {
        mLocalDataSource.saveLocalWeather(localWeather, requestType, location);
    }

    private void refreshLocalDataSource(LocalWeather localWeather, Location location, AnimatorOptions options) {
        mLocalDataSource.saveAnimator(localWeather, location, options);
    }

    private void refreshLocalDataSource(LocalWeather localWeather, Location location, LocalDate monthToDateMonth) {
        mLocalDataSource.saveHistoryWeather(localWeather, location, monthToDateMonth);
    }

    private void refreshLocalDataSource(List<NewsItem> newsItems) {
        mLocalDataSource.saveNewsItems(newsItems);
    }

    private void refreshLocalDataSource(List<ProximityAlert> proximityAlerts, Location location) {
        mLocalDataSource.saveProximityAlerts(proximityAlerts, location);
    }

    /**
     * Passed straight to the remote source with the caller's own callback, so nothing is cached
     * and no started or finished signal is added here.
     */
    @Override
    public void fetchWZWeatherMarineDataAtLocationWithMaxHoursAndForecastOrObservationsAndCallback(MarineDataRequestType marineDataRequestType, Location location, int maxHours, WebServiceParameters.ForecastOrObservations forecastOrObservations, LocalWeatherCallback callback) {
        mRemoteDataSource.fetchWZWeatherMarineDataAtLocationWithMaxHoursAndForecastOrObservationsAndCallback(marineDataRequestType, location, maxHours, forecastOrObservations, callback);
    }

    /**
     * This passes results straight through without caching.
     */
    @Override
    public void getAlpineSnowForecast(final LocalWeatherCallback callback, String rolloverOSVersion) {
        // Unlike most wrappers here it sends no network started or finished signal to the caller.
        mRemoteDataSource.getAlpineSnowForecast(new LocalWeatherCallback() {
            @Override
            public void onLocalWeatherReceived(LocalWeather localWeather, DateTime fetchedTime) {
                callback.onLocalWeatherReceived(localWeather, fetchedTime);
            }

            @Override
            public void onLocalWeatherNotAvailable() {
                callback.onLocalWeatherNotAvailable();
            }

            @Override
            public void onNetworkRequestStarted() {

            }

            @Override
            public void onNetworkRequestFinished() {

            }
        }, rolloverOSVersion);
    }

    /**
     * Serves a cached animator only when it was fetched within the last minute (type 11 in
     * isValidCacheTime). Otherwise, or when nothing is cached, it fetches remotely, which also
     * refreshes the cache.
     */
    @Override
    public void getAnimator(final LocalWeatherCallback callback, final Location location, final AnimatorOptions options, String osVersion) {
        checkNotNull(callback);
        mLocalDataSource.getAnimator(new LocalWeatherCallback() {
            @Override
            public void onLocalWeatherReceived(LocalWeather localWeather, DateTime fetchedTime) {
                if (isValidCacheTime(fetchedTime, 11)) {
                    callback.onLocalWeatherReceived(localWeather, fetchedTime);
                } else {
                    Log.d(TAG, "Cache is not valid, fetching from network");
                    getAnimatorFromRemoteDataSource(callback, location, options, osVersion);
                }
            }

            @Override
            public void onLocalWeatherNotAvailable() {
                getAnimatorFromRemoteDataSource(callback, location, options, osVersion);
            }

            @Override
            public void onNetworkRequestStarted() {

            }

            @Override
            public void onNetworkRequestFinished() {

            }

        }, location, options, osVersion);
    }

    /**
     * Blocking form of getAnimator using the same one-minute rule. If the cache is empty or stale
     * the remote result replaces it, and a null remote result is returned as null even when a
     * stale cached one existed.
     */
    @Override
    public LocalWeatherResult getAnimatorSync(Location location, AnimatorOptions options, String osVersion) {
        checkNotNull(location);
        checkNotNull(options);
        LocalWeatherResult lwResult = mLocalDataSource.getAnimatorSync(location, options, osVersion);
        if (lwResult == null || !isValidCacheTime(lwResult.fetchedTime, 11)) {
            lwResult = mRemoteDataSource.getAnimatorSync(location, options, osVersion);
            if (lwResult != null) {
                refreshLocalDataSource(lwResult.localWeather, location, options);
            }
        }
        return lwResult;
    }

    /**
     * Uses two windows for request type 1: a cached entry up to one day old is delivered at once,
     * and one older than ten minutes also triggers a network fetch. Example: an entry fetched 30
     * minutes ago is delivered and then fetched again, so the caller receives two results. One
     * fetched two days ago is not delivered, and only the network result arrives.
     */
    @Override
    public void getHistoryWeather(final LocalWeatherCallback callback, final Location location,
                                  final LocalDate monthToDateMonth, String osVersion) {
        checkNotNull(callback);
        mLocalDataSource.getHistoryWeather(new LocalWeatherCallback() {
            @Override
            public void onLocalWeatherReceived(LocalWeather localWeather, DateTime fetchedTime) {
                if (isValidHardCacheTime(fetchedTime, 1)) {
                    callback.onLocalWeatherReceived(localWeather, fetchedTime);
                }
                if (!isValidCacheTime(fetchedTime, 1)) {
                    Log.d(TAG, "Cache is not valid, fetching from network");
                    getHistoryWeatherFromRemoteDataSource(callback, location, monthToDateMonth, osVersion);
                }
            }

            @Override
            public void onLocalWeatherNotAvailable() {
                getHistoryWeatherFromRemoteDataSource(callback, location, monthToDateMonth, osVersion);
            }

            @Override
            public void onNetworkRequestStarted() {

            }

            @Override
            public void onNetworkRequestFinished() {

            }

        }, location, monthToDateMonth, osVersion);
    }

    /**
     * Always goes to the network, ignoring any cached value, but still stores the answer in the
     * local source under requestType and location.
     */
    @Override
    public void getLatestConditions(final LocalWeatherCallback callback, final int requestType, final Location location, String osVersion) {
        callback.onNetworkRequestStarted();
        mRemoteDataSource.getLatestConditions(new LocalWeatherCallback() {
            @Override
            public void onLocalWeatherReceived(LocalWeather localWeather, DateTime fetchedTime) {
                refreshLocalDataSource(localWeather, requestType, location);
                callback.onLocalWeatherReceived(localWeather, fetchedTime);
                callback.onNetworkRequestFinished();
            }

            @Override
            public void onLocalWeatherNotAvailable() {
                callback.onLocalWeatherNotAvailable();
                callback.onNetworkRequestFinished();
            }

            @Override
            public void onNetworkRequestStarted() {

            }

            @Override
            public void onNetworkRequestFinished() {

            }

        }, requestType, location, osVersion);
    }

    /**
     * Same network-and-store flow as getLatestConditions, but it does not call
     * onNetworkRequestStarted, only onNetworkRequestFinished after the reply.
     */
    public void getLatestConditionsFromRemoteDataSource(final LocalWeatherCallback callback, final int requestType, final Location location, final boolean enablePollen, String osVersion) {
        mRemoteDataSource.getLatestConditions(new LocalWeatherCallback() {
            @Override
            public void onLocalWeatherReceived(LocalWeather localWeather, DateTime fetchedTime) {
                refreshLocalDataSource(localWeather, requestType, location);
                callback.onLocalWeatherReceived(localWeather, fetchedTime);
                callback.onNetworkRequestFinished();
            }

            @Override
            public void onLocalWeatherNotAvailable() {
                callback.onLocalWeatherNotAvailable();
                callback.onNetworkRequestFinished();
            }

            @Override
            public void onNetworkRequestStarted() {

            }

            @Override
            public void onNetworkRequestFinished() {

            }

        }, requestType, location, osVersion);
    }

    /**
     * Serves the cached entry if isValidCacheTime accepts its fetch time for requestType;
     * otherwise, or when nothing is cached, it fetches remotely. Example: type 8 data fetched 45
     * seconds ago exceeds its 30-second window and is refetched, while type 4 data of the same age
     * is within five minutes and is served.
     */
    @Override
    public void getLocalWeather(final LocalWeatherCallback callback, final int requestType, final Location location, final String osVersion) {
        checkNotNull(callback);
        mLocalDataSource.getLocalWeather(new LocalWeatherCallback() {
            @Override
            public void onLocalWeatherReceived(LocalWeather localWeather, DateTime fetchedTime) {
                if (isValidCacheTime(fetchedTime, requestType)) {
                    callback.onLocalWeatherReceived(localWeather, fetchedTime);
                } else {
                    Log.d(TAG, "Cache is not valid, fetching from network");
                    getLocalWeatherFromRemoteDataSource(callback, requestType, location, true, osVersion);
                }
            }

            @Override
            public void onLocalWeatherNotAvailable() {
                getLocalWeatherFromRemoteDataSource(callback, requestType, location, true, osVersion);
            }

            @Override
            public void onNetworkRequestStarted() {

            }

            @Override
            public void onNetworkRequestFinished() {

            }

        }, requestType, location, osVersion);
    }

    /**
     * Network fallback for getLocalWeather: signals start, fetches, stores the entry under
     * requestType and location, reports it and signals finish. A failure still ends with finished.
     */
    public void getLocalWeatherFromRemoteDataSource(final LocalWeatherCallback callback, final int requestType, final Location location, final boolean enablePollen, String osVersion) {
        callback.onNetworkRequestStarted();
        mRemoteDataSource.getLocalWeather(new LocalWeatherCallback() {
            @Override
            public void onLocalWeatherReceived(LocalWeather localWeather, DateTime fetchedTime) {
                refreshLocalDataSource(localWeather, requestType, location);
                callback.onLocalWeatherReceived(localWeather, fetchedTime);
                callback.onNetworkRequestFinished();
            }

            @Override
            public void onLocalWeatherNotAvailable() {
                callback.onLocalWeatherNotAvailable();
                callback.onNetworkRequestFinished();
            }

            @Override
            public void onNetworkRequestStarted() {

            }

            @Override
            public void onNetworkRequestFinished() {

            }

        }, requestType, location, osVersion);
    }

    /**
     * Blocking counterpart of getLocalWeather with the same freshness rule per requestType. A
     * cache miss or stale entry is replaced by the remote result, which is saved only when
     * non-null.
     */
    @Override
    public LocalWeatherResult getLocalWeatherSync(int requestType, Location location, String osVersion) {
        checkNotNull(location);
        LocalWeatherResult lwResult = mLocalDataSource.getLocalWeatherSync(requestType, location, osVersion);
        if (lwResult == null || !isValidCacheTime(lwResult.fetchedTime, requestType)) {
            lwResult = mRemoteDataSource.getLocalWeatherSync(requestType, location, osVersion);
            if (lwResult != null) {
                refreshLocalDataSource(lwResult.localWeather, requestType, location);
            }
        }
        return lwResult;
    }

    /**
     * This is remote only and not cached.
     */
    @Override
    public void getMarineWinds(final LocalWeatherCallback callback, int forecastOrObservations, final Location location, String rolloverOSVersion) {
        checkNotNull(callback);
        mRemoteDataSource.getMarineWinds(new LocalWeatherCallback() {
            @Override
            public void onLocalWeatherReceived(LocalWeather localWeather, DateTime fetchedTime) {
                callback.onLocalWeatherReceived(localWeather, fetchedTime);
            }

            @Override
            public void onLocalWeatherNotAvailable() {
                callback.onLocalWeatherNotAvailable();
            }

            @Override
            public void onNetworkRequestStarted() {

            }

            @Override
            public void onNetworkRequestFinished() {

            }
        }, forecastOrObservations, location, rolloverOSVersion);

    }

    /**
     * Asks the remote source first, then passes its reply through the same wrapper as the snow
     * region map, so codes missing from the reply or judged stale are requested from the network a
     * second time.
     */
    @Override
    public void getMultipleLocalWeather(final LocalWeatherMultipleCallback callback, final int requestType,
                                        final String locType,
                                        final String[] locCodes, String osVersion) {
        checkNotNull(callback);
        mRemoteDataSource.getMultipleLocalWeather(getMultipleLocalWeatherCallback(callback, requestType, locType, locCodes, osVersion), requestType, locType, locCodes, osVersion);
    }

    /**
     * Reads the local source first; the wrapper fetches whatever it lacks or holds stale, or
     * everything when the local source has nothing.
     */
    @Override
    public void getMultipleLocalWeatherForSnowRegionMap(final LocalWeatherMultipleCallback callback, final int requestType,
                                                        final String locType,
                                                        final String[] locCodes, String osVersion) {
        checkNotNull(callback);
        mLocalDataSource.getMultipleLocalWeatherForSnowRegionMap(getMultipleLocalWeatherCallback(callback, requestType, locType, locCodes, osVersion), requestType, locType, locCodes, osVersion);
    }

    /**
     * Uncached: the caller's callback goes straight to the remote source.
     */
    @Override
    public void getNewsItemForID(String newsID, final NewsItemCallback callback) {
        mRemoteDataSource.getNewsItemForID(newsID, callback);
    }

    /**
     * Request type 5 gives news a 15-day display window and a 10-minute refresh window. Items
     * fetched an hour ago are delivered and then refetched, items under ten minutes old are only
     * delivered, and items older than 15 days are replaced without being shown first.
     */
    @Override
    public void getNewsItems(final NewsCallback callback, String rolloverOSVersion) {
        checkNotNull(callback);
        mLocalDataSource.getNewsItems(new NewsCallback() {
            @Override
            public void onNewsItemsReceived(List<NewsItem> newsItems, DateTime fetchedTime) {
                if (isValidHardCacheTime(fetchedTime, 5)) {
                    callback.onNewsItemsReceived(newsItems, fetchedTime);
                }
                if (!isValidCacheTime(fetchedTime, 5)) {
                    Log.d(TAG, "News cache is not valid, fetching from network");
                    getNewsItemsFromRemoteDataSource(callback, rolloverOSVersion);
                }
            }

            @Override
            public void onNewsItemsNotAvailable() {
                getNewsItemsFromRemoteDataSource(callback, rolloverOSVersion);
            }

            @Override
            public void onNetworkRequestStarted() {

            }

            @Override
            public void onNetworkRequestFinished() {

            }

        }, rolloverOSVersion);
    }

    /**
     * Proximity alerts use request type 8: cached alerts up to 15 minutes old are delivered, and
     * any older than 30 seconds also trigger a remote fetch, so alerts fetched five minutes ago
     * reach the caller twice.
     */
    @Override
    public void getProximityAlerts(final ProximityAlertsCallback callback, final Location location, final String rolloverOSVersion) {
        checkNotNull(callback);
        mLocalDataSource.getProximityAlerts(new ProximityAlertsCallback() {
            @Override
            public void onProximityAlertsReceived(List<ProximityAlert> proximityAlerts, DateTime fetchedTime) {
                if (isValidHardCacheTime(fetchedTime, 8)) {
                    callback.onProximityAlertsReceived(proximityAlerts, fetchedTime);
                }
                if (!isValidCacheTime(fetchedTime, 8)) {
                    Log.d(TAG, "Proximity alerts cache is not valid, fetching from network");
                    getProximityAlertsFromRemoteDataSource(callback, location, rolloverOSVersion);
                }
            }

            @Override
            public void onProximityAlertsNotAvailable() {
                getProximityAlertsFromRemoteDataSource(callback, location, rolloverOSVersion);
            }
        }, location, rolloverOSVersion);
    }

    /**
     * The snow report is remote only and not cached.
     */
    @Override
    public void getSnowReport(final LocalWeatherCallback callback, String rolloverOSVersion) {
        mRemoteDataSource.getSnowReport(new LocalWeatherCallback() {
            @Override
            public void onLocalWeatherReceived(LocalWeather localWeather, DateTime fetchedTime) {
                callback.onLocalWeatherReceived(localWeather, fetchedTime);
            }

            @Override
            public void onLocalWeatherNotAvailable() {
                callback.onLocalWeatherNotAvailable();
            }

            @Override
            public void onNetworkRequestStarted() {

            }

            @Override
            public void onNetworkRequestFinished() {

            }
        }, rolloverOSVersion);
    }

    /**
     * The repository is not itself a write target: stores go to the local source through
     * refreshLocalDataSource, so this and the other save overrides except saveNotifications are
     * empty.
     */
    @Override
    public void saveAnimator(LocalWeather localWeather, Location location, AnimatorOptions options) {

    }

    @Override
    public void saveHistoryWeather(LocalWeather localWeather, Location location, LocalDate monthToDate) {

    }

    @Override
    public void saveLocalWeather(LocalWeather localWeather, int requestType, Location location) {

    }

    @Override
    public void saveNewsItems(List<NewsItem> newsItems) {

    }

    @Override
    public void saveNotifications(Uri uri) {
        // Notifications are the one save the repository forwards, and they go to the remote source
        // rather than the local one.
        mRemoteDataSource.saveNotifications(uri);
    }

    @Override
    public void saveProximityAlerts(List<ProximityAlert> proximityAlerts, Location location) {

    }

    /**
     * Location search is never cached; the caller sees started before the remote call and finished
     * after either outcome.
     */
    @Override
    public void searchForLocations(final LocationSearchCallback callback, String query,
                                   String state, String rolloverOSVersion) {
        callback.onNetworkRequestStarted();
        mRemoteDataSource.searchForLocations(new LocationSearchCallback() {
            @Override
            public void onLocationSearchResultsReceived(List<Location> locations) {
                callback.onLocationSearchResultsReceived(locations);
                callback.onNetworkRequestFinished();
            }

            @Override
            public void onLocationSearchResultsNotAvailable() {
                callback.onLocationSearchResultsNotAvailable();
                callback.onNetworkRequestFinished();
            }

            @Override
            public void onNetworkRequestStarted() {

            }

            @Override
            public void onNetworkRequestFinished() {

            }
        }, query, state, rolloverOSVersion);
    }
}
