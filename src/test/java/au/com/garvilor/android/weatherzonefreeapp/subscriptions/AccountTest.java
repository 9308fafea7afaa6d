package au.com.garvilor.android.weatherzonefreeapp.subscriptions;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import au.com.garvilor.android.weatherzonefreeapp.LocalWeatherActivity;
import au.com.garvilor.android.weatherzonefreeapp.R;
import au.com.garvilor.android.weatherzonefreeapp.prefs.UserPreferences;
import au.com.garvilor.weatherzonewebservice.model.weatherzoneapi.User;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import account.UserService;
import registration.RegistrationRequest;

/** Login, sign-up and account deletion against the local account service, and their rules. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {
    private final Application app = RuntimeEnvironment.getApplication();

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void registerAccount(String email, String password, String firstName) {
        User user = new User();
        user.setUsername(email);
        user.setPassword(password);
        user.setFirstName(firstName);
        UserService.getInstance(RuntimeEnvironment.getApplication()).register(user, new RegistrationRequest.RegistrationCallback() {
        });
        idle();
        UserPreferences.setUser(RuntimeEnvironment.getApplication(), null);
    }

    private LoginActivity login(String inflow, String email, String password) {
        Intent intent = new Intent(app, LoginActivity.class).putExtra("inflow", inflow);
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class, intent).setup().get();
        ((EditText) activity.findViewById(R.id.email)).setText(email);
        ((EditText) activity.findViewById(R.id.password)).setText(password);
        activity.findViewById(R.id.email_sign_in_button).performClick();
        idle();
        return activity;
    }

    @Test
    public void loginStoresTheUserThatTheSubscriptionsPageShows() {
        registerAccount("jane.doe@example.com", "secret1", "jane");

        LoginActivity activity = login("main", "jane.doe@example.com", "secret1");

        assertTrue(activity.isFinishing());
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(LocalWeatherActivity.class.getName(), next.getComponent().getClassName());
        User user = UserPreferences.getUser(app);
        assertTrue(user.isLoggedIn());
        assertEquals("jane.doe@example.com", user.getUsername());
    }

    @Test
    public void wrongPasswordOrUnknownAccountDoesNotLogIn() {
        registerAccount("sam@example.com", "right-one", null);

        LoginActivity activity = login("main", "sam@example.com", "wrong-one");
        assertFalse(activity.isFinishing());
        assertNull(shadowOf(activity).getNextStartedActivity());
        User user = UserPreferences.getUser(app);
        assertTrue(user == null || !user.isLoggedIn());

        activity = login("main", "nobody@example.com", "right-one");
        assertFalse(activity.isFinishing());
    }

    @Test
    public void loginFormRulesStopTheRequest() {
        LoginActivity activity = login("main", "", "pw");
        assertEquals(app.getString(R.string.error_field_required), ((EditText) activity.findViewById(R.id.email)).getError().toString());

        activity = login("main", "not-an-email", "pw");
        assertEquals(app.getString(R.string.error_invalid_email), ((EditText) activity.findViewById(R.id.email)).getError().toString());

        activity = login("main", "a@example.com", "x");
        assertEquals(app.getString(R.string.error_invalid_password), ((EditText) activity.findViewById(R.id.password)).getError().toString());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void deleteAccountRemovesItFromTheServiceAndTheDevice() {
        registerAccount("del@example.com", "secret1", "Del");
        login("main", "del@example.com", "secret1");
        assertNotNull(UserPreferences.getUser(app));

        LoginActivity activity = login("deleteAccount", "del@example.com", "secret1");
        assertTrue(activity.isFinishing());
        assertNull(UserPreferences.getUser(app));

        activity = login("main", "del@example.com", "secret1");
        assertFalse(activity.isFinishing());
    }

    private RegisterActivity fillRegistration(String first, String last, String email, String password, String confirm) {
        RegisterActivity activity = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        ((EditText) activity.findViewById(R.id.first_name_input)).setText(first);
        ((EditText) activity.findViewById(R.id.last_name_input)).setText(last);
        ((EditText) activity.findViewById(R.id.email_input)).setText(email);
        ((EditText) activity.findViewById(R.id.password_input)).setText(password);
        ((EditText) activity.findViewById(R.id.confirm_password_input)).setText(confirm);
        activity.findViewById(R.id.register_button).performClick();
        idle();
        return activity;
    }

    @Test
    public void registerCreatesTheAccountAndLogsIn() {
        RegisterActivity activity = fillRegistration("Ann", "Lee", "ann.lee@example.com", "pass12", "pass12");
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertEquals("ann.lee@example.com", ((TextView) confirm.findViewById(R.id.email)).getText().toString());
        ((Button) confirm.findViewById(R.id.confirm)).performClick();
        idle();

        assertTrue(activity.isFinishing());
        assertEquals(LocalWeatherActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        User user = UserPreferences.getUser(app);
        assertTrue(user.isLoggedIn());
        assertEquals("Ann", user.getFirstName());

        // the new account signs in again
        UserPreferences.setUser(app, null);
        assertTrue(login("main", "ann.lee@example.com", "pass12").isFinishing());
    }

    @Test
    public void registrationRulesShowOneErrorAndSendNothing() {
        fillRegistration("", "Lee", "x@example.com", "a", "a");
        assertEquals("First Name cannot be empty", errorMessage());

        fillRegistration("Ann", "Lee", "x@example", "a", "a");
        assertEquals(app.getString(R.string.error_invalid_email), errorMessage());

        fillRegistration("Ann", "Lee", "x@example.com", "abc", "abd");
        assertEquals("Passwords do not match", errorMessage());
        assertNull(UserPreferences.getUser(app));
    }

    private static String errorMessage() {
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }
}
