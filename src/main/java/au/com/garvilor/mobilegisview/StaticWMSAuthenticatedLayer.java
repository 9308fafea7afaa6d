/*
 * Fetches WMS tiles over OkHttp, with HTTP basic auth from the subclass's user() and pass(). Each
 * getTileProvider call creates a WMSOKHttpTileProvider that builds tile URLs from baseUrl() and
 * the inherited getWMSTileUrl. It always attaches credentials and runs each request synchronously
 * on the shared client. That client's authenticator stops once a request already carried the
 * current credentials.
 */
package au.com.garvilor.mobilegisview;

import android.text.TextUtils;
import android.util.Log;

import com.google.android.gms.maps.model.Tile;
import com.google.android.gms.maps.model.TileProvider;

import java.io.IOException;

import okhttp3.Authenticator;
import okhttp3.Credentials;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;
import okhttp3.Route;

/**
 * Layer that supports authenticated WMS tiles
 */
public abstract class StaticWMSAuthenticatedLayer extends StaticWMSLayer {

    /**
     * One client per layer, shared by every tile provider it creates along with its authenticator.
     */
    protected final OkHttpClient mOkHttpClient;

    public StaticWMSAuthenticatedLayer() {
        mOkHttpClient = new OkHttpClient.Builder().authenticator(getAuthenticator()).build();
    }

    protected abstract String pass();

    protected abstract String user();

    /**
     * Adds HTTP basic auth headers to the supplied request
     *
     * @param request the request to copy
     * @return request with auth headers added
     */
    private Request addBasicAuthHeaders(Request request) {
        return request.newBuilder().header("Authorization", authenticationCredentials()).build();
    }

    private String authenticationCredentials() {
        return Credentials.basic(user(), pass());
    }

    @Override
    public boolean hasAuthentication() {
        return !TextUtils.isEmpty(user()) && !TextUtils.isEmpty(pass());
    }

    private Authenticator getAuthenticator() {
        return new Authenticator() {
            private int responseCount(Response response) {
                int result = 1;
                while ((response = response.priorResponse()) != null)
                    result++;
                return result;
            }

            // getTile always attaches the current credentials, so a challenge to a tile request
            // normally ends at the header comparison. The three-response limit covers chains where
            // the credentials change between attempts.
            public Request authenticate(Route route, Response response) throws IOException {
                if (responseCount(response) >= 3)
                    return null;
                String credential = authenticationCredentials();
                if (credential.equals(response.request().header("Authorization"))) {
                    return null; // If we already failed with these credentials, don't retry.
                }
                return response.request().newBuilder().header("Authorization", credential).build();
            }
        };
    }

    class WMSOKHttpTileProvider implements TileProvider {
        /**
         * Taken from baseUrl() once, when the provider is constructed.
         */
        final String baseUrl = baseUrl();

        @Override
        public Tile getTile(int x, int y, int zoom) {
            // Credentials go on every request, whether or not user() and pass() are set.
            Request tileRequest = new Request.Builder()
                    .url(getWMSTileUrl(baseUrl, x, y, zoom))
                    .header("Authorization", authenticationCredentials())
                    .build();

            try {
                // Logs every tile URL at warning level under the literal tag "TAG".
                Log.w("TAG", "REQUEST " + tileRequest.url());
                Response response = mOkHttpClient.newCall(tileRequest).execute();

                ResponseBody responseBody = response.body();
                // The body becomes the tile whatever the status code, and bytes() reads and closes
                // it. Only an exception, including one from a null body, gives NO_TILE.
                return new Tile(512, 512, responseBody.bytes());
            } catch (Exception e) {
                e.printStackTrace();
                return NO_TILE;
            }
        }
    }

    @Override
    protected TileProvider getTileProvider() {
        return new WMSOKHttpTileProvider();
    }
}
