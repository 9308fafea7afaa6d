/*
 * Supplies map tiles and an animation timeline for a fire layer, both fetched over HTTP with Basic
 * credentials. The map asks getTileProvider for a provider per timestamp, and each tile request
 * fills a WMS GetMap URL with the tile's bounding box, picks one of two services by fireSource(),
 * and fetches it synchronously. Separately, getTimestampsFromVisualWeather fetches a granule index
 * asynchronously, parses it into dates, stores them through the inherited setTimestamps and
 * notifies the registered callback on the main thread. Becoming visible while no timestamps exist
 * starts that fetch. Subclasses supply credentials, source and location codes.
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

/**
 * Base class for animated fire layers whose tiles come from an authenticated WMS service.
 */

public abstract class AnimatedFireVisWeatherLayer extends AnimatedLayer {


    private static final String TAG = "AnimatedFireVisWxLayer";


    /**
     * Every '#' and '@' here is replaced by getTimestampsFromVisualWeather with the lowercased
     * locType() and the locCode().
     */
    private static final String TIMESTAMP_URL = "https://geo.maps-host.example/custom-models/rest/workspaces/flood/coveragestores/flood_risk_#_@/coverages/flood_risk_#_@/index/granules.json?filter=type='24_hour_acc_precip'";
    /**
     * The four '#' in BBOX are filled in order by getTileUrl; WIDTH and HEIGHT of 512 match the
     * Tile size built in getTile.
     */
    private static final String REQUEST_URL_SENTINEL = "https://" + GeoserverDomain.geoserverDomain() + "/sentinel-secure/geoserver/wms?SERVICE=WMS&VERSION=1.1.0&REQUEST=GetMap&FORMAT=image%2Fpng&SRS=EPSG%3A900913&BBOX=#%2C#%2C#%2C#&WIDTH=512&HEIGHT=512&_CB=201903290509&TRANSPARENT=true&LAYERS=secure%3Ahotspot_current_public&CQL_FILTER=(%20sentinel%3Asensor%20%3D%20%27MODIS%27%20)%20and%20sentinel%3Aage_hours%20%3C%3D%2024&TILED=true";
    private static final String REQUEST_URL_FIRMS = "https://" + GeoserverDomain.geoserverDomain() + "/public/firms/wms?SERVICE=WMS&VERSION=1.1.0&REQUEST=GetMap&FORMAT=image%2Fpng&SRS=EPSG%3A900913&BBOX=#%2C#%2C#%2C#&WIDTH=512&HEIGHT=512&TRANSPARENT=true&LAYERS=fires_viirs_7";

    /**
     * Parses with the Z pattern, so a numeric offset such as +0000 is expected.
     */
    private final DateFormat visWeatherTimestampFormat;
    private final DateFormat visWeatherAnimationFormat;
    /**
     * Has no authenticator and serves only the timestamp query, which sets its own header;
     * mOkHttpClient serves tiles and also answers 401 challenges.
     */
    private OkHttpClient client;
    protected final OkHttpClient mOkHttpClient;
    /**
     * Kept so a new fetch can cancel one still in flight.
     */
    private Call timestampsCall;

    private VisWeatherTimestampsCallback callback;
    private static final String DEFAULT_FIRE_SOURCE = "SENTINEL";

    /**
     * OkHttp callbacks arrive on a background thread; this handler moves listener notification
     * onto the main looper.
     */
    private Handler uiThreadHandler = new Handler(Looper.getMainLooper());

    public AnimatedFireVisWeatherLayer() {
        visWeatherTimestampFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ", Locale.US);
        visWeatherTimestampFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
        visWeatherAnimationFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
        visWeatherAnimationFormat.setTimeZone(TimeZone.getTimeZone("UTC"));

        client = new OkHttpClient();
        mOkHttpClient = new OkHttpClient.Builder().authenticator(getAuthenticator()).build();
    }

    protected abstract String fireSource();

    protected abstract String locType();

    protected abstract String locCode();

    abstract String layerName();

    abstract String style();

    abstract String serviceName();

    abstract boolean isJpeg();

    protected abstract String user();

    protected abstract String pass();

    private String authenticationCredentials() {
        return Credentials.basic(user(), pass());
    }

    /**
     * OkHttp calls this on a 401 reply; returning null stops retrying and hands the 401 back to
     * the caller.
     */
    private Authenticator getAuthenticator() {
        return new Authenticator() {
            @Override
            public Request authenticate(Route route, Response response) throws IOException {

                int authCount = responseCount(response);

                // The first challenge counts 1, the next 2, so a third challenge in one chain
                // gives up.
                if (authCount >= 3) return null;

                String authorizationHeader = authenticationCredentials();

                // Tile and timestamp requests already send this header, so a 401 on them ends here
                // at once.
                if (authorizationHeader.equals(response.request().header("Authorization"))) {
                    return null; // If we already failed with these credentials, don't retry.
                }

                return response.request().newBuilder().header("Authorization", authorizationHeader).build();
            }

            private int responseCount(Response response) {
                int result = 1;
                // Walks back through the redirect and auth chain, one step per earlier response.
                while ((response = response.priorResponse()) != null) {
                    result++;
                }
                return result;
            }
        };
    }

