/*
 * Fetches infrastructure WMS tiles over OkHttp, with HTTP basic auth drawn from the subclass's
 * user() and pass(). Each getTileProvider call creates a WMSOKHttpTileProvider. It builds a tile
 * URL from baseUrl(), namespace() and the inherited getWMSTileUrl, attaches credentials when both
 * are non-empty, and runs the request synchronously on the shared client. The client's
 * authenticator can add credentials after a challenge, and only status 200 becomes a Tile.
 * downloadNextFrame is a no-op.
 */
package au.com.garvilor.mobilegisview;

import android.text.TextUtils;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Tile;
import com.google.android.gms.maps.model.TileProvider;

import java.io.IOException;
import java.util.Date;

import okhttp3.Authenticator;
import okhttp3.Credentials;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;
import okhttp3.Route;

public abstract class StaticInfrastructureWMSAuthenticatedLayer extends StaticInfrastructureWMSLayer {

    /**
     * Built once per layer and shared by every tile provider it creates, so the same connection
     * pool and authenticator serve all its tile requests.
     */
    protected final OkHttpClient mOkHttpClient;

    /**
     * The authenticator is created here, but it calls user() and pass() only when a challenge
     * arrives, so any subclass fields they read are initialised by then.
     */
    public StaticInfrastructureWMSAuthenticatedLayer() {
        mOkHttpClient = new OkHttpClient.Builder().authenticator(getAuthenticator()).build();
    }

    protected abstract String pass();

    protected abstract String user();

    @Override
    public void downloadNextFrame(boolean activeLayer, GoogleMap gmap, Date selectedTimestamp) {

    }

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
        // Both values must be non-empty. TextUtils.isEmpty treats null and "" alike, so a user
        // with no password reports false.
        return !TextUtils.isEmpty(user()) && !TextUtils.isEmpty(pass());
    }

    private Authenticator getAuthenticator() {
        return new Authenticator() {
            // Counts the response plus every prior response in its chain. A first challenge counts
            // 1, and a challenge to a retried request counts 2.
            private int responseCount(Response response) {
                int result = 1;
                while ((response = response.priorResponse()) != null)
                    result++;
                return result;
            }

            public Request authenticate(Route route, Response response) throws IOException {
                // Gives up on the third response in a chain, returning null so OkHttp hands that
                // response back instead of retrying.
                if (responseCount(response) >= 3)
                    return null;
                String credential = authenticationCredentials();
                // Tile requests sent with credentials already carry this exact header, so for them
                // the first challenge ends here.
                if (credential.equals(response.request().header("Authorization"))) {
                    return null; // If we already failed with these credentials, don't retry.
                }
                return response.request().newBuilder().header("Authorization", credential).build();
            }
        };
    }

    class WMSOKHttpTileProvider implements TileProvider {
        /**
         * Evaluated when the provider is constructed, so later changes to baseUrl() or namespace()
         * reach only providers created afterwards. With base "B" and namespace "n" it is
         * "B/n/wms?", and REQUEST_STRING then adds parameters beginning with "&".
         */
        final String baseUrl = baseUrl() + "/" + namespace() + "/wms?";

        @Override
        public Tile getTile(int x, int y, int zoom) {
            Request tileRequest;
            // Credentials are sent up front only when both are set. Otherwise the request goes
            // without them, and the authenticator may add them if the server challenges.
            if (!TextUtils.isEmpty(user()) && !TextUtils.isEmpty(pass())) {
                tileRequest = new Request.Builder()
                        .url(getWMSTileUrl(baseUrl, x, y, zoom))
                        .header("Authorization", authenticationCredentials())
                        .build();
            } else {
                tileRequest = new Request.Builder()
                        .url(getWMSTileUrl(baseUrl, x, y, zoom))
                        .build();
            }

            try {
                // Runs synchronously on the thread that called getTile.
                Response response = mOkHttpClient.newCall(tileRequest).execute();
                ResponseBody responseBody = response.body();
                int responseCode = response.code();
                // Anything but 200, including errors and redirects left unresolved, gives NO_TILE.
                // The response is closed before NO_TILE is returned.
                if (responseCode == 200) {
                    // bytes() reads the whole body and closes it, so this path needs no separate
                    // close.
                    return new Tile(TILE_SIZE, TILE_SIZE, responseBody.bytes());
                } else {
                    response.close();
                    return NO_TILE;
                }
            } catch (Exception e) {
                e.printStackTrace();
                // Network errors, a null body or a read failure all end here as NO_TILE.
                return NO_TILE;
            }
        }
    }

    @Override
    protected TileProvider getTileProvider() {
        return new WMSOKHttpTileProvider();
    }
}
