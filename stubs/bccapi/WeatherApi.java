package bccapi;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import util.AppContext;

/**
 * LOCAL REPLACEMENT of the council alerts API, which cannot be reached from here. It keeps the
 * council accounts, the signed-in session, the push tokens and the locations sent in its own
 * preference file, and answers login, registration, status, token and location calls from that
 * store (callbacks on the main thread, as the network client gave them).
 */
public class WeatherApi {
    public static final int ERROR_NO_NETWORK = -1;
    public static final int ERROR_UNAUTHORISED = 401;
    public static final int ERROR_ACCOUNT_EXISTS = 409;

    private static final String STORE = "local_council_api";
    private static final String KEY_SESSION = "session";
    private static final String KEY_TOKENS = "tokens";
    private static final String KEY_LOCATIONS = "locations";
    private static final String ACCOUNT = "account:";

    private static WeatherApi instance;
    private final Handler handler = new Handler(Looper.getMainLooper());

    public interface Callback {
        void onSuccess(Account account);

        void onError(int code, String description);
    }

    /** A council account as the status call returns it. */
    public static class Account {
        public final String firstName;
        public final String lastName;
        public final String email;
        public final boolean addressAlertsEnabled;

        Account(JSONObject json) {
            firstName = json.optString("firstName");
            lastName = json.optString("lastName");
            email = json.optString("email");
            addressAlertsEnabled = json.optBoolean("addressAlerts", true);
        }
    }

    /** A request that is sent when it is submitted. */
    public interface Request {
        boolean execute();
    }

    public static synchronized WeatherApi getInstance() {
        if (instance == null) {
            instance = new WeatherApi();
        }
        return instance;
    }

    private SharedPreferences store() {
        return AppContext.get().getSharedPreferences(STORE, Context.MODE_PRIVATE);
    }

    private JSONObject account(String email) {
        String stored = email == null ? null : store().getString(ACCOUNT + email.trim().toLowerCase(), null);
        try {
            return stored == null ? null : new JSONObject(stored);
        } catch (JSONException e) {
            return null;
        }
    }

    private void answer(final Callback callback, final JSONObject account, final int code, final String description) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (account != null) {
                    callback.onSuccess(new Account(account));
                } else {
                    callback.onError(code, description);
                }
            }
        });
    }

    public void login(String email, String password, Callback callback) {
        JSONObject account = account(email);
        if (account == null || !account.optString("password").equals(password)) {
            answer(callback, null, ERROR_UNAUTHORISED, "Invalid e-mail address or password");
            return;
        }
        store().edit().putString(KEY_SESSION, account.optString("email")).apply();
        answer(callback, account, 0, null);
    }

    public void register(String firstName, String lastName, String email, String password, Callback callback) {
        if (account(email) != null) {
            answer(callback, null, ERROR_ACCOUNT_EXISTS, "An account with this e-mail address already exists");
            return;
        }
        JSONObject account = new JSONObject();
        try {
            account.put("firstName", firstName).put("lastName", lastName).put("email", email.trim().toLowerCase())
                    .put("password", password).put("addressAlerts", true);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        store().edit().putString(ACCOUNT + email.trim().toLowerCase(), account.toString())
                .putString(KEY_SESSION, account.optString("email")).apply();
        answer(callback, account, 0, null);
    }

    /** The signed-in account, or ERROR_UNAUTHORISED when nobody is signed in. */
    public void getStatus(Callback callback) {
        JSONObject account = account(store().getString(KEY_SESSION, null));
        answer(callback, account, ERROR_UNAUTHORISED, "Not signed in");
    }

    public void setAddressAlertsEnabled(boolean enabled) {
        JSONObject account = account(store().getString(KEY_SESSION, null));
        if (account != null) {
            try {
                account.put("addressAlerts", enabled);
            } catch (JSONException e) {
                throw new IllegalStateException(e);
            }
            store().edit().putString(ACCOUNT + account.optString("email"), account.toString()).apply();
        }
    }

    public void logout() {
        store().edit().remove(KEY_SESSION).apply();
    }

    public Request createTokenRequest(final String token) {
        return new Request() {
            @Override
            public boolean execute() {
                return append(KEY_TOKENS, token);
            }
        };
    }

    public boolean sendLocation(double latitude, double longitude) {
        return append(KEY_LOCATIONS, latitude + "," + longitude);
    }

    private synchronized boolean append(String key, String value) {
        String session = store().getString(KEY_SESSION, null);
        if (session == null) {
            return false;
        }
        JSONArray values = values(key);
        values.put(session + " " + value);
        store().edit().putString(key, values.toString()).apply();
        return true;
    }

    private JSONArray values(String key) {
        try {
            return new JSONArray(store().getString(key, "[]"));
        } catch (JSONException e) {
            return new JSONArray();
        }
    }

    /** The push tokens received, as "account token". */
    public JSONArray getReceivedTokens() {
        return values(KEY_TOKENS);
    }

    /** The locations received, as "account latitude,longitude". */
    public JSONArray getReceivedLocations() {
        return values(KEY_LOCATIONS);
    }
}
