package au.com.garvilor.android.weatherzonefreeapp;

import android.content.Intent;

/**
 * First-run notification step: the notification settings, which lead to the home when closed.
 */
public class IntroNotificationSettingsActivity extends NotificationSettingsActivity {

    @Override
    public void finish() {
        // The isFinishing check keeps a repeated finish() from opening the home twice. CLEAR_TOP
        // reuses an existing home and closes the screens above it.
        if (!isFinishing()) {
            startActivity(new Intent(this, LocalWeatherActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
        }
        super.finish();
    }
}
