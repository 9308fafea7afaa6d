/*
 * Shows a radar animation in a WebView that loads a bundled HTML page and is then driven by
 * injected JavaScript. loadRadarView stores the radar, builds the WebView when needed and loads
 * the page. When the page finishes, it marks the view loaded and, if asked, creates the page's
 * animator for the radar's location code and starts it; otherwise loadRadar does this later.
 * startAnimator, stopAnimator and startStopAnimator then toggle the animation. Three flags track
 * page loaded, animator created and animating, and clearRadar destroys the WebView and resets all
 * three.
 */
package au.com.garvilor.android.weatherzonelib.views;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import au.com.garvilor.android.weatherzonelib.R;
import au.com.garvilor.android.weatherzonelib.model.Radar;
import au.com.garvilor.android.weatherzonelib.model.GarvilorLocation;
import au.com.garvilor.android.weatherzonelib.util.LogManager;

public class RadarView extends LinearLayout {

	private static final String TAG = "GarvilorRadarView";
	
	private static final String RADAR_URL = "file:///android_asset/local-radar-web-view.html";
	
	// This custom view displays its contents inside a ScrollView.
	private ScrollView mRadarScrollView;
	private RelativeLayout mRadarContainer;
	private WebView mWebView;
	private Radar mData;
	/**
	 * Set once the animator has been created in the page; start and stop calls are ignored until
	 * then.
	 */
	boolean isRadarLoaded = false;
	/**
	 * Set by onPageFinished for the bundled page, and only when the radar has a location code.
	 */
	boolean isRadarViewLoaded = false;
	boolean isAnimating = false;
    
	public RadarView(Context context) {
		super(context);
		// Inflation and WebView setup are skipped in the layout editor preview.
		if (!isInEditMode()) {
			findViews();
		}
	}

	public RadarView(Context context, AttributeSet attrs) {
		super(context, attrs);
		if (!isInEditMode()) {
			findViews();
		}
	}
	
