package au.com.garvilor.android.weatherzonefreeapp.util;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.Volley;

/**
 * Builds the Volley queue of the older screens and services. Requests for the service hosts
 * (*.example) go to the host that the web-service settings name (preferences "web_service", key
 * "base_url"), e.g. a local replacement.
 */
public class RequestQueueFactory {

    public static RequestQueue create(Context context) {
        final String baseUrl = context.getSharedPreferences("web_service", Context.MODE_PRIVATE).getString("base_url", null);
        HurlStack stack = new HurlStack(new HurlStack.UrlRewriter() {
            @Override
            public String rewriteUrl(String originalUrl) {
                Uri url = Uri.parse(originalUrl);
                if (TextUtils.isEmpty(baseUrl) || url.getHost() == null || !url.getHost().endsWith(".example")) {
                    return originalUrl;
                }
                Uri base = Uri.parse(baseUrl);
                return url.buildUpon().scheme(base.getScheme()).encodedAuthority(base.getEncodedAuthority()).build().toString();
            }
        });
        return Volley.newRequestQueue(context.getApplicationContext(), stack);
    }
}
