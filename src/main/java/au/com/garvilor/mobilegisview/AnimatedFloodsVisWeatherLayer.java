/*
 * Shows a flood precipitation surface as an animated map layer. A granule index is queried for the
 * dates it holds, and those dates are stored through setTimestamps. The callback is then notified
 * on the main thread. For each date, a tile provider builds WMS GetMap requests that carry that
 * date and Basic credentials, and turns each reply into a 512x512 tile. Subclasses supply the
 * credentials and the location type and code used in both URLs. Making the layer visible starts
 * the date fetch while no dates are stored.
 */
package au.com.garvilor.mobilegisview;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import au.com.garvilor.mobilegisview.model.GeoserverDomain;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Tile;
import com.google.android.gms.maps.model.TileProvider;

import java.io.IOException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import okhttp3.Authenticator;
import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Credentials;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.Route;

public abstract class AnimatedFloodsVisWeatherLayer extends AnimatedLayer {
    private static final String TAG = "AnimatedFloodsVisWxLayer";
    /**
     * This client carries the authenticator and serves tile requests, while client has no
     * authenticator and serves the date request.
     */
    protected final OkHttpClient mOkHttpClient;
    private OkHttpClient client;
    private Call timestampsCall;
    /**
     * Each '#' becomes the lower-cased locType() and each '@' becomes locCode(), so "LGA" and
     * "123" give flood_risk_lga_123 in both places.
     */
    private static final String TIMESTAMP_URL = "https://geo.floodmaps.example/custom-models/rest/workspaces/flood/coveragestores/flood_risk_#_@/coverages/flood_risk_#_@/index/granules.json?filter=type='24_hour_acc_precip'";
    /**
     * The placeholders take minX, minY, maxX and maxY, then locType() as given, locCode() and the
     * formatted date.
     */
    private static final String REQUEST_URL = "https://geo.floodmaps.example/custom-models/flood/wms?REQUEST=GetMap&SERVICE=WMS&FORMAT=image/png&SRS=EPSG:900913&BBOX=%f,%f,%f,%f" +
            "&WIDTH=512&HEIGHT=512&TILED=true&STYLES=rainfall_surface_ramp" +
            "&TRANSPARENT=true&LAYERS=flood_risk_%s_%s&TIME=%s&DIM_TYPE=24_hour_acc_precip";

    public interface VisWeatherTimestampsCallback {
        void onTimestampsReceived(int layerType);
    }

    private VisWeatherTimestampsCallback callback;
    /**
     * Parses service dates that end in a numeric zone offset such as +0000.
     */
    private final DateFormat visWeatherTimestampFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ", Locale.US);
    /**
     * Writes a literal 'Z', so this format only gives true UTC times because the constructor sets
     * its zone to UTC.
     */
    private final DateFormat visWeatherAnimationFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
    /**
     * OkHttp enqueue callbacks run off the main thread, so listener calls are posted here.
     */
    private Handler uiThreadHandler = new Handler(Looper.getMainLooper());


    public AnimatedFloodsVisWeatherLayer() {
        super();
        visWeatherTimestampFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
        visWeatherAnimationFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
        client = new OkHttpClient();
        mOkHttpClient = new OkHttpClient.Builder().
                authenticator(getAuthenticator()).
                build();
    }

    private String authenticationCredentials() {
        return Credentials.basic(user(), pass());
    }

    private Authenticator getAuthenticator() {
        return new Authenticator() {
            // Counts this response plus every earlier one in its chain, so the first 401 gives 1.
            private int responseCount(Response response) {
                int count = 1;
                while ((response = response.priorResponse()) != null)
                    count++;

                return count;
            }

            @Override
            public Request authenticate(Route route, Response response) throws IOException {
                // A null return makes OkHttp stop retrying and hand back the 401 response.
                if (responseCount(response) >= 3) {
                    return null;
                }

                String proposedAuthorization = authenticationCredentials();
                // Tile and date requests already carry these same credentials, so their first 401
                // ends here unless user() or pass() have changed.
                if (proposedAuthorization.equals(response.request().
                        header("Authorization"))) {
                    return null; // If we get rejected twice for the same login details, give up.
                }

                return response.request().newBuilder()
                        .header("Authorization", proposedAuthorization)
                        .build();
            }
        };
    }

    private String getHost(int x, int y, int zoom) {
        return "https://" + GeoserverDomain.geoserverDomain() ;
    }