	private void findViews() {
		LayoutInflater inflater = (LayoutInflater) getContext()
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Removing the existing children first keeps a repeated call from stacking a second scroll
		// view.
		removeAllViews();
		mRadarScrollView = (ScrollView) inflater.inflate(
				R.layout.radar_container, null);
		addView(mRadarScrollView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

		mRadarContainer = (RelativeLayout) (mRadarScrollView
				.findViewById(R.id.radar_web_container));
		createWebView();

	}
	
	/**
	 * Reuses an existing WebView and moves it into the container; if the container is missing, the
	 * WebView is created but not attached.
	 */
	private void createWebView() {
		if (mWebView == null) {
			mWebView = new WebView(getContext());
		}
		
		if (mRadarContainer != null) {
			mRadarContainer.removeAllViews();
			mRadarContainer.addView(mWebView);
			mWebView.setVisibility(View.VISIBLE);
			// Colour 0 is fully transparent, so the container shows behind the page.
			mWebView.setBackgroundColor(0);
			mWebView.setDrawingCacheEnabled(true);
			
			WebSettings settings = mWebView.getSettings();
	        // JavaScript must be enabled for the injected javascript: URLs to run.
	        settings.setJavaScriptEnabled(true);
	        settings.setLoadsImagesAutomatically(true);
	        settings.setBlockNetworkImage(false);
	        settings.setSupportZoom(false);
	        
			mWebView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
			requestLayout();
		}
	}

	// Escapes a value for use inside a single-quoted JavaScript string literal.
	static String escapeJsString(String value) {
		if (value == null) {
			return null;
		}
		// Backslashes are doubled before quotes are escaped, so the backslash added for a quote is
		// not doubled again; for example, it's becomes it\'s.
		return value.replace("\\", "\\\\").replace("'", "\\'");
	}

	/**
	 * Runs only once the page has finished loading and only once per radar. The page script must
	 * define the global `a` before the start and stop calls below can work.
	 */
	public void loadRadar() {
		// A second call does nothing until isRadarLoaded is cleared, either by a different radar
		// in loadRadarView or by clearRadar.
		if (!isRadarLoaded && isRadarViewLoaded && mData != null && mWebView != null) {
        	String areaCode = mData.getRelatedLocationCode();
			String locNam = mData.getRelatedLocationName();
			mWebView.loadUrl("javascript:var a = new AnimatorLoader('radar','" + escapeJsString(areaCode) + "'); a.load(); $('#anim_title').text('" + escapeJsString(locNam) + " Radar')");
			mWebView.loadUrl("javascript:a.animator.start();");
            isRadarLoaded = true;
            isAnimating = true;
        }
	}
	
	public void stopAnimator() {
		if (isRadarLoaded) {
			LogManager.d(Log.DEBUG, "GarvilorRadarView", "stopAnimator()");
			if (mWebView != null) {
				mWebView.loadUrl("javascript:a.animator.stop();");
			}
			isAnimating = false;
		}
	}
	
	public void startAnimator() {
		if (isRadarLoaded) {
			LogManager.d(Log.DEBUG, "GarvilorRadarView", "startAnimator()");
			if (mWebView != null) {
				mWebView.loadUrl("javascript:a.animator.start();");
			}
			isAnimating = true;
		}
	}
	
	public void startStopAnimator() {
		LogManager.d(Log.DEBUG, "GarvilorRadarView", "startStopAnimator()");
		// Both branches require isRadarLoaded, so this has no effect before the animator exists.
		if (isAnimating) {
			stopAnimator();
		}
		else {
			startAnimator();
		}
	}
	
	/**
	 * After this mWebView is null. The next loadRadarView builds a new one, and isRadarViewLoaded
	 * and isRadarLoaded are reset.
	 */
	public void clearRadar(){
	    if(mWebView != null){
	        // Runs while isRadarLoaded is still set, because stopAnimator does nothing otherwise.
	        stopAnimator();
	        mWebView.clearCache(false);
	        // The WebView is detached from its container before it is destroyed.
	        mRadarContainer.removeAllViews();
	        mWebView.destroy();
	        mWebView = null;
	        isRadarViewLoaded = false;
	        isRadarLoaded = false;
	        isAnimating = false;
	    }
	}
	
	/**
	 * Load radar data and WebView.
	 * @param radar The radar to be shown
	 * @param district The location (not used)
	 * @param loadImmediately Whether to start the radar animation once the page has loaded
	 * @return Whether the radar has a related location code
	 */
	public boolean loadRadarView(final Radar radar, GarvilorLocation district, final boolean loadImmediately) {
		// A different radar stops the one running, so that loadRadar starts the new one.
		if (isRadarLoaded && radar != mData) {
			stopAnimator();
			isRadarLoaded = false;
		}
		mData = radar;
		boolean isHasRelatedLocationCode = false;
		
		// Loading the radar
		if (radar != null) {
		    if(!TextUtils.isEmpty(radar.getRelatedLocationCode())){
		        isHasRelatedLocationCode = true;
		    }
		        
            // Once the page has loaded it is not reloaded for a new radar; loadRadar must then
            // start the new animator.
            if(!isRadarViewLoaded){
    			if (mWebView == null) {
    				createWebView();
    			}
    				
    			if (mWebView != null) {
    				// Clearing with true also removes cached files on disk before each page load.
    				mWebView.clearCache(true);
    				mWebView.setWebViewClient(new WebViewClient() {
    					@Override
    					public void onPageFinished(WebView view, String url) {
    					    // The handler reads the radar passed to this call, not mData, so it
    					    // acts on the radar that triggered the load.
    					    String areaCode = radar.getRelatedLocationCode();
    			            String locNam = radar.getRelatedLocationName();
    					    
    					    LogManager.d(Log.DEBUG, TAG, "Radar page finished loading: " + url);
    					    // Only the bundled page counts here. A radar without a location code
    					    // never sets isRadarViewLoaded, which also keeps loadRadar from
    					    // running.
    					    if (!TextUtils.isEmpty(areaCode) && url.equals(RADAR_URL)) {
    					    	if (loadImmediately) {
    					    		view.loadUrl("javascript:var a = new AnimatorLoader('radar','" + escapeJsString(areaCode) + "'); a.load(); $('#anim_title').text('" + escapeJsString(locNam) + " Radar')");
                    				view.loadUrl("javascript:a.animator.start();");
                    				isRadarLoaded = true;
                    				isAnimating = true;
    					    	}
    					    	
    					    	isRadarViewLoaded = true;
						    }
    					}
    
    					@Override
    					public void onReceivedError (WebView view, int errorCode, String description, String failingUrl) {
    					    LogManager.e(TAG, "Radar webview error: " + errorCode + ": " + description, null);
    					}
    				});
    				// Loading is asynchronous; the flags change only when onPageFinished runs.
    				mWebView.loadUrl(RADAR_URL);
    			}
            }
		}
		
		return isHasRelatedLocationCode;
	}

    public boolean isRadarLoaded() {
        return isRadarLoaded;
    }

    public boolean isRadarViewLoaded() {
        return isRadarViewLoaded;
    }

    public String getLocation() {
        String loc = null;
    	// Returns null when no radar has been set.
    	if (mData != null) {
    		loc = mData.getRelatedLocationName();
    	}
    	
    	return loc;
    }
}
