/*
 * Shows one ad at a time inside this LinearLayout, chosen by a numeric provider code set through
 * setNewAdProvider. loadAd dispatches on that code. Providers 1 and 5 rebuild a JavaScript-enabled
 * WebView at most once per 10 seconds each: 1 fills an asset HTML template from AdTargeting
 * values, and 5 loads a fixed asset page. Provider 2 inflates an AdMob layout on the first call
 * and requests an ad on later calls. Every rebuild first tears down the current ad view.
 */
package au.com.garvilor.android.weatherzonefreeapp.views;

import android.content.Context;
import android.content.res.AssetManager;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.LinearLayout;

import au.com.garvilor.android.weatherzonefreeapp.R;
import au.com.garvilor.android.weatherzonelib.model.AdTargeting;
import au.com.garvilor.android.weatherzonelib.util.LogManager;

import com.google.ads.AdRequest;
import com.google.ads.AdView;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;

public class GarvilorAdView extends LinearLayout {

	private WebView webView;
	private AdView adMobView;
	/**
	 * Starts at -1, which matches no case in loadAd, so setNewAdProvider must be called before
	 * loadAd shows anything.
	 */
	private int adProvider = -1;

	private boolean hasAdView;
	
	/**
	 * Last load times for providers 5 and 1, in milliseconds; starting at 0 lets the first loadAd
	 * pass the 10-second check.
	 */
	private long webAdTime = 0;
	private long defaultAdTime = 0;

	public GarvilorAdView(Context context) {
		super(context);
	}

	public GarvilorAdView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	private void destroyWebView() {
		LogManager.d(Log.DEBUG, "GarvilorAdView", "Destroying web view");

		if (webView != null) {
			webView.destroy();
			webView = null;
		}
	}

	private void destroyAdMobView() {
		LogManager.d(Log.DEBUG, "GarvilorAdView", "Destroying AdMob view");

		if (adMobView != null) {
			adMobView.destroy();
			adMobView = null;
		}
	}

	private void destroyAllViews() {
		LogManager.d(Log.DEBUG, "GarvilorAdView", "Destroying all views");

		// Detaches children before destroying them, so no destroyed view stays attached to this
		// layout.
		removeAllViews();
		destroyWebView();
		destroyAdMobView();

		hasAdView = false;
	}

	private void loadWebView(int adProvider, AdTargeting ad) {
		LogManager.d(Log.DEBUG, "GarvilorAdView", "Initializing web view: " + adProvider);

		destroyAllViews();

		// load web view
		webView = new WebView(this.getContext());
		addView(webView);

		if (webView != null) {
			LogManager.d(Log.DEBUG, "GarvilorAdView", "New WebView created, setting settings");

			webView.setBackgroundColor(0xff000000);

			WebSettings webSettings = webView.getSettings();
			webSettings.setJavaScriptEnabled(true);
			webSettings.setLoadsImagesAutomatically(true);
			webSettings.setBlockNetworkImage(false);
			webView.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);

			webView.clearCache(true);
			webView.reload();

			String adFile = "";
			if (adProvider == 1) {
				adFile = "file:///android_asset/ad-web-view.html";
			} else if (adProvider == 5) {
				adFile = "file:///android_asset/wz-ad-web-view.html";
			}
			LogManager.d(Log.DEBUG, "GarvilorAdView", "Loading ad url");

			// Provider 1 stamps its time before filling the template, so the 10-second window
			// starts even if no HTML is produced; the other caller's code, 5, loads the fixed
			// asset page.
			if (adProvider == 1) {
				defaultAdTime = System.currentTimeMillis();
				loadTargetedHtml(ad);
			} else {
				webAdTime = System.currentTimeMillis();
				webView.loadUrl(adFile);
			}
			hasAdView = true;
		}
	}

	private void loadTargetedHtml(AdTargeting ad) {
		LogManager.d(Log.DEBUG, "GarvilorAdView", "Initializing fairfax web view");
		InputStream in = null;
		BufferedReader reader = null;
		ByteArrayOutputStream fileContents = null;
		String html = null;

		// With a null ad, nothing is loaded and the newly added WebView stays empty; an asset that
		// cannot be opened leaves html null, which also skips loading.
		if (ad != null) {
			// open the asset file as a stream
			AssetManager am = getContext().getAssets();
			try {
				in = am.open("fairfax-ad-web-view.html");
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
						// Copies the asset byte by byte into memory; toString then decodes those
						// bytes with the platform default charset.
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

			// Each placeholder is replaced by the HTML-escaped AdTargeting value, so characters
			// such as < or & in a town name stay text rather than markup.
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
				LogManager.d(Log.DEBUG, "GarvilorAdView", "Loading ad code: " + html);
				
				// for debugging
				LogManager.d(Log.DEBUG, "GarvilorAdView", "district was " + ad.getDistrict());
				
				// Using the asset URL as the base lets relative links in the template resolve
				// against the app's assets; a null MIME type means text/html.
				webView.loadDataWithBaseURL("file:///android_asset/fairfax-ad-web-view.html", html, null, "UTF-8", null);
			}
		}
	}

	private void createAdMobView() {
		LogManager.d(Log.DEBUG, "GarvilorAdView", "Initializing AdMob view");
		destroyAllViews();

		LayoutInflater li = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Inflating with this view as root attaches admob_layout directly, and the returned view
		// is this layout, so the AdView is found inside it.
		View adMobLayout = li.inflate(R.layout.admob_layout, this);
		adMobView = (AdView) adMobLayout.findViewById(R.id.adView);

		if (adMobView != null) {
			hasAdView = true;
		}
	}

	/**
	 * Example for provider 1: a load stamped at 20000 ms blocks a call at 25000 ms, because 25000
	 * is not above 30000, and the first call after 30000 ms rebuilds the view.
	 */
	public void loadAd(AdTargeting params) {
		LogManager.d(Log.DEBUG, "GarvilorAdView", "Loading ad");
		switch (adProvider) { 
		case 1:
			// load at most one ad every 10 seconds
			LogManager.d(Log.DEBUG, "GarvilorAdView", "loaded time: " + defaultAdTime + ", Current time: " + System.currentTimeMillis());
			if (System.currentTimeMillis() > defaultAdTime + 10000) {
				LogManager.d(Log.DEBUG, "GarvilorAdView", "can load new ad");
				loadWebView(adProvider, params);
			}
			break;
		case 5:
			LogManager.d(Log.DEBUG, "GarvilorAdView", "Loading web ad");
			// load at most one ad every 10 seconds
			if (System.currentTimeMillis() > webAdTime + 10000) {
				loadWebView(adProvider, params);
			}
			break;
		case 2:
			LogManager.d(Log.DEBUG, "GarvilorAdView", "Loading admob ad");
			// The first provider-2 call only inflates the AdMob layout; an AdRequest is sent on
			// later calls once adMobView exists.
			if (adMobView != null) {
				adMobView.loadAd(new AdRequest());
			} else {
				createAdMobView();
			}
			break;
		default:
			break;
		}
	}

	public void setNewAdProvider(int provider) {
		LogManager.d(Log.DEBUG, "GarvilorAdView", "Setting new ad provider: " + provider);
		// Both branches only store the code; the current ad stays until a later loadAd rebuilds a
		// view.
		if (adProvider != provider) {
			// new provider
			adProvider = provider;
		} else {
			adProvider = provider;
			// same provider
		}
	}
}
