/*
 * Shows a web page inside the activity's WebView, with a toolbar and a progress bar. Callers build
 * the launch intent with createIntent, which stores the page address under EXTRA_ACTION. onCreate
 * sets up the layout and the WebView, then loadPage loads that address, or a fixed council site
 * when the address is missing or empty. Back presses walk the WebView history before the activity
 * closes.
 */
package au.com.garvilor.android.weatherzonefreeapp.bcc.alert;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.appcompat.app.AppCompatActivity;

import au.com.garvilor.android.weatherzonefreeapp.R;
import databinding.ActivityBccAlertBinding;
import bccapi.LanguageSettings;
import ui.FragmentUtils;
import util.AppContext;

public class BccAlertActivity extends AppCompatActivity {
    /**
     * Intent extra key for the URL string that onCreate reads back.
     */
    private static final String EXTRA_ACTION = "au.com.garvilor.android.weatherzonefreeapp.bcc.portal.ACTION";
    private ActivityBccAlertBinding binding;

    /**
     * Initialises AppContext with the caller's context before building the intent, and passes the
     * action string through unchanged as the URL to load.
     */
    public static Intent createIntent(Context context, String action) {
        AppContext.init(context);
        Intent intent = new Intent(context, BccAlertActivity.class);
        intent.putExtra(EXTRA_ACTION, action);
        return intent;
    }

    private void setupWebView() {
        WebSettings webSettings = binding.content.webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setSupportZoom(true);

        binding.content.webView.setWebViewClient(new WebViewClient());
        binding.content.webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
                // Progress 0 and 100 both hide the bar, so it shows only while a load is partway
                // through; for example, 40 shows it at 40 and 100 hides it.
                if (newProgress > 0 && newProgress < 100) {
                    binding.content.progressBar.setVisibility(View.VISIBLE);
                } else {
                    binding.content.progressBar.setVisibility(View.GONE);
                }
                binding.content.progressBar.setProgress(newProgress);
            }
        });

    }

    private void loadPage(String action) {
        String url = action;

        // Null and empty strings both fall back to the default site.
        if (TextUtils.isEmpty(url)) {
            url = "https://bswa.brisbane.qld.gov.au/";
        }

        binding.content.webView.loadUrl(url);
    }

    @Override
    public void onBackPressed() {
        // Steps back through the pages visited in the WebView first, and closes the activity only
        // when there is no history left.
        if (binding.content.webView.canGoBack()) {
            binding.content.webView.goBack();
        } else {
            this.finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Lifts any orientation lock unless the portrait_only resource is true.
        if (!getResources().getBoolean(R.bool.portrait_only)) {
            this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
        }

        FragmentUtils.applyLanguage(this, LanguageSettings.getInstance().getLanguage());
        // The binding must exist before setupWebView and loadPage run, because both reach the
        // views through it.
        binding = ActivityBccAlertBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());

        setSupportActionBar(binding.toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(R.string.bcc_council_alerts);

        setupWebView();

        Intent intent = getIntent();
        // A missing intent or missing extra gives null, which loadPage turns into the default
        // site.
        String action = intent != null ? intent.getStringExtra(EXTRA_ACTION) : null;
        loadPage(action);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The Up arrow closes the activity, and the item is still passed to the superclass, whose
        // result is returned.
        if (item.getItemId() == android.R.id.home) {
            this.finish();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onResume() {
        super.onResume();

    }
}
