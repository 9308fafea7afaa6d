/*
 * Sets up the account status screen. It unlocks orientation unless portrait_only is set, applies
 * the saved language, installs a toolbar with an up arrow and adds a BccStatusFragment into
 * R.id.fragment.
 */
package au.com.garvilor.android.weatherzonefreeapp.bcc.status;

import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import au.com.garvilor.android.weatherzonefreeapp.R;
import bccapi.LanguageSettings;
import ui.FragmentUtils;

/**
 * Council alerts account status, shown after login or registration: hosts BccStatusFragment.
 */
public class BccStatusActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (!getResources().getBoolean(R.bool.portrait_only)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
        }

        FragmentUtils.applyLanguage(this, LanguageSettings.getInstance().getLanguage());
        setContentView(R.layout.activity_bcc_status);

        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(R.string.bcc_council_alerts);

        FragmentUtils.addFragment(getSupportFragmentManager(), new BccStatusFragment(), R.id.fragment);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Up finishes this activity rather than starting a parent, which returns the user to
        // whatever screen is below it.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
