/*
 * Checks that the user SettingsPrefs stores is the one UserPreferences reads. It also checks that
 * clearing the account removes the user and email but keeps the device id, and that resetStatus
 * clears pro status and shows login again while ad-free stays.
 */
package au.com.garvilor.android.weatherzonefreeapp.prefs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import au.com.garvilor.weatherzonewebservice.model.weatherzoneapi.User;
import settings.SettingsPrefs;

@RunWith(RobolectricTestRunner.class)
public class UserPreferencesTest {
    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * A pro-level user with id, username and first name set.
     */
    private static User proUser() {
        User user = new User();
        user.setUserId(7);
        user.setUsername("ann@example.com");
        user.setFirstName("Ann");
        user.setAccessLevel(User.ACCESS_LEVEL_PRO);
        return user;
    }

    @Test
    public void loginStoredByLoginScreenIsTheSubscriptionPagesUser() {
        SettingsPrefs.setUser(context, proUser());

        User read = UserPreferences.getUser(context);
        assertEquals("ann@example.com", read.getUsername());
        assertTrue(read.isProUser());
        // Both classes must report the same device id.
        assertEquals(SettingsPrefs.getDeviceId(context), UserPreferences.getDeviceId(context));
    }

    @Test
    public void clearingTheAccountLogsOutEverywhereButKeepsTheDevice() {
        // The device id is read before the account is stored, so the check after clearing shows it
        // survived.
        String deviceId = UserPreferences.getDeviceId(context);
        SettingsPrefs.setUser(context, proUser());
        SettingsPrefs.setEmail(context, "ann@example.com");

        SettingsPrefs.clearAccount(context);

        assertNull(UserPreferences.getUser(context));
        assertNull(SettingsPrefs.getEmail(context));
        assertEquals(deviceId, SettingsPrefs.getDeviceId(context));
    }

    @Test
    public void logoutResetsProStatusButNotAdFree() {
        UserPreferences.setSubscriptionProActive(context);
        UserPreferences.setSubscriptionAdFreeActive(context);
        UserPreferences.setShowLoginView(context, false);

        // After the reset, pro status reads 0, ad-free still reads 1, and the login view flag is
        // back to true.
        UserPreferences.resetStatus(context);

        assertEquals(0, UserPreferences.getSubscriptionProStatus(context));
        assertEquals(1, UserPreferences.getSubscriptionAdFreeStatus(context));
        assertTrue(UserPreferences.getShowLoginView(context));
    }
}
