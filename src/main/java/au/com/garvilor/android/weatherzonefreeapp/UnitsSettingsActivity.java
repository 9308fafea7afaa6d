/*
 * Settings screen for temperature, wind and rain units. A nested `PreferenceFragment` loads the
 * unit preferences and binds one shared listener to each of them. The listener shows the chosen
 * entry as the summary. For the day-rollover key it also saves the value and pushes the settings
 * to the server, but only after loading has finished. `isLoadTime` separates the initial binding
 * from real user changes, and the static `mContext` gives the static listener a context.
 */
package au.com.garvilor.android.weatherzonefreeapp;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.content.res.AppCompatResources;
import androidx.core.app.NavUtils;

import au.com.garvilor.android.weatherzonefreeapp.prefs.UnitPreferences;
import au.com.garvilor.android.weatherzonefreeapp.subscriptions.SubscriptionManager;
import au.com.garvilor.android.weatherzonefreeapp.utils.ViewUtils;

public class UnitsSettingsActivity extends AppCompatPreferenceActivity {

    /**
     * True while the fragment binds its initial values, so those synthetic change calls neither
     * save nor send anything.
     */
    public static boolean isLoadTime = true;
    /**
     * Application context set in `onCreate`; the static listener and summary code need a context
     * without holding an activity.
     */
    static Context mContext;

    /**
     * Returning true lets the framework store the new value.
     */
    private static Preference.OnPreferenceChangeListener sBindPreferenceSummaryToValueListener = new Preference.OnPreferenceChangeListener() {

        @Override
        public boolean onPreferenceChange(Preference preference, Object value) {
            String stringValue = value.toString();

            updatePreferenceSummary(preference, value);
            // `isLoadTime` is tested first, so `mContext` is not touched during the initial
            // binding. Change listeners run before the framework stores the value, so writing it
            // here first means it is already stored when `updateServer` runs.
            if (!isLoadTime && mContext.getString(R.string.pref_key_day_rollover).equals(preference.getKey())) {
                SharedPreferences.Editor prefs = PreferenceManager.getDefaultSharedPreferences(mContext).edit();
                prefs.putString(preference.getKey(), stringValue);
                prefs.apply();
                updateServer();
            }
            return true;
        }
    };

    /**
     * Invokes the listener once with the stored value, or "" when nothing is stored, so the
     * summary reflects the current setting as soon as the screen opens.
     */
    private static void bindPreferenceSummaryToValue(Preference preference) {
        preference.setOnPreferenceChangeListener(sBindPreferenceSummaryToValueListener);
        sBindPreferenceSummaryToValueListener.onPreferenceChange(preference,
                PreferenceManager
                        .getDefaultSharedPreferences(preference.getContext())
                        .getString(preference.getKey(), ""));
    }

    /**
     * The action bar container id is looked up in the app package for AppCompat activities and in
     * the platform package otherwise. When the id is not found, `getIdentifier` returns 0.
     */
    public static View getActionBarView(Activity activity){
        String pkg;
        if(activity instanceof AppCompatPreferenceActivity){
            pkg = activity.getPackageName();
        }else{
            pkg = "android";
        }
        int resId = activity.getResources().getIdentifier("action_bar_container", "id", pkg);
        return activity.findViewById(resId);
    }

    private void setupActionBar() {
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            Drawable upArrow = AppCompatResources.getDrawable(this, R.drawable.back_button);
            // `SRC_ATOP` tints the back arrow's visible pixels with the app's black colour.
            upArrow.setColorFilter(getResources().getColor(R.color.garvilor_black),PorterDuff.Mode.SRC_ATOP);
            getSupportActionBar().setHomeAsUpIndicator(upArrow);
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
    }

    /**
     * For a list preference the summary is the entry label matching the value; a value not among
     * the entry values, such as "", gives index -1 and clears the summary. The day-rollover value
     * is also copied to `UnitPreferences` here, including during loading. Other preference types
     * show the raw value.
     */
    private static void updatePreferenceSummary(Preference preference, Object value) {
        String stringValue = value.toString();
        if (preference instanceof ListPreference) {
            ListPreference listPreference = (ListPreference) preference;
            int prefIndex = listPreference.findIndexOfValue(stringValue);
            preference.setSummary(prefIndex >= 0 ? listPreference.getEntries()[prefIndex] : null);
            if (mContext != null && mContext.getString(R.string.pref_key_day_rollover).equals(preference.getKey())) {
                UnitPreferences.setRollover(mContext,stringValue);
            }
        } else {
            preference.setSummary(stringValue);
        }
    }

    private static void updateServer() {
        SubscriptionManager.getInstance(mContext).sendSettings();
    }

    @Override
    protected boolean isValidFragment(String fragmentName) {
        // Only these two fragment classes may be loaded into this activity through intent extras.
        return PreferenceFragment.class.getName().equals(fragmentName)
                || UnitsPreferenceFragment.class.getName().equals(fragmentName);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();

        // Back navigation always lands on `LocalWeatherActivity` in a new task, after this screen
        // finishes.
        Intent intent = new Intent(this, LocalWeatherActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //noinspection ConstantConditions
        if(!getResources().getBoolean(R.bool.portrait_only)){ setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);}
        setupActionBar();
        // `commit()` runs later, so the fragment binds its preferences after `mContext` has been
        // set below.
        getFragmentManager().beginTransaction().replace(
                android.R.id.content, new UnitsPreferenceFragment()).commit();

        mContext = getApplicationContext();

        ViewUtils.overrideFonts(this.findViewById(android.R.id.content),GarvilorApplication.defaultTypeface);
        // A failure here only skips the bold action-bar font, e.g. when `getActionBarView` finds
        // no view.
        try {
            ViewUtils.overrideFonts(getActionBarView(this), GarvilorApplication.boldTypeface);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean onMenuItemSelected(int featureId, MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            // When the base class does not handle the up button, this navigates to the declared
            // parent activity.
            if (!super.onMenuItemSelected(featureId, item)) {
                NavUtils.navigateUpFromSameTask(this);
            }
            return true;
        }
        return super.onMenuItemSelected(featureId, item);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    public static class UnitsPreferenceFragment extends PreferenceFragment {
        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            addPreferencesFromResource(R.xml.pref_units);

            // Brackets the three bindings so that their initial listener calls take the load-time
            // path.
            isLoadTime = true;
            bindPreferenceSummaryToValue(findPreference(getString(R.string.pref_key_units_temp)));
            bindPreferenceSummaryToValue(findPreference(getString(R.string.pref_key_units_wind)));
            bindPreferenceSummaryToValue(findPreference(getString(R.string.pref_key_units_rain)));
            isLoadTime = false;
        }
    }
}
