package databinding;

import android.view.View;
import android.webkit.WebView;
import android.widget.ProgressBar;

import au.com.garvilor.android.weatherzonefreeapp.R;

/**
 * View binding of layout content_bcc_web, included by the council web pages (written by hand).
 */
public final class ContentBccWebBinding {
    public final WebView webView;
    public final ProgressBar progressBar;

    /**
     * Package-private, and built only by the council activity bindings from the included layout's
     * root. Views whose ids are missing are left null.
     */
    ContentBccWebBinding(View root) {
        webView = root.findViewById(R.id.web_view);
        progressBar = root.findViewById(R.id.progress_bar);
    }
}
