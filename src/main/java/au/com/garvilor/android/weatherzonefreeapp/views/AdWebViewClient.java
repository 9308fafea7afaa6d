package au.com.garvilor.android.weatherzonefreeapp.views;

import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Shows a small ad strip once its page has finished loading (the strip stays hidden while it loads).
 */
public class AdWebViewClient extends WebViewClient {
    private final SmallAdView adView;

    public AdWebViewClient(SmallAdView adView) {
        this.adView = adView;
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        // This client only shows the strip; it never hides it again.
        adView.setVisibility(View.VISIBLE);
    }
}