    @Override
    protected TileProvider getTileProvider(final Date timestamp) {
        // Each date gets its own provider, and the tile URLs only differ by their TIME value.
        return new WMSOKHttpTileProvider(timestamp);
    }

    /******************************************************************************************
     * Code to get and parse the timestamps returned from the weather rest service.
     *****************************************************************************************/

    public void setCallback(VisWeatherTimestampsCallback callback) {
        this.callback = callback;
    }

    public void getTimestampsFromVisualWeather() {
        // Cancelling the earlier call stops its reply from storing dates for a location that has
        // since changed.
        if (timestampsCall != null) {
            timestampsCall.cancel();
        }
        clear();

        // replaceAll treats the replacement as a regex replacement, so '$' or '\' in locCode()
        // would be read specially.
        String requestUrl = TIMESTAMP_URL.replaceAll("#", locType().toLowerCase()).replaceAll("@", locCode());
        Request request = new Request.Builder()
                .url(requestUrl)
                .header("Authorization", authenticationCredentials())
                .build();

        timestampsCall = client.newCall(request);
        timestampsCall.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // Failures, including cancellation, are only logged, and the listener is not
                // called.
                Log.e(TAG, "Error calling satellite service: " + e.getMessage());
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if (!response.isSuccessful()) {
                    Log.e(TAG, "Unsuccessful satellite timestamps response: " + response.code());
                    return;
                }

                VisWeatherDimensionsParser parser = new VisWeatherDimensionsParser("flood");
                List<Date> timestamps = parser.getTimestamps(response.body().string(), visWeatherTimestampFormat);
                // Dates are stored only when a callback is set, so a null or empty list or a
                // missing listener leaves the stored dates unchanged.
                if (timestamps != null && timestamps.size() > 0) {
                    if (callback != null) {
                        // Dates are stored on the network thread before the post, so they are in
                        // place when the listener runs.
                        setTimestamps(timestamps);
                        uiThreadHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                callback.onTimestampsReceived(layerType());
                            }
                        });
                    }
                }
            }
        });
    }

    public boolean useAnimatorTimestamps() {
        return false;
    }

    @Override
    public void setVisible(boolean visible, GoogleMap googleMap, Date animationDate) {
        super.setVisible(visible, googleMap, animationDate);
        // Once dates are stored, showing the layer again does not fetch them again.
        if (visible && mTimestamps == null) {
            getTimestampsFromVisualWeather();
        }
    }

    abstract String layerName();

    abstract String serviceName();

    /**
     * user() and pass() together form the Basic Authorization header on every request.
     */
    protected abstract String user();

    protected abstract String pass();

    protected abstract String locType();

    protected abstract String locCode();

    abstract String style();

    abstract boolean isJpeg();

    class WMSOKHttpTileProvider implements TileProvider {
        /**
         * Fixed for the provider's lifetime, because each animation frame uses a new provider.
         */
        private Date timestamp;

        public WMSOKHttpTileProvider(Date tstamp) {
            this.timestamp = tstamp;
        }

        @Override
        public Tile getTile(int x, int y, int zoom) {
            // The box is in EPSG:900913 metres, which matches the SRS in REQUEST_URL.
            double[] bb = getBoundingBox(x, y, zoom);

            // Locale.US keeps a decimal point in %f, so 1234.5 never becomes "1234,5" in the URL.
            String s = String.format(Locale.US, REQUEST_URL,
                    bb[MINX],
                    bb[MINY],
                    bb[MAXX],
                    bb[MAXY],
                    locType(),
                    locCode(),
                    formatShared(visWeatherAnimationFormat, timestamp));

            Request request = new Request.Builder()
                    .url(s)
                    .header("Authorization", authenticationCredentials())
                    .build();

            try {
                // execute blocks, and relies on the map calling getTile off the main thread.
                Response response = mOkHttpClient.newCall(request).execute();
                if (!response.isSuccessful()) {
                    response.close();
                    // This throw goes to the catch below, so any status outside 2xx gives a null
                    // tile.
                    throw new IOException("Unexpected code " + response);
                }

                // Copy the image into a byte array
                byte[] imageBytes = response.body().bytes();
                // Create a Tile from the image bytes
                return new Tile(512, 512, imageBytes);
            } catch (IOException e) {
                e.printStackTrace();
                return null;
            }
        }
    }

}
