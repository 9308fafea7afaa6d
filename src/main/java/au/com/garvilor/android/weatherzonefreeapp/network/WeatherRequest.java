/*
 * Sends a Volley GET with optional headers and reads the body into the given class with Gson.
 * parseNetworkResponse, run by Volley off the main thread, decodes the body with the charset from
 * the response headers, UTF-8 when none is named, and returns either the parsed object with its
 * cache entry or a ParseError. deliverResponse then hands a successful result to the listener.
 */
package au.com.garvilor.android.weatherzonefreeapp.network;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;

import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.Map;

/**
 * A Volley GET whose JSON answer is read with Gson into the given class.
 */
public class WeatherRequest<T> extends Request<T> {
    private final Class<T> mClass;
    private final Map<String, String> mHeaders;
    private final Response.Listener<T> mListener;

    public WeatherRequest(String url, Class<T> clazz, Map<String, String> headers,
                          Response.Listener<T> listener, Response.ErrorListener errorListener) {
        super(Method.GET, url, errorListener);
        mClass = clazz;
        mHeaders = headers;
        mListener = listener;
    }

    @Override
    public Map<String, String> getHeaders() {
        // Null headers become an empty map, so Volley always gets a map.
        return mHeaders != null ? mHeaders : Collections.<String, String>emptyMap();
    }

    @Override
    protected Response<T> parseNetworkResponse(NetworkResponse response) {
        try {
            String json = new String(response.data, HttpHeaderParser.parseCharset(response.headers, "UTF-8"));
            // The cache entry comes from the response headers, so Volley's cache follows the
            // server's freshness rules; an empty body gives a null result that is still a success.
            return Response.success(new Gson().fromJson(json, mClass), HttpHeaderParser.parseCacheHeaders(response));
        } catch (java.io.UnsupportedEncodingException | JsonParseException e) {
            // A bad charset name and malformed JSON both become a ParseError, which Volley passes
            // to the error listener.
            return Response.error(new ParseError(e));
        }
    }

    @Override
    protected void deliverResponse(T response) {
        mListener.onResponse(response);
    }
}
