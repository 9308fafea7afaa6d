/*
 * Builds Android Uri objects for the weather service's HTTP endpoints. Account methods combine
 * https, an authority chosen by the caller and a fixed path constant. Query-based methods append
 * name/value pairs in list order, and getUri and getUGCUri first add their service's
 * authentication pairs to the caller's list. Location requests pass through getLocParams, which
 * turns a Location into WebServiceParameters pairs before getUri assembles the final address.
 * Every method is static and keeps no state, but several add to the list they are given, so
 * callers must pass a modifiable list.
 */
package au.com.garvilor.weatherzonewebservice;

import android.net.Uri;
import android.text.TextUtils;
import android.util.Pair;

import au.com.garvilor.weatherzonewebservice.model.Location;

import java.util.ArrayList;
import java.util.List;

public class WebServiceURL {
    /**
     * The path constants start with a slash and are joined to an authority passed in at call time,
     * while the *_AUTHORITY and MARINE_WIND values are fixed hosts.
     */
    public static final String DEVICE_SETTINGS_PATH = "/api/v1.0/user/device/app/update_settings";
    public static final String FORGOT_PASSWORD_PATH = "/api/v1.0/user/password/forgot";
    public static final String GHOST_PATH = "/api/v1.0/account/device";
    public static final String LOGOUT_PATH = "/api/v1.0/devices/delete";
    public static final String MANAGE_ALERTS_PATH = "/api/v1.0/alert/manage";
    public static final String MARINE_WIND = "ws1.marinewx.example";
    public static final String MERGE_PATH = "/api/v1.0/account/merge";
    public static final String NOTIFICATIONS_AUTHORITY = "apns.register.project.wxservice.example/gcm/registerAction.htm?user.regId=REGISTRATION_ID_PLACEHOLDER&user.locationType=APLOC&user.locationCode=772&user.warningArea=dist&user.warnings=1";
    public static final String RADAR_ANIMATOR_AUTHORITY = "data.wxservice.example";
    public static final String RADAR_ANIMATOR_PATH = "/json/animator/";
    public static final String REGISTRATION_PATH = "/api/v1.0/account/user";
    public static final String SUBSCRIPTION_PATH = "/api/v1.0/subscription";
    public static final String UGC_SERVICE_AUTHORITY = "ugcapi.wxservice.example";
    public static final String UGC_SERVICE_HOMEPAGE = "ugc-api/homepage";
    public static final String UGC_SERVICE_IMAGES = "ugc-api/images";
    public static final String UPDATE_STORE_NOTIFICATION_ID_PATH = "/api/v1.0/devices/update_store_notification_id";
    public static final String USER_SUBSCRIPTION_PATH = "/api/v1.0/user/subscriptions";
    public static final String WEB_SERVICE_AUTHORITY = "wsapps.wxservice.example";
    /**
     * The login host and path are private, and only getApiLoginUri reads them.
     */
    private static final String WZ_API_AUTHORITY = "www.wxservice.example";
    private static final String WZ_API_LOGIN_PATH = "wzapi/login";

    /**
     * Uses plain http and adds no authentication pairs, so the query holds only the caller's
     * pairs, in list order.
     */
    public static Uri getAnimatorUri(List<Pair<String, String>> nameValuePairs) {
        Uri.Builder builder = new Uri.Builder();

        builder.scheme("http")
                .authority(RADAR_ANIMATOR_AUTHORITY)
                .path(RADAR_ANIMATOR_PATH);

        for (Pair<String, String> params : nameValuePairs) {
            builder.appendQueryParameter(params.first, params.second);
        }

        return builder.build();
    }

    public static Uri getApiLoginUri() {
        Uri.Builder builder = new Uri.Builder();

        builder.scheme("https")
                .authority(WZ_API_AUTHORITY)
                .path(WZ_API_LOGIN_PATH);
        // The two fixed client pairs are appended on every call, giving the query
        // clienttype=android&clientid=1.
        builder.appendQueryParameter("clienttype", "android")
                .appendQueryParameter("clientid", "1");

        return builder.build();
    }

