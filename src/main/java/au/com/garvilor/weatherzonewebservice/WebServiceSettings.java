package au.com.garvilor.weatherzonewebservice;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import okhttp3.HttpUrl;
import okhttp3.Interceptor;

/**
 * The web-service settings, kept in the "web_service" preferences: the account that signs every
 * request (WebServiceAuthentication) and, when set, a base URL that replaces the service hosts
 * (*.wxservice.example), e.g. a local replacement of the service.
 */
public class WebServiceSettings {
    public static final String PREFERENCES = "web_service";
    public static final String KEY_BASE_URL = "base_url";
    public static final String KEY_USERNAME = "username";
    public static final String KEY_PASSWORD = "password";
    public static final String KEY_UGC_PASSWORD = "ugc_password";
    public static final String KEY_LOC_TYPE = "loc_type";
    public static final String KEY_TWCID = "twcid";
    private static final String SERVICE_DOMAIN = "wxservice.example";

    /**
     * Volatile: apply() writes it, while the HTTP clients' threads read it.
     */
    private static volatile HttpUrl sBaseUrl;

    /** Fills WebServiceAuthentication and the base URL from the preferences. */
    public static void apply(Context context) {
        // Missing keys fall back to these defaults: no username, password or UGC password, loc
        // type "APLOC" and twcid "TWCID".
        SharedPreferences prefs = context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
        WebServiceAuthentication.getInstance()
                .setUsername(prefs.getString(KEY_USERNAME, null))
                .setPassword(prefs.getString(KEY_PASSWORD, null))
                .setLocType(prefs.getString(KEY_LOC_TYPE, "APLOC"))
                .setTwcid(prefs.getString(KEY_TWCID, "TWCID"))
                .setUGCPassword(prefs.getString(KEY_UGC_PASSWORD, null));
        String baseUrl = prefs.getString(KEY_BASE_URL, null);
        // An empty value, or one HttpUrl.parse cannot read (null), means no override.
        sBaseUrl = TextUtils.isEmpty(baseUrl) ? null : HttpUrl.parse(baseUrl);
    }

    /** For the HTTP clients: sends requests for the service hosts to the configured base URL. */
    public static Interceptor hostInterceptor() {
        return chain -> {
            // Read once, so a concurrent apply() cannot mix two bases within one request.
            HttpUrl base = sBaseUrl;
            HttpUrl url = chain.request().url();
            if (base != null && url.host().endsWith(SERVICE_DOMAIN)) {
                url = url.newBuilder().scheme(base.scheme()).host(base.host()).port(base.port()).build();
                return chain.proceed(chain.request().newBuilder().url(url).build());
            }
            // With no base, or for other hosts, the request goes out unchanged.
            return chain.proceed(chain.request());
        };
    }
}
