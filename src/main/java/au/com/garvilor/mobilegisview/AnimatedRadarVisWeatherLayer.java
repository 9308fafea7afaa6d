/*
 * Radar and visual-weather layer that requests 512-pixel WMS GetGTile images from the geoserver
 * host. Each tile URL carries the layer filter, a UTC time and the zoom, column and row. The
 * available times come from a GetCapabilities request sent asynchronously with OkHttp. That
 * response is parsed with the filter, stored through setTimestamps, and the registered callback is
 * told on the main thread. setVisible starts this request when the layer is shown while no
 * timestamp list has been set.
 */
package au.com.garvilor.mobilegisview;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import au.com.garvilor.mobilegisview.model.GeoserverDomain;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.TileProvider;
import com.google.android.gms.maps.model.UrlTileProvider;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public abstract class AnimatedRadarVisWeatherLayer extends AnimatedLayer {
    private static final String TAG = "AnimatedRadarVisWxLayer";
    private String mFilter;
    private OkHttpClient client;
    private Call timestampsCall;

    public interface VisWeatherTimestampsCallback {
        void onTimestampsReceived(int layerType);
    }

    /**
     * When null, parsed timestamps are dropped and never stored, because storing happens only
     * alongside the notification.
     */
    private AnimatedVisWeatherLayer.VisWeatherTimestampsCallback callback;
    /**
     * Owned by this layer but used from tile threads, so URL building goes through formatShared.
     */
    private final DateFormat visWeatherTimestampFormat;
    private Handler uiThreadHandler = new Handler(Looper.getMainLooper());


    public AnimatedRadarVisWeatherLayer(String filter) {
        super();
        mFilter = filter;
        visWeatherTimestampFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US);
        visWeatherTimestampFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
        client = new OkHttpClient();
    }

    private String getHost(int x, int y, int zoom) {
        return "http://" + GeoserverDomain.geoserverDomain();
    }

    @Override
    protected TileProvider getTileProvider(final Date timestamp) {
        // The 512x512 tile size matches the width and height sent in the URL.
        return new UrlTileProvider(512, 512) {
            @Override
            public URL getTileUrl(int x, int y, int zoom) {
                // Example: zoom 3, x 5 and y 2 produce "&tilezoom=3&tilecol=5&tilerow=2", with
                // time written as yyyy-MM-dd'T'HH:mm:ss'Z' in UTC.
                String s = String.format(Locale.US,
                        "%s/visual-weather/radar?service=WMS&version=1.3.0&request=GetGTile&format=image/png&transparent=true&"
                                + "time=%s&crs=EPSG:900913&width=512&height=512&layer="
                                + mFilter
                                + "&tilezoom=%s&tilecol=%s&tilerow=%s",
                        getHost(x, y, zoom),
                        formatShared(visWeatherTimestampFormat, timestamp),
                        zoom,
                        x,
                        y);
                URL url;
                try {
                    url = new URL(s);
                } catch (MalformedURLException e) {
                    // A malformed URL surfaces as an AssertionError rather than a missing tile.
                    throw new AssertionError(e);
                }
                return url;
            }
        };
    }

    /******************************************************************************************
     * Code to get and parse the timestamps returned from the weather rest service.
     *****************************************************************************************/

    public void setCallback(AnimatedVisWeatherLayer.VisWeatherTimestampsCallback callback) {
        this.callback = callback;
    }

    public void getTimestampsFromVisualWeather() {
        // Only the newest capabilities request is kept: the previous one is cancelled, and cached
        // overlays are cleared before asking again.
        if (timestampsCall != null) {
            timestampsCall.cancel();
        }
        clear();

        String requestUrl = String.format("http://" + GeoserverDomain.geoserverDomain() + "/visual-weather/%s?service=WMS&version=1.3.0&request=GetCapabilities",
                serviceName());

        Log.w("TAG", "url " + requestUrl);
        Request request = new Request.Builder()
                .url(requestUrl)
                .build();

        // enqueue delivers its callbacks on an OkHttp background thread, which is why the
        // notification below is posted to the main looper.
        timestampsCall = client.newCall(request);
        timestampsCall.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.e(TAG, "Error calling satellite service: " + e.getMessage());
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // Failures and non-2xx responses are only logged; the stored timestamp list is
                // left as it was.
                if (!response.isSuccessful()) {
                    Log.e(TAG, "Unsuccessful satellite timestamps response: " + response.code());
                    return;
                }

                VisWeatherDimensionsParser parser = new VisWeatherDimensionsParser(mFilter);
                List<Date> timestamps = parser.getTimestamps(response.body().byteStream());
                // A null or empty parse result leaves the previous timestamp list in place.
                if (timestamps != null && timestamps.size() > 0) {
                    if (callback != null) {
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
        // Fetches only when no list has been set; an empty list set earlier counts as loaded.
        if (visible && mTimestamps == null) {
            getTimestampsFromVisualWeather();
        }
    }

    abstract String layerName();

    abstract String serviceName();

    abstract String style();

    abstract boolean isJpeg();
}
