/*
 * Configures a radar home-screen widget. It reads the widget id from the launching intent, shows
 * RadarWidgetConfigureFragment and wires it to a RadarWidgetConfigPresenter. The fragment reports
 * back through finishWithOkResult or cancel, and the result tells the widget host whether to keep
 * the widget.
 */
package au.com.garvilor.android.weatherzonefreeapp.appwidgets;

import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentTransaction;

import au.com.garvilor.android.weatherzonefreeapp.R;

import au.com.garvilor.android.weatherzonefreeapp.appwidgets.radar.RadarWidgetConfigPresenter;
import au.com.garvilor.android.weatherzonefreeapp.appwidgets.radar.RadarWidgetConfigureContract;
import au.com.garvilor.android.weatherzonefreeapp.appwidgets.radar.RadarWidgetConfigureFragment;

public class RadarWidgetConfigureActivity extends AppCompatActivity implements RadarWidgetConfigureFragment.RadarWidgetConfigureFragmentListener {

    private RadarWidgetConfigureContract.Presenter presenter;
    /**
     * Stays INVALID_APPWIDGET_ID when the intent carries no extras or no id, which makes onCreate
     * finish at once.
     */
    int appWidgetId = AppWidgetManager.INVALID_APPWIDGET_ID;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (!getResources().getBoolean(R.bool.portrait_only)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
        }
        // Set first, so that leaving by back or by any early finish reports cancellation to the
        // widget host.
        setResult(RESULT_CANCELED);
        setContentView(R.layout.activity_radar_widget_configure);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(R.string.radar_widget_configure);
        // Find the widget id from the intent.
        Intent intent = getIntent();
        Bundle extras = intent.getExtras();
        if (extras != null) {
            appWidgetId = extras.getInt(
                    AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);
        }

        // If they gave us an intent without the widget id, just bail.
        if (appWidgetId == AppWidgetManager.INVALID_APPWIDGET_ID) {
            finish();
            return;
        }
        // After recreation the fragment manager has already restored the fragment, so a new one is
        // added only when none is found, which avoids duplicates.
        RadarWidgetConfigureFragment fragment = (RadarWidgetConfigureFragment) getSupportFragmentManager().findFragmentById(R.id.fragment);

        if (fragment == null) {
            fragment = RadarWidgetConfigureFragment.newInstance();
            FragmentTransaction mFragTransaction = getSupportFragmentManager().beginTransaction();
            mFragTransaction.add(R.id.fragment, fragment);
            mFragTransaction.commit();
        }

        // Built after the fragment exists, whether restored or new, with the widget id it
        // configures.
        presenter = new RadarWidgetConfigPresenter(fragment, appWidgetId);
    }

    @Override
    public void finishWithOkResult(int itemPos) {
        // Set the result to RESULT_OK and return
        Intent data = new Intent();
        // The widget host expects the widget id back in an OK result.
        data.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
        setResult(RESULT_OK, data);

        // Refreshes the widget before the screen closes.
        RadarWidget.updateWidget(this, appWidgetId);
        finish();
    }

    @Override
    public void cancel() {
        setResult(RESULT_CANCELED);
        finish();
    }

    @Override
    protected void onStop() {
        super.onStop();
        //Forces widget update on finish
        RadarWidget.updateWidget(this, appWidgetId);
    }
}
