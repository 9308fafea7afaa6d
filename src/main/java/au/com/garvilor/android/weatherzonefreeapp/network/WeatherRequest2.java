package au.com.garvilor.android.weatherzonefreeapp.network;

import com.android.volley.Cache;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;

import java.nio.charset.Charset;

/**
 * A Volley GET of the old JSON weather service that hands on the answer as text: the request
 * times out after timeoutSeconds, and the answer is kept in Volley's cache for cacheMinutes.
 */
public class WeatherRequest2 extends Request<String> {
    private final Response.Listener<String> mListener;
    private final int mCacheMinutes;

    public WeatherRequest2(String url, int timeoutSeconds, int cacheMinutes,
                           Response.Listener<String> listener, Response.ErrorListener errorListener) {
        super(Method.GET, url, errorListener);
        mListener = listener;
        mCacheMinutes = cacheMinutes;
        // One retry with the same timeout and no growth: 10 seconds gives two attempts of 10000 ms
        // each.
        setRetryPolicy(new DefaultRetryPolicy(timeoutSeconds * 1000, 1, 1f));
    }

    @Override
    protected Response<String> parseNetworkResponse(NetworkResponse response) {
        // Uses the charset named in Content-Type, or UTF-8 when none is named.
        String text = new String(response.data, Charset.forName(HttpHeaderParser.parseCharset(response.headers, "UTF-8")));
        Cache.Entry entry = HttpHeaderParser.parseCacheHeaders(response);
        // A null entry is never cached by Volley, so such an answer is fetched again next time.
        if (entry != null) {
            long now = System.currentTimeMillis();
            // Replaces the server's expiry: 15 minutes gives now + 900000 ms. With ttl equal to
            // softTtl there is no stale-while-refreshing period.
            entry.softTtl = now + mCacheMinutes * 60 * 1000L;
            entry.ttl = entry.softTtl;
        }
        return Response.success(text, entry);
    }

    @Override
    protected void deliverResponse(String response) {
        mListener.onResponse(response);
    }
}
