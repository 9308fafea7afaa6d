/*
 * Sends account, subscription, settings and push-alert requests as HTTP POSTs through one shared
 * OkHttp client, and reports each outcome to a caller-supplied callback on the Android main
 * thread. The five-argument getInstance stores the base URL, app store id, app name, service code
 * and location type in static fields that later request bodies read, so it must run before the
 * request methods. Most methods build a JSONObject with a common header, post it, parse the reply
 * with parseResponse into a SubscriptionApiResult, and map that result to onError or a success
 * call. login instead posts a form and decodes the reply with Gson.
 */
package au.com.garvilor.weatherzonewebservice.remote;

import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import au.com.garvilor.weatherzonewebservice.Injection;
import au.com.garvilor.weatherzonewebservice.GarvilorApi;
import au.com.garvilor.weatherzonewebservice.WebServiceURL;
import au.com.garvilor.weatherzonewebservice.model.weatherzoneapi.SubscriptionApiResult;
import au.com.garvilor.weatherzonewebservice.model.weatherzoneapi.User;
import au.com.garvilor.weatherzonewebservice.model.weatherzoneapi.GarvilorApiResult;

import com.google.gson.Gson;
import com.google.gson.JsonIOException;
import com.google.gson.JsonSyntaxException;

import java.io.IOException;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.logging.HttpLoggingInterceptor;

import org.joda.time.DateTime;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements GarvilorApi as a process-wide singleton. The only instance state is the Gson and
 * OkHttp client; configuration lives in static fields shared by every caller.
 */
public class GarvilorApiImpl implements GarvilorApi {
    /**
     * Content type for every JSON request body built in this class. login is the one method that
     * sends a form body instead.
     */
    public static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");
    /**
     * Keys of the two sections inside the reply's data object. parseResponse reads account details
     * from section ONE and the subscription expiry from section TWO.
     */
    public static final String ONE = "1";
    public static final String TWO = "2";
    public static final String APP_STORE_ID = "appStoreId";
    public static final String APP_NAME = "appName";
    public static final String OS = "os";
    public static final String PUBLIC_AUTH_TOKEN = "publicAuthToken";
    public static final String REQUEST_TIME = "requestTime";
    public static final String EXTERNAL_DEVICE_ID = "externalDeviceId";
    public static final String DEVICE_AUTH_TOKEN = "deviceAuthToken";
    public static final String HARDWARE = "hardware";
    public static final String MANUFACTURER = "manufacturer";
    public static final String MODEL = "model";
    public static final String OS_VERSION = "osVersion";
    public static final String STORE_NOTIFICATION_ID = "storeNotificationId";
    public static final String FIRST_NAME = "firstName";
    public static final String LAST_NAME = "lastName";
    public static final String USERNAME = "username";
    public static final String PASSWORD = "password";
    /**
     * Top-level reply key that holds the nested sections. Its value may be an object or a
     * JSON-encoded string, because parseResponse re-parses its string form.
     */
    public static final String DATA = "data";
    public static final String OUT_STATUS = "out_status";
    public static final String OUT_PRODUCT_ID = "out_product_id";
    /**
     * Compared as a string with out_status in section ONE. Only an exact match lets parseResponse
     * copy the account fields.
     */
    public static final String OUT_STATUS_SUCCESS = "1";
    /**
     * Service code that section TWO must carry for its expiryTime to be evaluated. Any other code
     * yields access level 0.
     */
    public static final String PRO_AFRICAWEATHER = "africaweatherpromonthly";
    public static final String EXPIRY_TIME = "expiryTime";
    public static final String USER_AUTH_TOKEN = "userAuthToken";
    public static final String USER_ID = "userId";
    public static final String MESSAGE_CODE = "messageCode";
    public static final String MESSAGE_DESCRIPTION = "messageDescription";
    public static final String USER_EMAIL = "email";
    public static final String OUT_FIRST_NAME = "out_first_name";
    public static final String OUT_LAST_NAME = "out_last_name";
    public static final String OUT_EMAIL = "out_email_address";
    public static final String OUT_ACCESS_LEVEL = "out_access_level";
    public static final String PHONE_NUMBER = "phoneNumber";
    public static final String SETTINGS = "settings";
    public static final String THRESHOLD_TEMP_MIN = "threshold_temp_min";
    public static final String THRESHOLD_TEMP_MAX = "threshold_temp_max";
    public static final String THRESHOLD = "threshold";
    public static final String LOC_CODE = "loc_code";
    public static final String LOC_TYPE = "loc_type";
    public static final String WARNING_AREA = "warning_area";
    public static final String ALERT_TYPE = "alertType";
    public static final String STATUS = "status";
    /**
     * Sent as the fixed wind threshold by sendUnusualWindNotification.
     */
    public static final int THRESHOLD_WIND_VALUE = 25;
    /**
     * Both temperature thresholds are sent as 5 by sendUnusualTemperatureNotification, whatever
     * the caller passes.
     */
    public static final int THRESHOLD_TEMP_MIN_VALUE = 5;
    public static final int THRESHOLD_TEMP_MAX_VALUE = 5;
    public static final int THRESHOLD_RAIN_VALUE = 100;
    public static final String ISSUE_TIME_UTC = "issue_time_utc";
    /**
     * Mutable despite its constant-style name. The five-argument getInstance overwrites it, and
     * subscribe sends it as serviceCode.
     */
    public static String PRODUCT_PRO = "";
    /**
     * Value of the os field in every JSON body.
     */
    private static final String OS_VALUE = "ANDROID";
    public static final String RECEIPT_DETAIL = "receiptDetail";
    public static final String SERVICE_CODE = "serviceCode";
    public static final String UNITS = "units";
    public static final String UNITS_TEMP = "unit_temp";
    public static final String UNITS_RAIN = "unit_rain";
    public static final String UNITS_WIND = "unit_wind";
    /**
     * App identity sent in every JSON body. Both values stay empty until the five-argument
     * getInstance sets them.
     */
    private static String APP_STORE_ID_VALUE = "";
    private static String APP_NAME_VALUE = "";
    /**
     * Lazily created shared instance returned by both getInstance overloads.
     */
    private static GarvilorApiImpl sInstance;
    /**
     * Base URL passed to every WebServiceURL builder except the login one. It is null until the
     * five-argument getInstance runs.
     */
    private static String mBaseSubsUri;
    /**
     * Log tag for parse errors. The request and response dumps use the literal string "TAG"
     * instead.
     */
    private static final String TAG = "WZApiImpl";
    /**
     * Used only by login, to map the reply onto GarvilorApiResult.
     */
    private Gson mGson = Injection.provideGson();
    /**
     * Shared by all requests, so they reuse one connection pool and the same timeouts.
     */
    private OkHttpClient mClient;
    /**
     * Upper-cased copy of the configured location type. It is placed under loc_type in every alert
     * settings object.
     */
    private static String LOC_TYPE_VALUE = "";

    /**
     * Private, so instances come only from getInstance. The client logs request and response lines
     * at BASIC level and allows 60 seconds each to connect and to wait between reads.
     */
    private GarvilorApiImpl() {
        super();

        mClient = new OkHttpClient.Builder().addInterceptor(new HttpLoggingInterceptor().setLevel(HttpLoggingInterceptor.Level.BASIC)).readTimeout(60, TimeUnit.SECONDS).connectTimeout(60, TimeUnit.SECONDS)
                                            .build();
    }