    private String getHost(int x, int y, int zoom) {
        return "https://" + GeoserverDomain.geoserverDomain();
    }

    private String getTileUrl(int x, int y, int zoom) {
        double[] bbox = getBoundingBox(x, y, zoom);

        // Any other value, null included, selects the second service; equals is called on the
        // constant, so null does not throw.
        if (DEFAULT_FIRE_SOURCE.equals(fireSource())) {
            // Each replaceFirst fills the leftmost remaining '#', so bbox {1.0,2.0,3.0,4.0} gives
            // BBOX=1.0%2C2.0%2C3.0%2C4.0.
            return REQUEST_URL_SENTINEL.replaceFirst("#", String.valueOf(bbox[0]))
                    .replaceFirst("#", String.valueOf(bbox[1]))
                    .replaceFirst("#", String.valueOf(bbox[2]))
                    .replaceFirst("#", String.valueOf(bbox[3]));
        } else {
            return REQUEST_URL_FIRMS.replaceFirst("#", String.valueOf(bbox[0]))
                    .replaceFirst("#", String.valueOf(bbox[1]))
                    .replaceFirst("#", String.valueOf(bbox[2]))
                    .replaceFirst("#", String.valueOf(bbox[3]));
        }
    }

    public interface VisWeatherTimestampsCallback {
        void onTimestampsReceived(int layerType);
    }

    @Override
    protected TileProvider getTileProvider(Date nativeTimestamp) {
        return new AnimatedFireVisWeatherLayer.WMSOKHttpTileProvider(nativeTimestamp);
    }

    class WMSOKHttpTileProvider implements TileProvider {
        private Date mTimestamp;

        public WMSOKHttpTileProvider(Date aTimestamp) {
            mTimestamp = aTimestamp;
        }

        @Override
        public Tile getTile(int x, int y, int zoom) {
            // execute() blocks the calling thread; any IOException, a non-2xx reply included, is
            // printed and null is returned instead of a tile.
            String tileUrl = getTileUrl(x, y, zoom);
            Request request = new Request.Builder().url(tileUrl)
                    .header("Authorization", authenticationCredentials())
                    .build();
            Response response = null;
            try {
                response = mOkHttpClient.newCall(request).execute();
                if (!response.isSuccessful()) {
                    // Closing before throwing frees the connection, since the body will not be
                    // read.
                    response.close();
                    throw new IOException("Unexpected code " + response);
                }
                // bytes() reads the whole image body into memory.
                return new Tile(512, 512, response.body().bytes());
            } catch (IOException e) {
                e.printStackTrace();
            }
            return null;
        }
    }

    public void getTimestampsFromVisualWeather() {
        // Cancel any previous call before starting a new one
        if (timestampsCall != null) {
            // Cancelling makes OkHttp deliver onFailure for the old call, so that stale reply
            // never reaches setTimestamps.
            timestampsCall.cancel();
        }
        // Reset the timestamp list. It will be reloaded when the response arrives
        clear();

        // replaceAll changes both path segments: locType "ABC" and locCode "12" give
        // flood_risk_abc_12 twice; a '$' or '\' in locCode is read as a group reference or escape.
        final String url = TIMESTAMP_URL.replaceAll("#", locType().toLowerCase()).replaceAll("@", locCode());

        final Request request = new Request.Builder()
                .url(url)
                .header("Authorization", authenticationCredentials())
                .build();

        timestampsCall = client.newCall(request);
        timestampsCall.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // Failures, cancellation included, are only logged, so the list stays as clear()
                // left it.
                Log.e(TAG, "Error calling satellite service: " + e.getMessage());
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // Don't do anything if unsuccessful response
                if (!response.isSuccessful()) {
                    Log.e(TAG, "Unsuccessful satellite timestamps response: " + response.code());
                } else {
                    VisWeatherDimensionsParser dimensionsParser = new VisWeatherDimensionsParser("flood");
                    List<Date> timestamps = dimensionsParser.getTimestamps(response.body().string(), visWeatherTimestampFormat);
                    // A null or empty parse result leaves the list cleared and sends no
                    // notification.
                    if (timestamps != null && timestamps.size() > 0) {
                        // broadcast response to any listeners
                        if (callback != null) {
                            // Timestamps are stored only while a callback is registered, and on
                            // the OkHttp thread before the post.
                            setTimestamps(timestamps);
                            uiThreadHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    // The listener learns only the layer type and reads the stored
                                    // timestamps itself.
                                    callback.onTimestampsReceived(layerType());
                                }
                            });
                        }
                    }
                }
            }
        });
    }

    @Override
    public boolean useAnimatorTimestamps() {
        return false;
    }

    /**
     * A callback must be set before a reply arrives, or that reply's timestamps are not stored.
     */
    public void setCallback(VisWeatherTimestampsCallback callback) {
        this.callback = callback;
    }

    @Override
    public void setVisible(boolean visible, GoogleMap map, Date currentTimestamp) {
        super.setVisible(visible, map, currentTimestamp);
        // Refresh timestamps on layer enabled as long as there aren't any timestamps already for this
        // layer.
        if (visible && this.mTimestamps == null) {
            getTimestampsFromVisualWeather();
        }
    }

}
