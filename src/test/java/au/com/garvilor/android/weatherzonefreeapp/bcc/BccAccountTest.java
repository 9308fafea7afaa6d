/*
 * Runs the login and registration screens against the API singleton. Before every test one account
 * is registered and the session is logged out, so each test starts signed out with that account
 * present. Helpers type into fields, click and then advance the main looper a second so that
 * snackbars and started activities appear, and they read the snackbar text. Tests check which
 * activity was started, the result codes and whether a screen finishes. Valid credentials lead to
 * the status screen, while empty fields, a wrong password, no network, mismatched input or an
 * existing account keep the screen open with an error.
 */
package au.com.garvilor.android.weatherzonefreeapp.bcc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import java.time.Duration;

import com.google.android.material.textfield.TextInputLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import au.com.garvilor.android.weatherzonefreeapp.R;
import au.com.garvilor.android.weatherzonefreeapp.bcc.login.BccLoginActivity;
import au.com.garvilor.android.weatherzonefreeapp.bcc.register.BccRegisterActivity;
import au.com.garvilor.android.weatherzonefreeapp.bcc.status.BccStatusActivity;
import bccapi.WeatherApi;

/** Council alerts login, registration and their rules, through the local council API. */
@RunWith(RobolectricTestRunner.class)
public class BccAccountTest {
    /**
     * Used to look up the expected error strings.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void createAccount() {
        // Registered again before each test with empty callbacks, so an error such as an existing
        // account is ignored; the idle lets the call's result arrive before logout.
        WeatherApi.getInstance().register("Ann", "Lee", "ann@example.com", "secret123", new WeatherApi.Callback() {
            @Override
            public void onSuccess(WeatherApi.Account account) {
            }

            @Override
            public void onError(int code, String description) {
            }
        });
        shadowOf(Looper.getMainLooper()).idle();
        // Logging out here means each test starts signed out.
        WeatherApi.getInstance().logout();
    }

    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    private static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        // a snackbar shown before is dismissed with an animation before the next one shows; a collection
        // meanwhile must not lose the next one
        System.gc();
        // One second of looper time covers the dismissal animation before the next snackbar shows.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    /**
     * Builds a fresh login screen, fills email and password and presses login; callers check the
     * outcome.
     */
    private static BccLoginActivity logIn(String email, String password) {
        BccLoginActivity activity = Robolectric.buildActivity(BccLoginActivity.class).setup().get();
        type(activity, R.id.edittext_email, email);
        type(activity, R.id.edittext_password, password);
        click(activity, R.id.btn_login);
        return activity;
    }

    /**
     * Null when no snackbar is showing, which tests compare directly.
     */
    private static String snackbarText(Activity activity) {
        TextView text = activity.findViewById(com.google.android.material.R.id.snackbar_text);
        return text == null ? null : text.getText().toString();
    }

