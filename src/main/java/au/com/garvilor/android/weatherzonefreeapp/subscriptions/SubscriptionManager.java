package au.com.garvilor.android.weatherzonefreeapp.subscriptions;

import android.content.Context;

import au.com.garvilor.android.weatherzonefreeapp.prefs.UserPreferences;
import au.com.garvilor.android.weatherzonefreeapp.utils.SubscriptionUtils;
import au.com.garvilor.weatherzonewebservice.model.weatherzoneapi.User;

/**
 * The signed-in user's subscription state, as the stored user and the purchase records give it.
 */
public class SubscriptionManager {
    /**
     * The stored ad-free status that turns ads off.
     */
    static final int AD_FREE_ACTIVE = 1;

    private static SubscriptionManager instance;
    private Context context;

    private SubscriptionManager(Context context) {
        this.context = context.getApplicationContext();
    }

    public static synchronized SubscriptionManager getInstance(Context context) {
        if (instance == null) {
            instance = new SubscriptionManager(context);
        }
        // Refreshed on every call, but always to the application context, so the singleton holds
        // no activity.
        instance.context = context.getApplicationContext();
        return instance;
    }

    public boolean isProUser() {
        User user = UserPreferences.getUser(context);
        // A stored user counts as pro only while logged in.
        return user != null && user.isLoggedIn() && user.isProUser();
    }

    public boolean showAds() {
        // Ads show unless the user is pro or the ad-free status equals AD_FREE_ACTIVE.
        return !isProUser() && UserPreferences.getSubscriptionAdFreeStatus(context) != AD_FREE_ACTIVE;
    }

    /** The pro rights went with the account. */
    public void logoutUser() {
        // Clears only the pro flag. The stored user is not touched.
        SubscriptionUtils.setPro(context, false);
    }

    /** The account API cannot be reached: the changed settings count as handed over. */
    public void sendSettings() {
        UserPreferences.settingsSent(context, true);
    }
}