    /**
     * Has the same shape as the other builders that take an authority: https, the given authority,
     * a fixed path and no query.
     */
    public static Uri getDeviceSettingsURL(String authority) {
        Uri.Builder builder = new Uri.Builder();
        builder.scheme("https").authority(authority).path(DEVICE_SETTINGS_PATH);
        return builder.build();
    }

    public static Uri getForgotPasswordUrl(String authority) {
        Uri.Builder builder = new Uri.Builder();
        builder.scheme("https").authority(authority).path(FORGOT_PASSWORD_PATH);
        return builder.build();
    }

    public static Uri getGhostUserUri(String authority) {
        Uri.Builder builder = new Uri.Builder();
        builder.scheme("https").authority(authority).path(GHOST_PATH);
        return builder.build();
    }

    /**
     * Picks one source of location parameters in priority order: type and code come first, then
     * latitude and longitude, then state and name. A null location gives an empty list, so the
     * request goes out without a location. If the location has none of the three, params keeps the
     * value passed in; the caller passes null, so the check below throws.
     */
    private static List<Pair<String, String>> getLocParams(Location location, List<Pair<String, String>> params)
            throws IllegalArgumentException {
        if (location == null) {
            params = new ArrayList<>();
        } else if (location.hasTypeAndCode()) {
            params = WebServiceParameters.getLocationParameters(location.getType(), location.getCode());
        } else if (location.hasLatLon()) {
            params = WebServiceParameters.getLocationParameters(location.getLatitude(), location.getLongitude());
        } else if (location.hasStateAndName()) {
            params = WebServiceParameters.getLocationParametersForStateNameSearch(location.getState(), location.getName());
        }
        // The check also fails if the chosen WebServiceParameters call returns null.
        if (params == null)
            throw new IllegalArgumentException("Location has no type/code or lat/long or state/name");
        return params;
    }

    /**
     * Adds the location pairs to the caller's list, and getUri then appends the authentication
     * pairs after them.
     */
    public static Uri getLocalWeatherUri(Location location, List<Pair<String, String>> nameValuePairs) {
        try {
            nameValuePairs.addAll(getLocParams(location, null));
        } catch (Exception e) {
            // If getLocParams throws, the stack trace is printed and the Uri is still built from
            // the pairs the list already held, without location.
            e.printStackTrace();
        }
        return getUri(nameValuePairs);
    }

    /**
     * Skips the Location lookup and passes the type and code array straight to
     * WebServiceParameters; like the other overload, it adds to the caller's list.
     */
    public static Uri getLocalWeatherUri(String locationType, String[] code, List<Pair<String, String>> nameValuePairs) {
        nameValuePairs.addAll(WebServiceParameters.getLocationParameters(locationType, code));

        return getUri(nameValuePairs);
    }

    /**
     * Starts from the pairs built from the key. A query of "3000" is digits only and gets the
     * postcode parameters, while "Sydney" gets the name-search parameters.
     */
    public static Uri getLocationSearchUri(String queryString, String key) {
        List<Pair<String, String>> results = new WebServiceParameters.WebServiceParametersBuilder(key).build();
        if (TextUtils.isDigitsOnly(queryString)) {
            results.addAll(WebServiceParameters.getLocationSearchPostcodeParameters(queryString));
        } else {
            results.addAll(WebServiceParameters.getLocationSearchParameters(queryString));
        }

        return getUri(results);
    }

    public static Uri getLogoutUrl(String authority) {
        Uri.Builder builder = new Uri.Builder();
        builder.scheme("https").authority(authority).path(LOGOUT_PATH);
        return builder.build();
    }

