/*
 * Sets up the registration screen (window orientation, language, toolbar and registration
 * fragment) and acts as that fragment's network-activity and submission listener. Each onCreate
 * builds a new BccRegisterPresenter from the fragment and this activity, whether the fragment was
 * just added or restored by the fragment manager. The NetworkActivityListenerBase callbacks show
 * and hide the progress view. The soft keyboard is dismissed once registration is submitted, and
 * the toolbar's up arrow finishes the activity.
 */
package au.com.garvilor.android.weatherzonefreeapp.bcc.register;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import au.com.garvilor.android.weatherzonefreeapp.R;
import bccapi.LanguageSettings;
import e5.BccRegisterPresenter;
import ui.FragmentUtils;
import z4.NetworkActivityListenerBase;

/**
 * Council alerts registration, started for a result from the login screen: hosts
 * BccRegisterFragment with its presenter.
 */
public class BccRegisterActivity extends AppCompatActivity
        implements NetworkActivityListenerBase, BccRegisterFragment.RegistrationSubmittedListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Orientation is unlocked only when portrait_only is false; otherwise the activity keeps
        // whatever orientation it was given.
        if (!getResources().getBoolean(R.bool.portrait_only)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
        }

        // Runs before setContentView, so any resource change it makes is in place when the layout
        // is inflated.
        FragmentUtils.applyLanguage(this, LanguageSettings.getInstance().getLanguage());
        setContentView(R.layout.activity_bcc_register);

        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(R.string.bcc_register_title);

        // After recreation the fragment manager restores the fragment, so a new one is created and
        // added only when none is found. The presenter is not restored with it and is built in
        // both branches.
        BccRegisterFragment fragment = (BccRegisterFragment) getSupportFragmentManager().findFragmentById(R.id.fragment);
        if (fragment == null) {
            fragment = BccRegisterFragment.Companion.getInstance();
            new BccRegisterPresenter(fragment, this);
            // commitNow adds the fragment synchronously, before onCreate returns.
            getSupportFragmentManager().beginTransaction().add(R.id.fragment, fragment).commitNow();
        } else {
            new BccRegisterPresenter(fragment, this);
        }
    }

    @Override
    public void showNetworkActivity() {
        findViewById(R.id.login_progress).setVisibility(View.VISIBLE);
    }

    @Override
    public void hideNetworkActivity() {
        findViewById(R.id.login_progress).setVisibility(View.GONE);
    }

    @Override
    public void onRegistrationSubmitted() {
        // The keyboard is hidden using the token of the focused view's window; with no focused
        // view there is no token and nothing is done.
        View focus = getCurrentFocus();
        if (focus != null) {
            ((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE))
                    .hideSoftInputFromWindow(focus.getWindowToken(), 0);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
