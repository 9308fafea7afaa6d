/*
 * Hosts the council login fragment and ties it to a new BccLoginPresenter on each creation,
 * including after recreation. It also acts as the NetworkActivityListener, keeping a count of
 * running requests so the progress view stays visible until the last one ends.
 */
package au.com.garvilor.android.weatherzonefreeapp.bcc.login;

import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import au.com.garvilor.android.weatherzonefreeapp.R;
import au.com.garvilor.android.weatherzonefreeapp.bcc.NetworkActivityListener;
import bccapi.LanguageSettings;
import ui.FragmentUtils;

/**
 * Council alerts login screen: hosts BccLoginFragment with its presenter and shows progress while
 * requests run.
 */
public class BccLoginActivity extends AppCompatActivity implements NetworkActivityListener {
    /**
     * Number of requests started and not yet finished; never below zero.
     */
    private int networkRequests;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The orientation is unlocked only when the portrait_only resource is false.
        if (!getResources().getBoolean(R.bool.portrait_only)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
        }

        // Applied before setContentView, so the layout is inflated afterwards.
        FragmentUtils.applyLanguage(this, LanguageSettings.getInstance().getLanguage());
        setContentView(R.layout.activity_bcc_login);

        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(R.string.bcc_council_alerts);

        // After recreation the fragment manager already holds the fragment, so it is reused rather
        // than added twice.
        BccLoginFragment fragment = (BccLoginFragment) getSupportFragmentManager().findFragmentById(R.id.fragment);
        if (fragment == null) {
            fragment = BccLoginFragment.newInstance();
            // commitNow adds it at once, so it is in place before the presenter below is created.
            getSupportFragmentManager().beginTransaction().add(R.id.fragment, fragment).commitNow();
        }
        new BccLoginPresenter(fragment, this);
    }

    @Override
    public void onNetworkRequestAdded() {
        networkRequests++;
        findViewById(R.id.login_progress).setVisibility(View.VISIBLE);
    }

    @Override
    public void onNetworkRequestFinished() {
        // Two requests started and one finished keep the progress visible. A finish with nothing
        // running leaves the count at zero.
        networkRequests = Math.max(0, networkRequests - 1);
        if (networkRequests == 0) {
            findViewById(R.id.login_progress).setVisibility(View.GONE);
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
