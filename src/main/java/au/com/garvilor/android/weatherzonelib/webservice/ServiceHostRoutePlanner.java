package au.com.garvilor.android.weatherzonelib.webservice;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import org.apache.http.HttpHost;
import org.apache.http.HttpRequest;
import org.apache.http.conn.routing.HttpRoute;
import org.apache.http.conn.routing.HttpRoutePlanner;
import org.apache.http.protocol.HttpContext;

/**
 * Routes the HttpClient requests for the service hosts (*.example) to the host that the
 * web-service settings name (preferences "web_service", key "base_url"), e.g. a local
 * replacement; other hosts, or no setting, go direct.
 */
public class ServiceHostRoutePlanner implements HttpRoutePlanner {
    private final String mBaseUrl;

    public ServiceHostRoutePlanner(Context context) {
        // Read once when the planner is built, so a changed setting only applies to planners built
        // later.
        mBaseUrl = context.getSharedPreferences("web_service", Context.MODE_PRIVATE).getString("base_url", null);
    }

    @Override
    public HttpRoute determineRoute(HttpHost target, HttpRequest request, HttpContext context) {
        // Only hosts ending in ".example" are redirected. When the base URL names no port,
        // Uri.getPort() is -1, which HttpHost takes as the scheme's default port.
        if (!TextUtils.isEmpty(mBaseUrl) && target.getHostName().endsWith(".example")) {
            Uri base = Uri.parse(mBaseUrl);
            return new HttpRoute(new HttpHost(base.getHost(), base.getPort(), base.getScheme()));
        }
        return new HttpRoute(target);
    }
}