    @Test
    public void logInOpensTheStatusScreenWithTheAccountName() {
        // Valid credentials start the status screen and finish login; the status screen built from
        // that intent greets the user by first name.
        BccLoginActivity login = logIn("ann@example.com", "secret123");

        Intent next = shadowOf(login).getNextStartedActivity();
        assertEquals(BccStatusActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(login.isFinishing());

        BccStatusActivity status = Robolectric.buildActivity(BccStatusActivity.class, next).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Hello Ann", ((TextView) status.findViewById(R.id.text_hello)).getText().toString());
    }

    @Test
    public void registerFromLoginOpensStatusAndReturnsOkToLogin() {
        BccLoginActivity login = Robolectric.buildActivity(BccLoginActivity.class).setup().get();
        // Register is opened for a result so that login can react when it returns.
        click(login, R.id.btn_register);
        ShadowActivity.IntentForResult forResult = shadowOf(login).getNextStartedActivityForResult();
        assertEquals(BccRegisterActivity.class.getName(), forResult.intent.getComponent().getClassName());

        BccRegisterActivity register = Robolectric.buildActivity(BccRegisterActivity.class, forResult.intent).setup().get();
        type(register, R.id.edittext_firstname, "Bob");
        type(register, R.id.edittext_lastname, "Ng");
        type(register, R.id.edittext_email, "bob@example.com");
        type(register, R.id.edittext_email_confirm, "bob@example.com");
        type(register, R.id.edittext_password, "password1");
        type(register, R.id.edittext_password_confirm, "password1");
        ((CheckBox) register.findViewById(R.id.check_agree_terms)).setChecked(true);
        click(register, R.id.btn_register);

        assertEquals(Activity.RESULT_OK, shadowOf(register).getResultCode());
        assertTrue(register.isFinishing());
        assertEquals(BccStatusActivity.class.getName(), shadowOf(register).getNextStartedActivity().getComponent().getClassName());

        // Feeding RESULT_OK back to login makes it finish with RESULT_OK too.
        shadowOf(login).receiveResult(forResult.intent, Activity.RESULT_OK, null);
        assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
        assertTrue(login.isFinishing());

        // After logging out, the new account can log in, so registration created it.
        WeatherApi.getInstance().logout();
        assertTrue(logIn("bob@example.com", "password1").isFinishing());
    }

    @Test
    public void wrongPasswordShowsTheLoginErrorAndStays() {
        BccLoginActivity login = logIn("ann@example.com", "wrong-password");

        // A wrong password shows the login-failed snackbar, starts nothing and leaves the screen
        // open.
        assertEquals(app.getString(R.string.bcc_error_login_failed), snackbarText(login));
        assertNull(shadowOf(login).getNextStartedActivity());
        assertFalse(login.isFinishing());
    }

    @Test
    public void emptyFieldsAreFlaggedBeforeAnyRequest() {
        // Email is checked first: with both fields empty only the email error is set, and once
        // email is filled that error clears and the password error appears.
        BccLoginActivity login = logIn("", "");
        assertEquals(app.getString(R.string.bcc_error_valid_email),
                ((TextInputLayout) login.findViewById(R.id.textinputlayout_email)).getError().toString());

        type(login, R.id.edittext_email, "ann@example.com");
        click(login, R.id.btn_login);
        assertNull(((TextInputLayout) login.findViewById(R.id.textinputlayout_email)).getError());
        assertEquals(app.getString(R.string.bcc_error_valid_password),
                ((TextInputLayout) login.findViewById(R.id.textinputlayout_password)).getError().toString());
        assertNull(shadowOf(login).getNextStartedActivity());
    }

    @Test
    public void noNetworkShowsTheNetworkError() {
        // No active network info: the screen reports no network and starts nothing.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);

        BccLoginActivity login = logIn("ann@example.com", "secret123");

        assertEquals(app.getString(R.string.bcc_error_no_network), snackbarText(login));
        assertNull(shadowOf(login).getNextStartedActivity());
    }

    @Test
    public void registrationRulesKeepTheFormOpen() {
        // Rules are checked one at a time: the email confirmation first, then the terms box, then
        // the answer that the email already has an account, from the account made before each
        // test.
        BccRegisterActivity register = Robolectric.buildActivity(BccRegisterActivity.class).setup().get();
        type(register, R.id.edittext_firstname, "Ann");
        type(register, R.id.edittext_lastname, "Lee");
        type(register, R.id.edittext_email, "ann@example.com");
        type(register, R.id.edittext_email_confirm, "anne@example.com");
        type(register, R.id.edittext_password, "password1");
        type(register, R.id.edittext_password_confirm, "password1");
        click(register, R.id.btn_register);
        assertEquals(app.getString(R.string.bcc_error_email_mismatch), snackbarText(register));

        type(register, R.id.edittext_email_confirm, "ann@example.com");
        click(register, R.id.btn_register);
        assertEquals(app.getString(R.string.bcc_error_terms_conditions), snackbarText(register));

        ((CheckBox) register.findViewById(R.id.check_agree_terms)).setChecked(true);
        click(register, R.id.btn_register);
        assertEquals(app.getString(R.string.bcc_error_account_exists), snackbarText(register));
        // A failed registration leaves the result CANCELED and the form open.
        assertEquals(Activity.RESULT_CANCELED, shadowOf(register).getResultCode());
        assertFalse(register.isFinishing());
    }
}
