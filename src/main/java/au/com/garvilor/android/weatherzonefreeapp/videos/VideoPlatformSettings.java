package au.com.garvilor.android.weatherzonefreeapp.videos;

import android.content.Context;
import android.text.TextUtils;

import okhttp3.HttpUrl;
import okhttp3.Interceptor;

/**
 * Where the video platform's playback API is reached: when the "video_platform" preferences hold
 * a base URL (e.g. a local replacement of the platform), requests for the platform's host go
 * there instead.
 */
public class VideoPlatformSettings {
    public static final String PREFERENCES = "video_platform";
    public static final String KEY_BASE_URL = "base_url";
    private static final String PLATFORM_DOMAIN = "brightcove.example";

    /**
     * Volatile because apply writes it and OkHttp threads read it; null means requests go out
     * unchanged.
     */
    private static volatile HttpUrl baseUrl;

    public static void apply(Context context) {
        String url = context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE).getString(KEY_BASE_URL, null);
        // A missing or empty value, or one HttpUrl.parse rejects as null, turns redirection off.
        baseUrl = TextUtils.isEmpty(url) ? null : HttpUrl.parse(url);
    }

    static Interceptor hostInterceptor() {
        return chain -> {
            // Read once so that a concurrent apply cannot change it partway through a request.
            HttpUrl base = baseUrl;
            HttpUrl url = chain.request().url();
            // Any host ending in the platform domain is redirected, subdomains included.
            if (base != null && url.host().endsWith(PLATFORM_DOMAIN)) {
                // Only scheme, host and port are swapped; the request's path and query are kept,
                // and any path in the base URL is not used.
                url = url.newBuilder().scheme(base.scheme()).host(base.host()).port(base.port()).build();
                return chain.proceed(chain.request().newBuilder().url(url).build());
            }
            return chain.proceed(chain.request());
        };
    }
}