    /**
     * Returns the shared instance, creating it on first use. It does not touch the static
     * configuration, so values from an earlier five-argument call stay in effect.
     */
    public static GarvilorApiImpl getInstance() {
        if (sInstance == null) {
            sInstance = new GarvilorApiImpl();
        }

        return sInstance;
    }

    /**
     * Creates the shared instance if needed and overwrites the static configuration on every call,
     * so the latest caller's values apply to all later requests from any holder of the instance. A
     * null locType throws NullPointerException after the other fields have already been updated.
     * For example, locType "state" is stored as "STATE".
     */
    public static GarvilorApiImpl getInstance(String baseUrl, String appStoreId, String appName, String productPro, String locType) {
        if (sInstance == null) {
            sInstance = new GarvilorApiImpl();
        }

        mBaseSubsUri = baseUrl;
        APP_STORE_ID_VALUE = appStoreId;
        APP_NAME_VALUE = appName;
        PRODUCT_PRO = productPro;
        LOC_TYPE_VALUE = locType.toUpperCase();

        return sInstance;
    }

    /**
     * Builds the header shared by the alert requests: app identity from the static configuration,
     * the caller's tokens, requestTime as a JSON number, the alertType, and status as a JSON
     * boolean. Callers add a settings object to it before posting.
     */
    private JSONObject getPrimaryInstance(String externalDeviceId, String deviceAuthToken, String publicAuthToken, long requestTime, String alertType, boolean status) throws
            JSONException {
        JSONObject primaryInstance = new JSONObject();
        primaryInstance.put(APP_STORE_ID, APP_STORE_ID_VALUE);
        primaryInstance.put(APP_NAME, APP_NAME_VALUE);
        primaryInstance.put(OS, OS_VALUE);
        primaryInstance.put(PUBLIC_AUTH_TOKEN, publicAuthToken);
        primaryInstance.put(REQUEST_TIME, requestTime);
        primaryInstance.put(EXTERNAL_DEVICE_ID, externalDeviceId);
        primaryInstance.put(DEVICE_AUTH_TOKEN, deviceAuthToken);
        primaryInstance.put(ALERT_TYPE, alertType);
        primaryInstance.put(STATUS, status);

        return primaryInstance;
    }

    /**
     * Builds the location part of an alert's settings: the caller's location code, the configured
     * LOC_TYPE_VALUE, and the issueTimeUTC string under issue_time_utc. Callers may add threshold
     * keys afterwards.
     */
    private JSONObject getSettingsInstance(String locCode, String issueTimeUTC) throws JSONException {
        JSONObject settingsInstance = new JSONObject();
        settingsInstance.put(LOC_CODE, locCode);
        settingsInstance.put(LOC_TYPE, LOC_TYPE_VALUE);
        settingsInstance.put(ISSUE_TIME_UTC, issueTimeUTC);

        return settingsInstance;
    }

    /**
     * Reads the whole body as one string and parses it. OkHttp allows a body to be consumed only
     * once, so callers must not read it again.
     */
    private SubscriptionApiResult getSubscriptionApiResult(Response response) throws JSONException, IOException {
        SubscriptionApiResult subscriptionApiResult = parseResponse(response.body().string());
        return subscriptionApiResult;
    }

    /**
     * Copies fields from a reply into a new SubscriptionApiResult; absent top-level keys leave
     * their defaults. The data value is handled only when present and not the text "null". Section
     * ONE supplies account fields, then section TWO decides the access level and overwrites any
     * level from section ONE. A missing required key inside a section throws JSONException to the
     * caller.
     */
    private SubscriptionApiResult parseResponse(String jsonObject) throws JSONException, IOException {
        JSONObject data = new JSONObject(jsonObject);
        SubscriptionApiResult subscriptionApiResult = new SubscriptionApiResult();
        // Writes the full reply text at warn level.
        Log.w("TAG", "Response " + jsonObject);

        // Each top-level field is copied only when present, because getInt and getString throw
        // JSONException for a missing key. getInt also accepts a numeric string such as "1500".
        if (data.has(MESSAGE_CODE)) {
            subscriptionApiResult.setMessageCode(data.getInt(MESSAGE_CODE));
        }

        if (data.has(MESSAGE_DESCRIPTION)) {
            subscriptionApiResult.setMessageDescription(data.getString(MESSAGE_DESCRIPTION));
        }

        if (data.has(USER_ID)) {
            subscriptionApiResult.setUserId(data.getString(USER_ID));
        }

        if (data.has(DEVICE_AUTH_TOKEN)) {
            subscriptionApiResult.setDeviceAuthToken(data.getString(DEVICE_AUTH_TOKEN));
        }

        if (data.has(DATA)) {
            // JSONObject.NULL stringifies as "null", so an explicit null data value is skipped
            // here instead of failing the re-parse below.
            if (data.getString(DATA) != null && !"null".equals(data.getString(DATA))) {
                // Parsing the string form means a nested object under data and a JSON-encoded
                // string under data give the same result.
                JSONObject returnedData = new JSONObject(data.getString(DATA));
                if (returnedData.has(ONE)) {
                    JSONObject jObjectOne = new JSONObject(returnedData.getString(ONE));
                    // Account fields are copied only when out_status is exactly "1". Once that
                    // holds, each of the five keys is required, and a missing one throws
                    // JSONException and fails the whole parse. Example: out_status "0" copies
                    // nothing and raises no exception.
                    if (jObjectOne.has(OUT_STATUS) && (jObjectOne.getString(OUT_STATUS)).equals(OUT_STATUS_SUCCESS)) {
                        subscriptionApiResult.setFirstName(jObjectOne.getString(OUT_FIRST_NAME));
                        subscriptionApiResult.setLastName(jObjectOne.getString(OUT_LAST_NAME));
                        subscriptionApiResult.setEmail(jObjectOne.getString(OUT_EMAIL));
                        subscriptionApiResult.setAccessLevel(jObjectOne.getInt(OUT_ACCESS_LEVEL));
                        subscriptionApiResult.setProductId(jObjectOne.getInt(OUT_PRODUCT_ID));

                    }
                }

                // Section TWO is processed after section ONE, so its access level replaces any
                // level that section ONE set.
                if (returnedData.has(TWO)) {
                    JSONObject jObjectTwo = new JSONObject(returnedData.getString(TWO));
                    // Only the PRO_AFRICAWEATHER service code leads to an expiry check. With that
                    // code present, expiryTime is required and must be in a format DateTime.parse
                    // accepts, otherwise DateTime.parse throws IllegalArgumentException.
                    if (jObjectTwo.has(SERVICE_CODE) && PRO_AFRICAWEATHER.equals(jObjectTwo.getString(SERVICE_CODE))) {
                        String strDate = jObjectTwo.getString(EXPIRY_TIME);
                        DateTime expiryTime = DateTime.parse(strDate);
                        // compareTo is positive only when the expiry lies after the current
                        // instant. Example: an expiry one hour ahead gives a positive diff and
                        // level 245, while an expiry already passed gives a negative diff and
                        // level 0.
                        int diff = expiryTime.compareTo(DateTime.now());
                        if (diff > 0) {
                            // Is active.
                            subscriptionApiResult.setAccessLevel(245);
                        } else {
                            subscriptionApiResult.setAccessLevel(0);
                        }
                    } else {

                        // A different service code counts as no subscription and sets level 0.
                        subscriptionApiResult.setAccessLevel(0);
                    }
                    // Whenever section TWO exists, the first name becomes the literal text "null",
                    // replacing any name from section ONE.
                    subscriptionApiResult.setFirstName("null");
                }
                if (data.has(DEVICE_AUTH_TOKEN)) {
                    subscriptionApiResult.setDeviceAuthToken(data.getString(DEVICE_AUTH_TOKEN));
                }

            }
        }
        return subscriptionApiResult;
    }

