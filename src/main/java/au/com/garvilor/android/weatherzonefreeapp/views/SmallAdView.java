/*
 * Shows a small targeted ad by rebuilding a WebView that renders the
 * fairfax-ad-web-view-small.html asset with AdTargeting values filled in. loadAd rebuilds at most
 * once per 10 seconds, measured from lastLoadTime. That time is set only after HTML has been
 * handed to the WebView. clearAd destroys the WebView and resets the time, so the next loadAd
 * rebuilds at once. The view hides itself before each rebuild and passes itself to an
 * AdWebViewClient on the new WebView.
 */
package au.com.garvilor.android.weatherzonefreeapp.views;

import android.content.Context;
import android.content.res.AssetManager;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.LinearLayout;

import au.com.garvilor.android.weatherzonelib.model.AdTargeting;
import au.com.garvilor.android.weatherzonelib.util.LogManager;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;

public class SmallAdView extends LinearLayout {

    private WebView webView;
    /**
     * Package-visible; set to true once a WebView has been configured, and never reset in this
     * class.
     */
    boolean loaded = false;
    private long lastLoadTime = 0;

    public SmallAdView(Context context) {
        super(context);
    }

    public SmallAdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
    
    public void loadAd(AdTargeting ad) {
        // load at most one ad every 10 seconds
        if (System.currentTimeMillis() > lastLoadTime + 10000) {
            createWebView(ad);
        } else {
            LogManager.d(Log.DEBUG, "GarvilorSmallAdView", "ad already loaded, no need to load new one");
        }
    }

    private void createWebView(AdTargeting ad) {
        LogManager.d(Log.DEBUG, "GarvilorSmallAdView", "Initializing web view");
        destroyWebView();
        
        // Hidden while the new ad loads; no code in this class makes the view visible again.
        setVisibility(View.GONE);
        
        // load web view
        webView = new WebView(this.getContext());
        addView(webView);

        if (webView != null) {
            LogManager.d(Log.DEBUG, "GarvilorSmallAdView", "New WebView created, setting settings");
            
            webView.setBackgroundColor(0xff000000);
            
            WebSettings webSettings = webView.getSettings();
            webSettings.setJavaScriptEnabled(true);
            webSettings.setLoadsImagesAutomatically(true);
            webSettings.setBlockNetworkImage(false);
            webView.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);
            webView.setScrollContainer(false);
            webView.clearCache(true);
            loaded = true;
            
            LogManager.d(Log.DEBUG, "GarvilorSmallAdView", "Loading ad url");
            
            // Set before loadTargetedHtml so that the client receives callbacks for loading the
            // template.
            webView.setWebViewClient(new AdWebViewClient(this));
            
            loadTargetedHtml(ad);
        }
    }

    private void loadTargetedHtml(AdTargeting ad) {
        LogManager.d(Log.DEBUG, "GarvilorSmallAdView", "Initializing fairfax web view");
        InputStream in = null;
        BufferedReader reader = null;
        ByteArrayOutputStream fileContents = null;
        String html = null;
        
        // A null ad or an asset that cannot be opened leaves html null, so nothing loads and
        // lastLoadTime stays unchanged, which lets the next loadAd retry at once.
        if (ad != null) {
            // open the asset file as a stream
            AssetManager am = getContext().getAssets();
            try {
                in = am.open("fairfax-ad-web-view-small.html");
            } catch (IOException e) {
                e.printStackTrace();
            }
    
            // create reader on the stream and read file into memory, closing the stream
            if (in != null) {
                try {
                    reader = new BufferedReader(new InputStreamReader(in, "UTF-8"));
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                if (reader != null) {
                    fileContents = new ByteArrayOutputStream();
                    int data = 0;
                    try {
                        // Reads the asset byte by byte into memory and closes the stream only when
                        // the read completes.
                        data = in.read();
                        while(data != -1){
                            fileContents.write(data);
                            data = in.read();
                        }
                        in.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    
                    if (fileContents != null) {
                        html = fileContents.toString();
                    }
    
                }
            }

            // Placeholders are replaced with HTML-escaped targeting values, so the values render
            // as text.
            if (!TextUtils.isEmpty(html)) {
                html = html.replace("<%= TEMP %>", TextUtils.htmlEncode(ad.getTemp()));
                html = html.replace("<%= UV %>", TextUtils.htmlEncode(ad.getUvText()));
                html = html.replace("<%= POLLEN %>", TextUtils.htmlEncode(ad.getPollenText()));
                html = html.replace("<%= FORECAST %>", TextUtils.htmlEncode(ad.getConditions()));
                html = html.replace("<%= FORECAST_MAX %>", TextUtils.htmlEncode(ad.getForecastMax()));
                html = html.replace("<%= FORECAST_MIN %>", TextUtils.htmlEncode(ad.getForecastMin()));
                html = html.replace("<%= STATE %>", TextUtils.htmlEncode(ad.getState()));
                html = html.replace("<%= DISTRICT %>", TextUtils.htmlEncode(ad.getDistrict()));
                html = html.replace("<%= TOWN %>", TextUtils.htmlEncode(ad.getTown()));
                html = html.replace("<%= ADTYPE %>", TextUtils.htmlEncode(ad.getCategory()));
                webView.loadDataWithBaseURL("file:///android_asset/fairfax-ad-web-view-small.html", html, null, "UTF-8", null);
                // Stamped only after the HTML is handed over, so the 10-second window counts from
                // an actual load.
                lastLoadTime = System.currentTimeMillis();
            }
        }
    }

    private void destroyWebView() {
        LogManager.d(Log.DEBUG, "GarvilorSmallAdView", "Destroying web view");

        // Detaches every child, not only the WebView, before destroying the WebView.
        removeAllViews();
        if (webView != null) {
            webView.destroy();
            webView = null;
        }
    }

    public void clearAd() {
        destroyWebView();
        // Resetting to 0 makes the next loadAd pass the 10-second check.
        lastLoadTime = 0;
    }
}
