/*
 * Shows a remote privacy policy page in a WebView, with a close button that finishes the activity
 * and a progress bar. onCreate inflates the binding, configures the screen and web settings, then
 * attaches the chrome client before loading the page, so that its progress callbacks can hide the
 * binding's progress bar.
 */
package au.com.garvilor.android.weatherzonefreeapp

import android.content.pm.ActivityInfo
import android.os.Bundle
import android.webkit.ConsoleMessage
import android.webkit.WebChromeClient
import android.webkit.WebView
import androidx.appcompat.app.AppCompatActivity
import databinding.PrivacyPolicyBinding
import au.com.garvilor.android.weatherzonefreeapp.utils.ViewUtils

class PrivacyPolicyActivity : AppCompatActivity() {

    private var binding: PrivacyPolicyBinding? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = PrivacyPolicyBinding.inflate(layoutInflater)

        // Orientation is reset to unspecified only when the portrait_only resource is false;
        // otherwise requestedOrientation is left unchanged.
        if (!resources.getBoolean(R.bool.portrait_only)) {
            requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED
        }

        setContentView(binding?.root)

        binding?.closeButton?.setOnClickListener { finish() }

        // Wide viewport plus overview mode fits the page to the screen width, and zoom works by
        // gesture with the on-screen zoom buttons hidden.
        binding?.webView?.settings?.apply {
            javaScriptEnabled = true
            builtInZoomControls = true
            displayZoomControls = false
            loadWithOverviewMode = true
            useWideViewPort = true
            domStorageEnabled = true
        }
        // The client is attached before loadUrl so that progress from the first load is reported.
        binding?.webView?.webChromeClient = CustomClient()
        binding?.webView?.loadUrl("https://www.garvilor.com.au/privacy")
    }

    private inner class CustomClient : WebChromeClient() {
        override fun onConsoleMessage(consoleMessage: ConsoleMessage?): Boolean {
            "consoleMessage: " + consoleMessage?.message()
            return super.onConsoleMessage(consoleMessage)
        }

        override fun onProgressChanged(view: WebView, newProgress: Int) {
            // Hide the loading indicator once the page has fully loaded
            if (newProgress == 100) {
                // If the binding or the progress bar is null, the let block is skipped.
                binding?.progressBar?.let { ViewUtils.hide(it) }
            }
        }
    }
}
