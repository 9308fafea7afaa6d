/*
 * Opens a council web portal page in a WebView with a toolbar and a progress bar. onCreate reads
 * an integer action from the launch intent and maps it to a login or password-reset address. It
 * hands that address to loadPortal, which falls back to the site root and adds the current
 * language as a query parameter. Back presses move through the WebView history before closing, and
 * every resume logs an analytics screen event.
 */
package au.com.garvilor.android.weatherzonefreeapp.bcc.portal;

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

import au.com.garvilor.android.weatherzonefreeapp.analytics.Analytics;
import au.com.garvilor.android.weatherzonefreeapp.R;
import databinding.ActivityBccPortalBinding;
import bccapi.LanguageSettings;
import ui.FragmentUtils;

public class BccPortalActivity extends AppCompatActivity {
    /**
     * Intent extra key, read in this class as an int rather than a string.
     */
    private static final String EXTRA_ACTION = "au.com.garvilor.android.weatherzonefreeapp.bcc.portal.ACTION";
    private ActivityBccPortalBinding binding;

    private void setupWebView() {
        WebSettings webSettings = binding.content.webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setSupportZoom(true);

        binding.content.webView.setWebViewClient(new WebViewClient());
        binding.content.webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
                // The bar is shown only for progress strictly between 0 and 100 and is hidden at
                // either end.
                if (newProgress > 0 && newProgress < 100) {
                    binding.content.progressBar.setVisibility(View.VISIBLE);
                } else {
                    binding.content.progressBar.setVisibility(View.GONE);
                }
                binding.content.progressBar.setProgress(newProgress);
            }
        });

    }

    private void loadPortal(String action) {
        String url = action;

        if (TextUtils.isEmpty(url)) {
            url = "https://bswa.brisbane.qld.gov.au/";
        }

        // The language from LanguageSettings is appended as a lang query parameter; for example,
        // action 2 with language en loads the resetpw/pre address with ?lang=en added, and an
        // empty language leaves the URL unchanged.
        String lang = LanguageSettings.getInstance().getLanguage();
        if (!TextUtils.isEmpty(lang)) {
            url = url + "?lang=" + lang;
        }

        binding.content.webView.loadUrl(url);
    }

    @Override
    public void onBackPressed() {
        // Goes back through the WebView history first, and finishes the activity only when there
        // is no page to return to.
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
        // The binding must be set before setupWebView and loadPortal, which both reach the views
        // through it.
        binding = ActivityBccPortalBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());

        setSupportActionBar(binding.toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(R.string.bcc_council_alerts);

        setupWebView();

        // Stays null when the intent is missing, and loadPortal turns null into the site root.
        String url = null;
        Intent intent = getIntent();
        if (intent != null) {
            // A missing extra defaults to 1, the login page; any value other than 1 or 2 leaves
            // url null, so the site root is loaded.
            int action = intent.getIntExtra(EXTRA_ACTION, 1);
            if (action == 1) {
                url = "https://bswa.brisbane.qld.gov.au/login";
            } else if (action == 2) {
                url = "https://bswa.brisbane.qld.gov.au/resetpw/pre";
            }
        }
        loadPortal(url);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The Up arrow closes the activity, while the item still goes to the superclass for its
        // return value.
        if (item.getItemId() == android.R.id.home) {
            this.finish();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Runs on every resume, so coming back to this screen logs the event again.
        Analytics.Screens.BccPortal.event.log();
    }
}