    /**
     * Posts an alert request and reports success only when the reply parses, isError is false and
     * messageCode is exactly 1500. Every other parsed reply goes to onError with
     * messageDescription. Each outcome is posted to the main thread.
     */
    private void processAlertRequestResponse(final AccountCallback callback, final String url, final JSONObject primaryInstance) {
        RequestBody body = RequestBody.create(JSON, primaryInstance.toString());
        Log.w("TAG", primaryInstance.toString());

        // Captured by the callbacks so that every onError or success call runs on the Android main
        // thread rather than on OkHttp's worker thread.
        final Handler handler = new Handler(Looper.getMainLooper());

        // method("POST", empty body) is superseded by post(body), so the request goes out as a
        // POST carrying the JSON body.
        Request request = new Request.Builder().url(url).method("POST", RequestBody.create(null, new byte[0])).header("Accept", "*/*").post(body).build();

        // enqueue returns at once. The callback methods below run later on an OkHttp background
        // thread.
        mClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, final IOException e) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onError(e.getMessage());
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // Any non-2xx status becomes a fixed message, and the body is not read.
                if (!response.isSuccessful()) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onError("A server error occurred");
                        }
                    });
                } else {
                    try {
                        // Consumes the body. A malformed reply, or a section missing a required
                        // key, throws JSONException into the catches below.
                        final SubscriptionApiResult subscriptionApiResult = getSubscriptionApiResult(response);
                        Log.w("TAG", "Push notification " + subscriptionApiResult);
                        // Example: a reply with messageCode 1500 and no error reaches
                        // onResponseReceived(null). A reply with messageCode 1208 goes to onError
                        // with its messageDescription.
                        if (subscriptionApiResult.isError() || subscriptionApiResult.getMessageCode() != 1500) {
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    callback.onError(subscriptionApiResult.getMessageDescription());
                                }
                            });
                        } else {
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    callback.onResponseReceived(null);
                                }
                            });
                        }
                    } catch (final JsonSyntaxException e) {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                callback.onError("A syntax error occurred");
                            }
                        });

                        Log.e(TAG, "Json Syntax Exception parsing response: " + e.getMessage(), e);
                    } catch (final JsonIOException e) {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                callback.onError("An error occurred");
                            }
                        });

                        Log.e(TAG, "Json IO Exception parsing response: " + e.getMessage(), e);
                    } catch (final JSONException e) {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                callback.onError("An error occurred");
                            }
                        });

                        Log.e(TAG, "Json IO Exception parsing response: " + e.getMessage(), e);
                    }
                }
                // Closing releases the connection so the shared client can reuse it.
                response.close();
            }
        });
    }

    /**
     * Same flow as processAlertRequestResponse, but success depends only on isError, with no
     * message-code check. Failures report getStatusText and success calls onResponseReceived(null,
     * null). Used by sendSettings.
     */
    private void processRequestResponse(final RegistrationCallback callback, final String url, final JSONObject primaryInstance) {
        RequestBody body = RequestBody.create(JSON, primaryInstance.toString());
        Log.w("TAG", primaryInstance.toString());

        final Handler handler = new Handler(Looper.getMainLooper());

        Request request = new Request.Builder().url(url).method("POST", RequestBody.create(null, new byte[0])).header("Accept", "*/*").post(body).build();

        mClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, final IOException e) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onError(e.getMessage());
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if (!response.isSuccessful()) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onError("A server error occurred");
                        }
                    });
                } else {
                    try {
                        final SubscriptionApiResult subscriptionApiResult = getSubscriptionApiResult(response);
                        // Unlike the alert path, any messageCode counts as success here as long as
                        // isError is false.
                        if (subscriptionApiResult.isError()) {
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    callback.onError(subscriptionApiResult.getStatusText());
                                }
                            });
                        } else {
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    callback.onResponseReceived(null, null);
                                }
                            });
                        }
                    } catch (final JsonSyntaxException e) {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                callback.onError("A syntax error occurred");
                            }
                        });

                        Log.e(TAG, "Json Syntax Exception parsing response: " + e.getMessage(), e);
                    } catch (final JsonIOException e) {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                callback.onError("An error occurred");
                            }
                        });

                        Log.e(TAG, "Json IO Exception parsing response: " + e.getMessage(), e);
                    } catch (final JSONException e) {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                callback.onError("An error occurred");
                            }
                        });

                        Log.e(TAG, "Json IO Exception parsing response: " + e.getMessage(), e);
                    }
                }
                response.close();
            }
        });
    }

    /**
     * Creates an account for this device. The body carries the common header plus hardware,
     * manufacturer, model and OS release from android.os.Build, an empty phoneNumber and the
     * storeNotificationId. Success depends only on the reply's userId being present and numeric;
     * isError and messageCode are not consulted.
     */
    @Override
    public void createAccountDevice(final AccountCallback callback, final String externalDeviceId, final String deviceAuthToken, String publicAuthToken, String userAuthToken, long requestTime,
                                    final String storeNotificationId) {
        // Built from the configured base URL. If the string is null, the callback gets an error at
        // once and nothing is sent.
        String url = WebServiceURL.getGhostUserUri(mBaseSubsUri).toString();

        if (url == null) {
            callback.onError("Cannot get ghost account URL");
            return;
        }

        // Any exception while building the body or request is printed and swallowed, and the
        // callback is not called in that case.
        try {
            // Create a JSON request object
            JSONObject primaryInstance = new JSONObject();
            primaryInstance.put(APP_STORE_ID, APP_STORE_ID_VALUE);
            primaryInstance.put(APP_NAME, APP_NAME_VALUE);
            primaryInstance.put(OS, OS_VALUE);
            primaryInstance.put(PUBLIC_AUTH_TOKEN, publicAuthToken);
            primaryInstance.put(REQUEST_TIME, requestTime);
            primaryInstance.put(EXTERNAL_DEVICE_ID, externalDeviceId);
            primaryInstance.put(DEVICE_AUTH_TOKEN, deviceAuthToken);
            primaryInstance.put(HARDWARE, Build.HARDWARE);
            primaryInstance.put(MANUFACTURER, Build.MANUFACTURER);
            primaryInstance.put(MODEL, Build.MODEL);
            primaryInstance.put(OS_VERSION, Build.VERSION.RELEASE);
            // Sent as an empty string on every call.
            primaryInstance.put(PHONE_NUMBER, "");
            primaryInstance.put(STORE_NOTIFICATION_ID, storeNotificationId);


            RequestBody body = RequestBody.create(JSON, primaryInstance.toString());

            final Handler handler = new Handler(Looper.getMainLooper());

            // Build the HTTP request
            Request request = new Request.Builder().url(url).method("POST", RequestBody.create(null, new byte[0])).header("Accept", "*/*").post(body).build();

            mClient.newCall(request).enqueue(new Callback() {
                @Override
                public void onFailure(Call call, final IOException e) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onError(e.getMessage());
                        }
                    });
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    if (!response.isSuccessful()) {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                callback.onError("A server error occurred");
                            }
                        });
                    } else {
                        try {

                            SubscriptionApiResult subscriptionApiResult = getSubscriptionApiResult(response);

                            // userId is the only reply field this method uses.
                            final String responseString = subscriptionApiResult.getUserId();
                            // A missing userId, or the literal text "null", counts as failure.
                            if (responseString == null || "null".equals(responseString)) {
                                handler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        callback.onError("An error occurred");
                                    }
                                });
                                return;
                            }

                            // Only the id is set on this User; its other fields are not touched
                            // here.
                            final User user = new User();
                            try {
                                // Example: "4821" gives user id 4821. "abc" throws
                                // NumberFormatException, which is caught just below and reported
                                // as "A server error occurred".
                                user.setUserId(Long.parseLong(responseString));
                            } catch (Exception e) {
                                handler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        callback.onError("A server error occurred");
                                    }
                                });
                                return;
                            }

                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    callback.onResponseReceived(user);
                                }
                            });
                        } catch (final JsonSyntaxException e) {
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    callback.onError("An error occurred");
                                }
                            });

                            Log.e(TAG, "Json Syntax Exception parsing response: " + e.getMessage(), e);
                        } catch (final JsonIOException e) {
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    callback.onError("An error occurred");
                                }
                            });

                            Log.e(TAG, "Json IO Exception parsing response: " + e.getMessage(), e);
                        } catch (final JSONException e) {
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    callback.onError("An error occurred");
                                }
                            });

                            Log.e(TAG, "Json Exception parsing response: " + e.getMessage(), e);
                        }
                    }
                    response.close();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Asks the service to start a password reset for the given email. The body holds the common
     * header without device fields, plus the email. On success the parsed reply is passed as the
     * second argument of onResponseReceived, with null as the first.
     */
    @Override
    public void forgotPassword(final RegistrationCallback callback, String publicAuthToken, long requestTime, String mUsername) {
        String url = WebServiceURL.getForgotPasswordUrl(mBaseSubsUri).toString();

        if (url == null) {
            callback.onError("Cannot get login URL");
            return;
        }

        // Create a JSON request object
        try {
            JSONObject regoDetails = new JSONObject();
            regoDetails.put(APP_STORE_ID, APP_STORE_ID_VALUE);
            regoDetails.put(APP_NAME, APP_NAME_VALUE);
            regoDetails.put(OS, OS_VALUE);
            regoDetails.put(PUBLIC_AUTH_TOKEN, publicAuthToken);
            regoDetails.put(REQUEST_TIME, requestTime);
            // Only the email identifies the account here; no device id or device token is sent
            // with this request.
            regoDetails.put(USER_EMAIL, mUsername);

            RequestBody body = RequestBody.create(JSON, regoDetails.toString());
            Log.w("TAG", regoDetails.toString());

            final Handler handler = new Handler(Looper.getMainLooper());

            // Build the HTTP request
            Request request = new Request.Builder().url(url).method("POST", RequestBody.create(null, new byte[0])).header("Accept", "*/*").post(body).build();

            mClient.newCall(request).enqueue(new Callback() {
                @Override
                public void onFailure(Call call, final IOException e) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onError(e.getMessage());
                        }
                    });
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    if (!response.isSuccessful()) {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                callback.onError("A server error occurred");
                            }
                        });
                    } else {
                        try {
                            final SubscriptionApiResult subscriptionApiResult = getSubscriptionApiResult(response);
                            Log.w("TAG", "" + subscriptionApiResult);
                            if (subscriptionApiResult.isError()) {
                                handler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        callback.onError(subscriptionApiResult.getStatusText());
                                    }
                                });
                            } else {
                                handler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        callback.onResponseReceived(null, subscriptionApiResult);
                                    }
                                });

                            }
                        } catch (final JsonSyntaxException e) {
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    callback.onError("A syntax error occurred");
                                }
                            });
                            Log.e(TAG, "Json Syntax Exception parsing response: " + e.getMessage(), e);
                        } catch (final JsonIOException e) {
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    callback.onError("An error occurred");
                                }
                            });
                            Log.e(TAG, "Json IO Exception parsing response: " + e.getMessage(), e);
                        } catch (final JSONException e) {
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    callback.onError("An error occurred");
                                }
                            });

                            Log.e(TAG, "Json IO Exception parsing response: " + e.getMessage(), e);
                        } catch (final Exception e) {
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    callback.onError("An error occurred");
                                }
                            });

                            Log.e(TAG, "Json IO Exception parsing response: " + e.getMessage(), e);
                        }
                    }
                    response.close();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Signs in with email and password sent to WebServiceURL.getApiLoginUri, which takes no base
     * URL, and decodes the reply with Gson rather than parseResponse. Null arguments throw
     * IllegalArgumentException on the calling thread before any request is made.
     */
    @Override
    public void login(final LoginCallback callback, String email, String password) {
        if (email == null || password == null) {
            throw new IllegalArgumentException("email and password cannot be null!");
        }

        String url = WebServiceURL.getApiLoginUri().toString();

        if (url == null) {
            callback.onError("Cannot get login URL");
            return;
        }

        final Handler handler = new Handler(Looper.getMainLooper());

        // Build the HTTP request; the credentials go in the form body, not the URL
        RequestBody body = new FormBody.Builder().add("email", email).add("password", password).build();
        // No Content-Type is set by hand, because FormBody supplies
        // application/x-www-form-urlencoded.
        Request request = new Request.Builder().url(url).header("Accept", "*/*").post(body).build();

        mClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, final IOException e) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onError(e.getMessage());
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if (!response.isSuccessful()) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onError("A server error occurred");
                        }
                    });
                } else {
                    try {
                        // Gson streams from the body reader. A malformed reply surfaces as
                        // JsonSyntaxException, and a read failure as JsonIOException.
                        final GarvilorApiResult result = mGson.fromJson(response.body().charStream(), GarvilorApiResult.class);
                        // An error reply reports the server's error message. A reply without an
                        // error but also without a user object still counts as failure.
                        if (result.isError()) {
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    callback.onError(result.getErrorMessage());
                                }
                            });
                        } else {
                            final User user = result.getUser();
                            if (user == null) {
                                handler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        callback.onError("An error occurred");
                                    }
                                });
                            } else {
                                handler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        callback.onUserReceived(user);
                                    }
                                });
                            }
                        }
                    } catch (final JsonSyntaxException e) {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                callback.onError("An error occurred");
                            }
                        });
                        Log.e(TAG, "Json Syntax Exception parsing response: " + e.getMessage(), e);
                    } catch (final JsonIOException e) {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                callback.onError("An error occurred");
                            }
                        });

                        Log.e(TAG, "Json IO Exception parsing response: " + e.getMessage(), e);
                    }
                }
                response.close();
            }
        });
    }

    /**
     * Ends the device session by posting the common header and device fields. Success calls
     * onResponseReceived(null); an error reply reports getStatusText.
     */
    @Override
    public void logout(final AccountCallback callback, String externalDeviceId, String deviceAuthToken, String publicAuthToken, long requestTime) {
        String url = WebServiceURL.getLogoutUrl(mBaseSubsUri).toString();

        if (url == null) {
            callback.onError("Cannot get logout URL");
            return;
        }

        // Create a JSON request object
        try {
            // Same header fields as createAccountDevice, without the hardware details or the
            // notification id.
            JSONObject regoDetails = new JSONObject();
            regoDetails.put(APP_STORE_ID, APP_STORE_ID_VALUE);
            regoDetails.put(APP_NAME, APP_NAME_VALUE);
            regoDetails.put(OS, OS_VALUE);
            regoDetails.put(PUBLIC_AUTH_TOKEN, publicAuthToken);
            regoDetails.put(REQUEST_TIME, requestTime);
            regoDetails.put(EXTERNAL_DEVICE_ID, externalDeviceId);
            regoDetails.put(DEVICE_AUTH_TOKEN, deviceAuthToken);

            RequestBody body = RequestBody.create(JSON, regoDetails.toString());
            Log.w("TAG", regoDetails.toString());

            final Handler handler = new Handler(Looper.getMainLooper());

            // Build the HTTP request
            Request request = new Request.Builder().url(url).method("POST", RequestBody.create(null, new byte[0])).header("Accept", "*/*").post(body).build();

            mClient.newCall(request).enqueue(new Callback() {
                @Override
                public void onFailure(Call call, final IOException e) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onError(e.getMessage());
                        }
                    });
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    if (!response.isSuccessful()) {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                callback.onError("A server error occurred");
                            }
                        });
                    } else {
                        try {
                            final SubscriptionApiResult subscriptionApiResult = getSubscriptionApiResult(response);

                            if (subscriptionApiResult.isError()) {
                                handler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        callback.onError(subscriptionApiResult.getStatusText());
                                    }
                                });
                            } else {
                                handler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        callback.onResponseReceived(null);
                                    }
                                });
                            }
                        } catch (final JsonSyntaxException e) {
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    callback.onError("A syntax error occurred");
                                }
                            });
                            Log.e(TAG, "Json Syntax Exception parsing response: " + e.getMessage(), e);
                        } catch (final JsonIOException e) {
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    callback.onError("An error occurred");
                                }
                            });

                            Log.e(TAG, "Json IO Exception parsing response: " + e.getMessage(), e);
                        } catch (final JSONException e) {
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    callback.onError("An error occurred");
                                }
                            });

                            Log.e(TAG, "Json IO Exception parsing response: " + e.getMessage(), e);
                        }
                    }
                    response.close();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Links this device to an existing account by adding storeNotificationId, username and
     * password to the common header. The reply's userId is parsed into a fresh User when possible.
     * A non-numeric id is ignored, so success may deliver a User whose id was never set.
     */
    @Override
    public void merge(final RegistrationCallback callback, String externalDeviceId, String deviceAuthToken, String publicAuthToken, long requestTime, String mUsername, String mPassword,
                      String storeNotificationId) {
        String url = WebServiceURL.getMergeUrl(mBaseSubsUri).toString();

        if (url == null) {
            callback.onError("Cannot get rego URL");
            return;
        }

        // Create a JSON request object
        try {
            JSONObject primaryInstance = new JSONObject();
            primaryInstance.put(APP_STORE_ID, APP_STORE_ID_VALUE);
            primaryInstance.put(APP_NAME, APP_NAME_VALUE);
            primaryInstance.put(OS, OS_VALUE);
            primaryInstance.put(PUBLIC_AUTH_TOKEN, publicAuthToken);
            primaryInstance.put(REQUEST_TIME, requestTime);
            primaryInstance.put(EXTERNAL_DEVICE_ID, externalDeviceId);
            primaryInstance.put(DEVICE_AUTH_TOKEN, deviceAuthToken);
            primaryInstance.put(STORE_NOTIFICATION_ID, storeNotificationId);
            primaryInstance.put(USERNAME, mUsername);
            primaryInstance.put(PASSWORD, mPassword);

            RequestBody body = RequestBody.create(JSON, primaryInstance.toString());

            final Handler handler = new Handler(Looper.getMainLooper());

            // Build the HTTP request
            Request request = new Request.Builder().url(url).method("POST", RequestBody.create(null, new byte[0])).header("Accept", "*/*").post(body).build();

            mClient.newCall(request).enqueue(new Callback() {
                @Override
                public void onFailure(Call call, final IOException e) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onError(e.getMessage());
                        }
                    });
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    if (!response.isSuccessful()) {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                callback.onError("A server error occurred");
                            }
                        });
                    } else {
                        try {
                            SubscriptionApiResult dataObj = getSubscriptionApiResult(response);

                            final User user = new User();
                            // Example: userId "77" sets id 77. "x" throws NumberFormatException,
                            // which is dropped here.
                            if (dataObj.getUserId() != null) {
                                try {
                                    user.setUserId(Long.parseLong(dataObj.getUserId()));
                                } catch (Exception e) {
                                    // eat this exception
                                }
                            }

                            // The error check runs after the id parse and decides the outcome
                            // regardless of the id.
                            if (dataObj.isError()) {
                                handler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        callback.onError(dataObj.getStatusText());
                                    }
                                });
                            } else {
                                final SubscriptionApiResult finalDataObj = dataObj;
                                handler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        callback.onResponseReceived(user, finalDataObj);
                                    }
                                });
                            }
                        } catch (final JsonSyntaxException e) {
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    callback.onError("A syntax error occurred");
                                }
                            });
                            Log.e(TAG, "Json Syntax Exception parsing response: " + e.getMessage(), e);
                        } catch (final JsonIOException e) {
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    callback.onError("An error occurred");
                                }
                            });

                            Log.e(TAG, "Json IO Exception parsing response: " + e.getMessage(), e);
                        } catch (final JSONException e) {
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    callback.onError("An error occurred");
                                }
                            });

                            Log.e(TAG, "Json IO Exception parsing response: " + e.getMessage(), e);
                        }
                    }
                    response.close();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Registers a new account for this device from the caller's User fields. The caller's User
     * object is updated from the reply before the error check, then passed back with the parsed
     * result on success.
     */
    @Override
    public void registerUser(final RegistrationCallback callback, String externalDeviceId, String deviceAuthToken, String publicAuthToken, long requestTime, final User user,
                             String storeNotificationId) {
        String url = WebServiceURL.getRegistrationUrl(mBaseSubsUri).toString();

        if (url == null) {
            callback.onError("Cannot get rego URL");
            return;
        }

        // Create a JSON request object
        try {
            JSONObject regoDetails = new JSONObject();
            regoDetails.put(APP_STORE_ID, APP_STORE_ID_VALUE);
            regoDetails.put(APP_NAME, APP_NAME_VALUE);
            regoDetails.put(OS, OS_VALUE);
            regoDetails.put(PUBLIC_AUTH_TOKEN, publicAuthToken);
            regoDetails.put(REQUEST_TIME, requestTime);
            regoDetails.put(EXTERNAL_DEVICE_ID, externalDeviceId);
            regoDetails.put(DEVICE_AUTH_TOKEN, deviceAuthToken);
            regoDetails.put(STORE_NOTIFICATION_ID, storeNotificationId);
            // A User getter may return null. JSONObject.put with a null value removes the key, so
            // that field is left out of the body.
            regoDetails.put(FIRST_NAME, user.getFirstName());
            regoDetails.put(LAST_NAME, user.getLastName());
            regoDetails.put(USERNAME, user.getUsername());
            regoDetails.put(PASSWORD, user.getPassword());

            RequestBody body = RequestBody.create(JSON, regoDetails.toString());

            final Handler handler = new Handler(Looper.getMainLooper());

            // Build the HTTP request
            Request request = new Request.Builder().url(url).method("POST", RequestBody.create(null, new byte[0])).header("Accept", "*/*").post(body).build();

            mClient.newCall(request).enqueue(new Callback() {
                @Override
                public void onFailure(Call call, final IOException e) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onError(e.getMessage());
                        }
                    });
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    if (!response.isSuccessful()) {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                callback.onError("A server error occurred");
                            }
                        });
                    } else {
                        try {
                            SubscriptionApiResult dataObj = getSubscriptionApiResult(response);

                            // Mutates the caller's User: a numeric userId gives it that id and
                            // sets ghost to false, even if the reply also flags an error. Example:
                            // "512" sets id 512 and ghost false. "n/a" throws in parseLong before
                            // setGhost runs, so ghost keeps its earlier value.
                            if (dataObj.getUserId() != null) {
                                try {
                                    user.setUserId(Long.parseLong(dataObj.getUserId()));
                                    user.setGhost(false);
                                } catch (Exception e) {
// eat this exception
                                }
                            }

                            // Whatever the id parse did, the error flag alone chooses between
                            // onError with getStatusText and onResponseReceived with the updated
                            // User.
                            if (dataObj.isError()) {
                                handler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        callback.onError(dataObj.getStatusText());
                                    }
                                });
                            } else {
                                final SubscriptionApiResult finalDataObj = dataObj;
                                handler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        callback.onResponseReceived(user, finalDataObj);
                                    }
                                });
                            }
                        } catch (final JsonSyntaxException e) {
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    callback.onError("A syntax error occurred");
                                }
                            });
                            Log.e(TAG, "Json Syntax Exception parsing response: " + e.getMessage(), e);
                        } catch (final JsonIOException e) {
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    callback.onError("An error occurred");
                                }
                            });

                            Log.e(TAG, "Json IO Exception parsing response: " + e.getMessage(), e);
                        } catch (final JSONException e) {
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    callback.onError("An error occurred");
                                }
                            });

                            Log.e(TAG, "Json IO Exception parsing response: " + e.getMessage(), e);
                        }
                    }
                    response.close();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Turns an alert type on or off for a location. The settings object holds only loc_code and
     * loc_type, with no issue time. Any exception during building is dropped and the callback is
     * not called.
     */
    @Override
    public void sendAlertsNotification(final AccountCallback callback, String externalDeviceId, String deviceAuthToken, String publicAuthToken, long requestTime, String locCode,
                                       String alertType, boolean status) {
        String url = WebServiceURL.getPushNotificationsURL(mBaseSubsUri).toString();

        if (url == null) {
            callback.onError("Cannot get sendAlertsNotification URL");
            return;
        }

        try {
            JSONObject primaryInstance = getPrimaryInstance(externalDeviceId, deviceAuthToken, publicAuthToken, requestTime, alertType, status);
            // Built inline rather than through getSettingsInstance, so no issue_time_utc key is
            // sent.
            JSONObject settingsInstance = new JSONObject();
            settingsInstance.put(LOC_CODE, locCode);
            settingsInstance.put(LOC_TYPE, LOC_TYPE_VALUE);
            // Nested as an object under settings, so the body is the header fields plus settings
            // holding loc_code and loc_type.
            primaryInstance.put(SETTINGS, settingsInstance);
            processAlertRequestResponse(callback, url, primaryInstance);
        } catch (Exception e) {

        }
    }

    /**
     * Variant that takes warningArea. The value goes through getSettingsInstance, so it is sent
     * under issue_time_utc, while sendWarningAreaNotification sends it under warning_area.
     */
    @Override
    public void sendAlertsNotification(final AccountCallback callback, String externalDeviceId, String deviceAuthToken, String publicAuthToken, long requestTime, String locCode,
                                       String alertType, boolean status, String warningArea) {
        String url = WebServiceURL.getPushNotificationsURL(mBaseSubsUri).toString();

        if (url == null) {
            callback.onError("Cannot get sendAlertsNotification URL");
            return;
        }

        try {
            JSONObject primaryInstance = getPrimaryInstance(externalDeviceId, deviceAuthToken, publicAuthToken, requestTime, alertType, status);
            JSONObject settingsInstance = getSettingsInstance(locCode, warningArea);
            primaryInstance.put(SETTINGS, settingsInstance);
            processAlertRequestResponse(callback, url, primaryInstance);
        } catch (Exception e) {

        }
    }

    /**
     * Same request shape as the other alert variants, with the caller's issueTimeUTC in settings
     * and no threshold.
     */
    @Override
    public void sendCurrentWeatherFrequencyNotification(final AccountCallback callback, String externalDeviceId, String deviceAuthToken, String publicAuthToken, long requestTime,
                                                        String locCode, String alertType, boolean status, String issueTimeUTC) {
        String url = WebServiceURL.getPushNotificationsURL(mBaseSubsUri).toString();

        if (url == null) {
            callback.onError("Cannot get sendCurrentWeatherFrequencyNotification URL");
            return;
        }

        try {
            JSONObject primaryInstance = getPrimaryInstance(externalDeviceId, deviceAuthToken, publicAuthToken, requestTime, alertType, status);
            JSONObject settingsInstance = getSettingsInstance(locCode, issueTimeUTC);
            primaryInstance.put(SETTINGS, settingsInstance);
            processAlertRequestResponse(callback, url, primaryInstance);
        } catch (Exception e) {

        }
    }

    /**
     * Posts display units and extra key-value settings through processRequestResponse. If the URL
     * string is null it returns without calling the callback. Any exception while building is also
     * dropped without a callback.
     */
    @Override
    public void sendSettings(final RegistrationCallback callback, String externalDeviceId, String deviceAuthToken, String publicAuthToken, long requestTime, String tempUnit,
                             String rainUnit, String windUnit, Map<String, String> settings) {
        String url = WebServiceURL.getDeviceSettingsURL(mBaseSubsUri).toString();

        if (url == null) {
            return;
        }

        // Create a JSON request object
        try {
            // Same header fields as the other device requests. The units and the caller's settings
            // go under settings.
            JSONObject regoDetails = new JSONObject();
            regoDetails.put(APP_STORE_ID, APP_STORE_ID_VALUE);
            regoDetails.put(APP_NAME, APP_NAME_VALUE);
            regoDetails.put(OS, OS_VALUE);
            regoDetails.put(PUBLIC_AUTH_TOKEN, publicAuthToken);
            regoDetails.put(REQUEST_TIME, requestTime);
            regoDetails.put(EXTERNAL_DEVICE_ID, externalDeviceId);
            regoDetails.put(DEVICE_AUTH_TOKEN, deviceAuthToken);
            JSONObject unitsObject = new JSONObject();
            // Only the temperature unit is upper-cased: "c" becomes "C", while the rain and wind
            // units are sent as given. A null tempUnit throws here and nothing is sent.
            unitsObject.put(UNITS_TEMP, tempUnit.toUpperCase());
            unitsObject.put(UNITS_RAIN, rainUnit);
            unitsObject.put(UNITS_WIND, windUnit);
            JSONObject settingsObject = new JSONObject();
            settingsObject.put(UNITS, unitsObject);

            // Caller entries are written after units, so a map key "units" replaces the units
            // object. A null map value removes its key through JSONObject.put.
            for (String key : settings.keySet()) {
                settingsObject.put(key, settings.get(key));
            }

            regoDetails.put(SETTINGS, settingsObject);

            processRequestResponse(callback, url, regoDetails);
        } catch (Exception e) {

        }
    }

    /**
     * Rain variant: the caller's threshold is added to settings as a JSON number. For example, 100
     * gives "threshold":100.
     */
    @Override
    public void sendUnusualRainNotification(final AccountCallback callback, String externalDeviceId, String deviceAuthToken, String publicAuthToken, long requestTime, String locCode,
                                            String alertType, boolean status, String issueTimeUTC, int threshold) {
        String url = WebServiceURL.getPushNotificationsURL(mBaseSubsUri).toString();

        if (url == null) {
            callback.onError("Cannot get sendAlertsNotification URL");
            return;
        }

        try {
            JSONObject primaryInstance = getPrimaryInstance(externalDeviceId, deviceAuthToken, publicAuthToken, requestTime, alertType, status);
            JSONObject settingsInstance = getSettingsInstance(locCode, issueTimeUTC);
            settingsInstance.put(THRESHOLD, threshold);
            primaryInstance.put(SETTINGS, settingsInstance);
            processAlertRequestResponse(callback, url, primaryInstance);
        } catch (Exception e) {

        }
    }

    /**
     * Temperature variant: both thresholds come from constants, so each request carries
     * threshold_temp_min 5 and threshold_temp_max 5.
     */
    @Override
    public void sendUnusualTemperatureNotification(final AccountCallback callback, String externalDeviceId, String deviceAuthToken, String publicAuthToken, long requestTime,
                                                   String locCode, String alertType, boolean status, String issueTimeUTC) {
        String url = WebServiceURL.getPushNotificationsURL(mBaseSubsUri).toString();

        if (url == null) {
            callback.onError("Cannot get sendAlertsNotification URL");
            return;
        }

        try {
            JSONObject primaryInstance = getPrimaryInstance(externalDeviceId, deviceAuthToken, publicAuthToken, requestTime, alertType, status);
            JSONObject settingsInstance = getSettingsInstance(locCode, issueTimeUTC);
            settingsInstance.put(THRESHOLD_TEMP_MIN, THRESHOLD_TEMP_MIN_VALUE);
            settingsInstance.put(THRESHOLD_TEMP_MAX, THRESHOLD_TEMP_MAX_VALUE);
            primaryInstance.put(SETTINGS, settingsInstance);
            processAlertRequestResponse(callback, url, primaryInstance);
        } catch (Exception e) {

        }
    }

    /**
     * Wind variant: the threshold is the constant 25, under the same threshold key that the rain
     * variant fills from its argument.
     */
    @Override
    public void sendUnusualWindNotification(final AccountCallback callback, String externalDeviceId, String deviceAuthToken, String publicAuthToken, long requestTime, String locCode,
                                            String alertType, boolean status, String issueTimeUTC) {
        String url = WebServiceURL.getPushNotificationsURL(mBaseSubsUri).toString();

        if (url == null) {
            callback.onError("Cannot get sendAlertsNotification URL");
            return;
        }

        try {
            JSONObject primaryInstance = getPrimaryInstance(externalDeviceId, deviceAuthToken, publicAuthToken, requestTime, alertType, status);
            JSONObject settingsInstance = getSettingsInstance(locCode, issueTimeUTC);
            settingsInstance.put(THRESHOLD, THRESHOLD_WIND_VALUE);
            primaryInstance.put(SETTINGS, settingsInstance);
            processAlertRequestResponse(callback, url, primaryInstance);
        } catch (Exception e) {

        }
    }

    /**
     * Warning-area variant: settings hold loc_code, loc_type and warning_area, with no issue time.
     */
    @Override
    public void sendWarningAreaNotification(final AccountCallback callback, String externalDeviceId, String deviceAuthToken, String publicAuthToken, long requestTime, String locCode,
                                            String alertType, boolean status, String warningArea) {
        String url = WebServiceURL.getPushNotificationsURL(mBaseSubsUri).toString();

        if (url == null) {
            callback.onError("Cannot get sendCurrentWeatherFrequencyNotification URL");
            return;
        }

        try {
            JSONObject primaryInstance = getPrimaryInstance(externalDeviceId, deviceAuthToken, publicAuthToken, requestTime, alertType, status);
            JSONObject settingsInstance = new JSONObject();
            settingsInstance.put(LOC_CODE, locCode);
            settingsInstance.put(LOC_TYPE, LOC_TYPE_VALUE);
            settingsInstance.put(WARNING_AREA, warningArea);
            primaryInstance.put(SETTINGS, settingsInstance);
            processAlertRequestResponse(callback, url, primaryInstance);
        } catch (Exception e) {

        }
    }

    /**
     * Sends a store purchase receipt together with the configured service code and the user's
     * token and id. Success needs no error flag and a messageCode of 0 or 1208; other codes report
     * messageDescription.
     */
    @Override
    public void subscribe(final AccountCallback callback, String externalDeviceId, String deviceAuthToken, String publicAuthToken, String userAuthToken, long requestTime, String receiptDetail,
                          String userId) {
        String url = WebServiceURL.getSubscriptionUri(mBaseSubsUri).toString();

        if (url == null) {
            callback.onError("Cannot get login URL");
            return;
        }

        try {
            // The receipt string is parsed first so that it is nested as a JSON object rather than
            // as an escaped string. Invalid JSON throws here, and the outer catch prints it
            // without sending a request or calling back.
            JSONObject receipt = new JSONObject(receiptDetail);

            // Create a JSON request object
            JSONObject regoDetails = new JSONObject();
            regoDetails.put(APP_STORE_ID, APP_STORE_ID_VALUE);
            regoDetails.put(APP_NAME, APP_NAME_VALUE);
            regoDetails.put(OS, OS_VALUE);
            regoDetails.put(PUBLIC_AUTH_TOKEN, publicAuthToken);
            regoDetails.put(REQUEST_TIME, requestTime);
            regoDetails.put(EXTERNAL_DEVICE_ID, externalDeviceId);
            regoDetails.put(DEVICE_AUTH_TOKEN, deviceAuthToken);
            regoDetails.put(RECEIPT_DETAIL, receipt);
            // PRODUCT_PRO holds the value set by the latest five-argument getInstance.
            regoDetails.put(SERVICE_CODE, PRODUCT_PRO);
            regoDetails.put(USER_AUTH_TOKEN, userAuthToken);
            regoDetails.put(USER_ID, userId);

            RequestBody body = RequestBody.create(JSON, regoDetails.toString());
            Log.w("TAG", regoDetails.toString());

            final Handler handler = new Handler(Looper.getMainLooper());

            // Build the HTTP request
            Request request = new Request.Builder().url(url).method("POST", RequestBody.create(null, new byte[0])).header("Accept", "*/*").post(body).build();

            mClient.newCall(request).enqueue(new Callback() {
                @Override
                public void onFailure(Call call, final IOException e) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onError(e.getMessage());
                        }
                    });
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    if (!response.isSuccessful()) {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                callback.onError("A server error occurred");
                            }
                        });
                    } else {
                        try {
                            final SubscriptionApiResult subscriptionApiResult = getSubscriptionApiResult(response);

                            if (subscriptionApiResult.isError()) {
                                handler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        callback.onError(subscriptionApiResult.getStatusText());
                                    }
                                });
                            } else {
                                handler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        // The message-code check runs inside the main-thread
                                        // runnable. 0 and 1208 both count as success, so
                                        // messageCode 1500 is an error here even though the alert
                                        // path treats 1500 as success.
                                        if (subscriptionApiResult.getMessageCode() == 0 || subscriptionApiResult.getMessageCode() == 1208) {
                                            callback.onResponseReceived(null);
                                        } else {
                                            callback.onError(subscriptionApiResult.getMessageDescription());
                                        }
                                    }
                                });
                            }
                        } catch (final JsonSyntaxException e) {
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    callback.onError("A syntax error occurred");
                                }
                            });
                            Log.e(TAG, "Json Syntax Exception parsing response: " + e.getMessage(), e);
                        } catch (final JsonIOException e) {
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    callback.onError("An error occurred");
                                }
                            });

                            Log.e(TAG, "Json IO Exception parsing response: " + e.getMessage(), e);
                        } catch (final JSONException e) {
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    callback.onError("An error occurred");
                                }
                            });

                            Log.e(TAG, "Json IO Exception parsing response: " + e.getMessage(), e);
                        } catch (final Exception e) {
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    callback.onError("An error occurred");
                                }
                            });

                            Log.e(TAG, "Json IO Exception parsing response: " + e.getMessage(), e);
                        }
                    }
                    response.close();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends a new store notification id for this device along with the common header. Success
     * calls onResponseReceived(null); an error reply reports getStatusText.
     */
    @Override
    public void updateStoreNotificationId(final AccountCallback callback, String externalDeviceId, String deviceAuthToken, String publicAuthToken, long requestTime, String storeNotificationId) {
        String url = WebServiceURL.getUpdateStoreNotificationIdURL(mBaseSubsUri).toString();

        if (url == null) {
            callback.onError("Cannot get updatestore URL");
            return;
        }

        // Create a JSON request object
        try {
            JSONObject primaryInstance = new JSONObject();
            primaryInstance.put(APP_STORE_ID, APP_STORE_ID_VALUE);
            primaryInstance.put(APP_NAME, APP_NAME_VALUE);
            primaryInstance.put(OS, OS_VALUE);
            primaryInstance.put(PUBLIC_AUTH_TOKEN, publicAuthToken);
            primaryInstance.put(REQUEST_TIME, requestTime);
            primaryInstance.put(EXTERNAL_DEVICE_ID, externalDeviceId);
            primaryInstance.put(DEVICE_AUTH_TOKEN, deviceAuthToken);
            primaryInstance.put(STORE_NOTIFICATION_ID, storeNotificationId);

            RequestBody body = RequestBody.create(JSON, primaryInstance.toString());
            Log.w("TAG", primaryInstance.toString());

            final Handler handler = new Handler(Looper.getMainLooper());

            // Build the HTTP request
            Request request = new Request.Builder().url(url).method("POST", RequestBody.create(null, new byte[0])).header("Accept", "*/*").post(body).build();

            mClient.newCall(request).enqueue(new Callback() {
                @Override
                public void onFailure(Call call, final IOException e) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onError(e.getMessage());
                        }
                    });
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    if (!response.isSuccessful()) {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                callback.onError("A server error occurred");
                            }
                        });
                    } else {
                        try {
                            final SubscriptionApiResult subscriptionApiResult = getSubscriptionApiResult(response);
                            Log.w("TAG", "Update store notification " + subscriptionApiResult);
                            if (subscriptionApiResult.isError()) {
                                handler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        callback.onError(subscriptionApiResult.getStatusText());
                                    }
                                });
                            } else {
                                handler.post(new Runnable() {
                                    public void run() {
                                        callback.onResponseReceived(null);
                                    }
                                });
                            }
                        } catch (final JsonSyntaxException e) {
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    callback.onError("A syntax error occurred");
                                }
                            });

                            Log.e(TAG, "Json Syntax Exception parsing response: " + e.getMessage(), e);
                        } catch (final JsonIOException e) {
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    callback.onError("An error occurred");
                                }
                            });

                            Log.e(TAG, "Json IO Exception parsing response: " + e.getMessage(), e);
                        } catch (final JSONException e) {
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    callback.onError("An error occurred");
                                }
                            });

                            Log.e(TAG, "Json IO Exception parsing response: " + e.getMessage(), e);
                        }
                    }
                    response.close();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Fetches the user's subscription state and, on success, returns a User built from the parsed
     * reply. Access level and names follow parseResponse's section rules, so section TWO can set
     * level 245 or 0 and first name "null".
     */
    @Override
    public void userSubscription(final AccountCallback callback, String externalDeviceId, String deviceAuthToken, String publicAuthToken, String userAuthToken, long requestTime, String userId) {
        String url = WebServiceURL.getUserSubscriptionUrl(mBaseSubsUri).toString();

        if (url == null) {
            callback.onError("Cannot get login URL");
            return;
        }

        try {
            // Create a JSON request object
            JSONObject regoDetails = new JSONObject();
            regoDetails.put(APP_STORE_ID, APP_STORE_ID_VALUE);
            regoDetails.put(APP_NAME, APP_NAME_VALUE);
            regoDetails.put(OS, OS_VALUE);
            regoDetails.put(PUBLIC_AUTH_TOKEN, publicAuthToken);
            regoDetails.put(REQUEST_TIME, requestTime);
            regoDetails.put(EXTERNAL_DEVICE_ID, externalDeviceId);
            regoDetails.put(DEVICE_AUTH_TOKEN, deviceAuthToken);
            // userAuthToken and userId identify the account whose subscription is requested.
            regoDetails.put(USER_AUTH_TOKEN, userAuthToken);
            regoDetails.put(USER_ID, userId);

            RequestBody body = RequestBody.create(JSON, regoDetails.toString());
            Log.w("TAG", regoDetails.toString());

            Handler handler = new Handler(Looper.getMainLooper());

            // Build the HTTP request
            Request request = new Request.Builder().url(url).method("POST", RequestBody.create(null, new byte[0])).header("Accept", "*/*").post(body).build();

            mClient.newCall(request).enqueue(new Callback() {
                @Override
                public void onFailure(Call call, final IOException e) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onError(e.getMessage());
                        }
                    });
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    if (!response.isSuccessful()) {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                callback.onError("A server error occurred");
                            }
                        });
                    } else {
                        try {
                            final SubscriptionApiResult subscriptionApiResult = getSubscriptionApiResult(response);
                            Log.w("TAG", "Result " + subscriptionApiResult);
                            if (subscriptionApiResult.isError()) {
                                handler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        callback.onError(subscriptionApiResult.getStatusText());
                                    }
                                });
                            } else {
                                final User user = new User();
                                // userId is required here. A missing or non-numeric id throws
                                // NumberFormatException, which the generic catch reports as "An
                                // error occurred". Example: userId "903" gives id 903.
                                user.setUserId(Long.parseLong(subscriptionApiResult.getUserId()));
                                user.setAccessLevel(subscriptionApiResult.getAccessLevel());
                                user.setFirstName(subscriptionApiResult.getFirstName());
                                user.setLastName(subscriptionApiResult.getLastName());
                                // The username is taken from the email field of section ONE.
                                user.setUsername(subscriptionApiResult.getEmail());
                                user.setProductId(subscriptionApiResult.getProductId());
                                handler.post(new Runnable() {
                                    public void run() {
                                        callback.onResponseReceived(user);
                                    }
                                });
                            }
                        } catch (final JsonSyntaxException e) {
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    callback.onError("A syntax error occurred");
                                }
                            });
                            Log.e(TAG, "Json Syntax Exception parsing response: " + e.getMessage(), e);
                        } catch (final JsonIOException e) {
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    callback.onError("An error occurred");
                                }
                            });
                            Log.e(TAG, "Json IO Exception parsing response: " + e.getMessage(), e);
                        } catch (final JSONException e) {
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    callback.onError("An error occurred");
                                }
                            });
                            Log.e(TAG, "Json IO Exception parsing response: " + e.getMessage(), e);
                        } catch (final Exception e) {
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    callback.onError("An error occurred");
                                }
                            });
                            Log.e(TAG, "Json IO Exception parsing response: " + e.getMessage(), e);
                        }
                    }
                    response.close();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
