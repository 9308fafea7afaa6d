/*
 * Shows a bundled HTML licence page in a WebView with a close button. When the portrait_only
 * resource is false, it releases any orientation lock.
 */
package au.com.garvilor.android.weatherzonefreeapp;

import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.webkit.WebView;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Shows the open-source licences page that ships with the app.
 */
public class OpenSourceLicensesActivity extends AppCompatActivity {
    static final String LICENSES_URL = "file:///android_asset/open_source_licenses.html";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // An unspecified orientation lets the system rotate the screen. When portrait_only is
        // true, the orientation already requested is left unchanged.
        if (!getResources().getBoolean(R.bool.portrait_only)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
        }
        setContentView(R.layout.activity_open_source_licenses);
        findViewById(R.id.btn_close).setOnClickListener(v -> finish());
        WebView webView = findViewById(R.id.web_view);
        webView.loadUrl(LICENSES_URL);
    }
}
