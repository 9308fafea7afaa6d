/*
 * Accounts are JSON strings in one private preference file, keyed by the trimmed lower-case
 * e-mail; login and deletion look one up and need an exact password match, and register takes its
 * user id from the e-mail's hash. Stored changes are applied before the result is posted to the
 * main-thread handler, so callbacks run later on the main thread, never inside the call itself.
 */
package account;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

import au.com.garvilor.weatherzonewebservice.model.weatherzoneapi.User;
import o6.TextHelper;
import registration.RegistrationRequest;
import settings.SettingsPrefs;

/**
 * Local replacement of the account API (login, sign-up, forgotten password, account deletion),
 * which cannot be reached from here. It keeps the accounts itself, in its own preference file,
 * and answers on the main thread as the network client did. A signed-in account is stored as
 * the app's user through {@link SettingsPrefs}.
 */
public class UserService {
    static final String ACCOUNTS = "local_account_service";
    static final String PASSWORD_RESETS = "password_resets";
    static final int ACCESS_LEVEL_REGISTERED = 100;

    private static UserService instance;
    private Context context;
    private final Handler handler = new Handler(Looper.getMainLooper());

    private UserService(Context context) {
        this.context = context.getApplicationContext();
    }

    public static synchronized UserService getInstance(Context context) {
        if (instance == null) {
            instance = new UserService(context);
        }
        instance.context = context.getApplicationContext();
        return instance;
    }

    private SharedPreferences accounts() {
        return context.getSharedPreferences(ACCOUNTS, Context.MODE_PRIVATE);
    }

    private JSONObject account(String email) {
        String stored = email == null ? null : accounts().getString(email.trim().toLowerCase(), null);
        try {
            return stored == null ? null : new JSONObject(stored);
        } catch (JSONException e) {
            return null;
        }
    }

    private JSONObject checkedAccount(String email, String password) {
        JSONObject account = account(email);
        return account != null && account.optString("password").equals(password) ? account : null;
    }

    private User toUser(JSONObject account) {
        User user = new User();
        user.setUserId(account.optLong("userId"));
        user.setGhost(false);
        user.setUsername(account.optString("email"));
        user.setFirstName(account.optString("firstName", null));
        user.setLastName(account.optString("lastName", null));
        user.setAccessLevel(account.optInt("accessLevel", ACCESS_LEVEL_REGISTERED));
        return user;
    }

    /** Premium maps and features are for the signed-in pro user. */
    public boolean isPremium() {
        User user = SettingsPrefs.getUser(context);
        return user != null && user.isLoggedIn() && user.isProUser();
    }

    /** Records the request; the e-mail that the service would send goes nowhere from here. */
    public void resetPassword(String email) {
        if (account(email) != null) {
            accounts().edit().putString(PASSWORD_RESETS, email.trim().toLowerCase()).apply();
        }
    }

    public void login(String email, String password, RegistrationRequest.RegistrationCallback callback) {
        JSONObject account = checkedAccount(email, password);
        handler.post(() -> {
            if (account == null) {
                callback.onFailure();
                return;
            }
            SettingsPrefs.setUser(context, toUser(account));
            SettingsPrefs.setLoggedIn(context, true);
            callback.onSuccess();
        });
    }

    public void register(User user, RegistrationRequest.RegistrationCallback callback) {
        String email = user.getUsername() == null ? "" : user.getUsername().trim().toLowerCase();
        boolean valid = TextHelper.isValidEmail(email) && !TextUtils.isEmpty(user.getPassword())
                && account(email) == null;
        JSONObject account = new JSONObject();
        try {
            account.put("userId", Math.abs((long) email.hashCode()) + 1);
            account.put("email", email);
            account.put("password", user.getPassword());
            account.put("firstName", user.getFirstName());
            account.put("lastName", user.getLastName());
            account.put("accessLevel", user.getAccessLevel() > 0 ? user.getAccessLevel() : ACCESS_LEVEL_REGISTERED);
        } catch (JSONException e) {
            valid = false;
        }
        final boolean registered = valid;
        if (registered) {
            accounts().edit().putString(email, account.toString()).apply();
        }
        handler.post(() -> {
            if (!registered) {
                callback.onError();
                return;
            }
            SettingsPrefs.setUser(context, toUser(account));
            callback.onSuccess();
        });
    }

    public void deleteAccount(String email, String password, RegistrationRequest.UserCallback callback) {
        JSONObject account = checkedAccount(email, password);
        if (account != null) {
            accounts().edit().remove(email.trim().toLowerCase()).apply();
        }
        handler.post(() -> {
            if (account == null) {
                callback.onError("Wrong e-mail or password");
            } else {
                callback.onSuccess(toUser(account));
            }
        });
    }
}