    /**
     * Has no path and no authentication pairs, so the address is the marine host plus the caller's
     * query.
     */
    public static Uri getMarineUri(List<Pair<String, String>> params) {
        Uri.Builder builder = new Uri.Builder();

        builder.scheme("https")
                .authority(MARINE_WIND);
        for (Pair<String, String> nvpair : params) {
            builder.appendQueryParameter(nvpair.first, nvpair.second);
        }
        return builder.build();
    }

    public static Uri getMergeUrl(String authority) {
        Uri.Builder builder = new Uri.Builder();
        builder.scheme("https").authority(authority).path(MERGE_PATH);
        return builder.build();
    }

    public static Uri getNotificationsURI(List<Pair<String, String>> nameValuePairs) {
        Uri.Builder builder = new Uri.Builder();
        List<Pair<String, String>> params = WebServiceParameters.getAuthenticationParameters();

        nameValuePairs.addAll(params);
        builder.scheme("https://" + NOTIFICATIONS_AUTHORITY);

        return builder.build();
    }

    public static Uri getPushNotificationsURL(String authority) {
        Uri.Builder builder = new Uri.Builder();
        builder.scheme("https").authority(authority).path(MANAGE_ALERTS_PATH);
        return builder.build();
    }

    public static Uri getRegistrationUrl(String authority) {
        Uri.Builder builder = new Uri.Builder();
        builder.scheme("https").authority(authority).path(REGISTRATION_PATH);
        return builder.build();
    }

    public static Uri getSubscriptionUri(String authority) {
        Uri.Builder builder = new Uri.Builder();
        builder.scheme("https").authority(authority)
                .path(SUBSCRIPTION_PATH);
        return builder.build();
    }

    /**
     * Turns the page number into parameters for the images endpoint, and getUGCUri then adds the
     * UGC authentication pairs.
     */
    public static Uri getUGCSearchUri(int pageNumber) {
        List<Pair<String, String>> ugcParameters = WebServiceParameters.getUGCParameters(pageNumber);
        return getUGCUri(UGC_SERVICE_IMAGES, ugcParameters);
    }

    /**
     * Appends the UGC authentication pairs to the caller's list before copying every pair into the
     * query, so they follow the caller's own pairs.
     */
    public static Uri getUGCUri(String tail, List<Pair<String, String>> nameValuePairs) {
        Uri.Builder builder = new Uri.Builder();
        List<Pair<String, String>> params = WebServiceParameters.getUGCAuthenticationParameters();

        nameValuePairs.addAll(params);

        builder.scheme("https")
                .authority(UGC_SERVICE_AUTHORITY)
                .path(tail);
        for (Pair<String, String> nvpair : nameValuePairs) {
            builder.appendQueryParameter(nvpair.first, nvpair.second);
        }

        return builder.build();
    }

    public static Uri getUpdateStoreNotificationIdURL(String authority) {
        Uri.Builder builder = new Uri.Builder();
        builder.scheme("https").authority(authority).path(UPDATE_STORE_NOTIFICATION_ID_PATH);
        return builder.build();
    }

    /**
     * Serves as the shared builder for the main web service. It has no path, and every request
     * detail travels as a query parameter encoded by appendQueryParameter. The authentication
     * pairs are added to the end of the caller's list, so reusing one list for a second call puts
     * them into that query twice.
     */
    public static Uri getUri(List<Pair<String, String>> nameValuePairs) {
        Uri.Builder builder = new Uri.Builder();

        List<Pair<String, String>> params = WebServiceParameters.getAuthenticationParameters();

        nameValuePairs.addAll(params);
        builder.scheme("https")
                .authority(WEB_SERVICE_AUTHORITY);

        for (Pair<String, String> nvpair : nameValuePairs) {
            builder.appendQueryParameter(nvpair.first, nvpair.second);
        }

        return builder.build();
    }

    public static Uri getUserSubscriptionUrl(String authority) {
        Uri.Builder builder = new Uri.Builder();
        builder.scheme("https").authority(authority).path(USER_SUBSCRIPTION_PATH);
        return builder.build();
    }
}
