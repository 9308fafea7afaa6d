/*
 * Shows satellite imagery as animated map tiles from a fixed COG tile host, and fetches the
 * available frame times itself. getTimestampsFromVisualWeather cancels any earlier request, clears
 * the layer and downloads a metadata JSON in the background. Its parameterValues.timestamp strings
 * are parsed as UTC instants. When the result is non-empty and a callback is registered, the list
 * is stored via setTimestamps and the callback runs on the main thread. setVisible starts that
 * fetch at most once per 20-second window while no timestamps are held. getNearestTimestamp snaps
 * a requested time to a known frame, and the tile provider builds 512-pixel tile URLs for it,
 * choosing the daynight or infrared product by layerName().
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
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Specific abstract implementation of the {@link AnimatedLayer} - This is used for satellite imagery served by the COG server.
 */
public abstract class AnimatedVisWeatherLayer extends AnimatedLayer {
    private static final String TAG = "AnimatedVisWxLayer";
    /**
     * Parses metadata timestamps. Its zone is set to UTC in
     * attemptToParseTimestampsFromCustomTimestampsResponse before each use, so the literal 'Z' is
     * read as UTC.
     */
    private DateFormat timestampDateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");

    /**
     * The metadata request still in flight, kept so that a newer fetch can cancel it before a
     * stale response arrives.
     */
    private Call timestampsCall;
    private OkHttpClient client;
    private static final String AFRICA_RELEASE_BUILD = "arelease";

    private Handler uiThreadHandler = new Handler(Looper.getMainLooper());

    /**
     * Notified on the main thread after new timestamps are stored. While it is null, fetched
     * timestamps are dropped instead of stored.
     */
    VisWeatherTimestampsCallback callback;

    /**
     * Gate checked by setVisible. True allows a metadata fetch; it is set false after each fetch
     * and reset to true by runnable 20 seconds later.
     */
    boolean refreshTimestamps = true;
    boolean showProgress = true;
    /**
     * Main-thread handler that delivers runnable, which reopens the refreshTimestamps gate.
     */
    final Handler handler = new Handler(Looper.getMainLooper());
    final Runnable runnable = new Runnable() {
        @Override
        public void run() {
            refreshTimestamps = true;
        }
    };

    /**
     * Formats tile request times. It is shared by tile URL builds, so it is only used inside a
     * synchronized block.
     */
    private DateFormat cogServerRequestTimestampFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");

    abstract String serviceName();
    abstract String layerName();
    abstract String style();
    abstract boolean isJpeg();

    /**
     * Host prefix for every tile URL built by getCOGServerTileUrl.
     */
    private String gsGeoHostURLString = "https://geo-tiles.example";
    private final DateFormat visWeatherTimestampFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US);

    /**
     * Sets the formatter zone and builds one HTTP client, reused for every metadata fetch of this
     * layer, whose connect, write, read and whole-call timeouts are each 60 seconds.
     */
    public AnimatedVisWeatherLayer() {
        visWeatherTimestampFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
        client = new OkHttpClient.Builder()
                .connectTimeout(60L, TimeUnit.SECONDS)
                .writeTimeout(60L, TimeUnit.SECONDS)
                .readTimeout(60L, TimeUnit.SECONDS)
                .callTimeout(60L, TimeUnit.SECONDS)
                .build();
    }

    @Override
    protected Date getNearestTimestamp(Date safeTimestamp) {
        {
            // Round-trips the requested time through a second-precision UTC string to drop
            // milliseconds. For example, 10:05:30.750 becomes 10:05:30.000, so a frame stored
            // without milliseconds still compares exactly.
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");
            simpleDateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
            String string = simpleDateFormat.format(safeTimestamp);
            Date compareTimestamp = null;
            try {
                compareTimestamp = simpleDateFormat.parse(string);
            } catch (ParseException e) {
                e.printStackTrace();
            }
            // A failed parse is logged and then reported as an IllegalArgumentException.
            if (compareTimestamp == null) {
                throw new IllegalArgumentException("compareTimestamp is null");
            }

            // With no known frames the result is null.
            if (mTimestamps == null || mTimestamps.size() == 0 || compareTimestamp == null) {
                return null;
            }

            // Falls back to the first stored frame when no frame lies at or before the requested
            // time.
            Date foundTimestamp = mTimestamps.get(0);
            long smallestGap = Long.MAX_VALUE;

            for (Date timestamp : mTimestamps) {
                if (timestamp != null) {
                    long gap = compareTimestamp.getTime() - timestamp.getTime();

                    // Keeps the latest frame that is not after the requested time, and null
                    // entries are skipped. With frames at 10:00 and 10:10 and a request at
                    // 10:05:30, the gaps are 330000 ms and a negative value, so 10:00 is chosen.
                    if ((gap >= 0L) && (gap < smallestGap)) {
                        smallestGap = gap;
                        foundTimestamp = timestamp;
                    }
                }
            }
            return foundTimestamp;
        }
    }

    /**
     * Create the COG server tile url for the given tile and timestamp
     *
     * @param x tile index x
     * @param y tile index y
     * @param z tile index z
     * @return the composed url
     */
    private String getCOGServerTileUrl(int x, int y, int z, String service, String product, String style, Date tileDate) {
        String timestamp;
        // SimpleDateFormat holds mutable state, so concurrent tile URL builds must not use it at
        // the same time.
        synchronized (cogServerRequestTimestampFormat) {
            cogServerRequestTimestampFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
            timestamp = cogServerRequestTimestampFormat.format(tileDate);
        }
        // Path order is z, y, x. With x=3, y=5, z=4 and the infrared arguments, the result is
        // /cog-server/api/himawari8/infrared/tile/web-mercator-512/4/5/3/satellite-infrared/png8?timestamp=
        // followed by the UTC frame time.
        String cogUrl = String.format(Locale.US, "/cog-server/api/himawari8/%s/tile/web-mercator-512/%d/%d/%d/%s/%s?timestamp=%s",
                service,
                z,
                y,
                x,
                product,
                style,
                timestamp
        );

        return gsGeoHostURLString + cogUrl;
    }

    private String getHost(int x, int y, int z) {
        String host = "http://" + GeoserverDomain.geoserverDomain();
        return host;
    }

    /**
     * Get an internal overlay request via tile coordinates.
     *
     * @return the {@link TileProvider}
     */
    @Override
    protected TileProvider getTileProvider(final Date timestamp) {
        return new UrlTileProvider(512, 512) {
            @Override
            public URL getTileUrl(int x, int y, int z) {
                // Both candidate URLs are built. The daynight one is used only when layerName() is
                // exactly VIS_RGB; any other name, including null, selects infrared.
                String layer = layerName();
                String infrared = getCOGServerTileUrl(x, y, z, "infrared", "satellite-infrared", "png8", timestamp);
                String daynight = getCOGServerTileUrl(x, y, z, "daynight", "raster", "jpeg", timestamp);

                String url = "VIS_RGB".equals(layer) ? daynight : infrared;
                URL tileUrl;

                try {
                    tileUrl = new URL(url);
                } catch (MalformedURLException e) {
                    // A malformed URL ends the tile request with an AssertionError instead of
                    // returning null.
                    throw new AssertionError(e);
                }
                return tileUrl;
            }
        };
    }

    /* Timestamps are requested asynchronously */

    public void getTimestampsFromVisualWeather() {
        String timestampsUrl = "";

        // Cancelling first stops an older request from later overwriting the timestamps fetched
        // here.
        if (timestampsCall != null) {
            timestampsCall.cancel();
        }
        // Clears the layer before the new frame list arrives.
        clear();

        int productType = layerType();
        // A layerType() of 6 selects the daynight metadata; every other type uses the infrared
        // metadata.
        if (productType == 6) {
            timestampsUrl = "https://geo-tiles.example/cog-server/api/himawari8/daynight/metadata";
        } else {
            timestampsUrl = "https://geo-tiles.example/cog-server/api/himawari8/infrared/metadata";
        }

        Request customTimestampRequest = new Request.Builder()
                .url(timestampsUrl)
                .build();

        if (showProgress) {
            showProgress = false;
        }

        timestampsCall = client.newCall(customTimestampRequest);

        // Callbacks run on an OkHttp worker thread. Failures and unsuccessful responses are only
        // logged, which leaves the layer without timestamps until the next fetch.
        timestampsCall.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, final IOException e) {
                Log.e(TAG, "Error calling satellite service: " + e.getMessage());
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if (!response.isSuccessful()) {
                    Log.e(TAG, "Unsuccessful satellite timestamps response: " + response.code());
                } else {
                    // Parsing never throws here: malformed JSON yields an empty list, which the
                    // check below ignores.
                    List<Date> timestamps = parseTimestampsFromCustomTimestampsResponse(response.body().string());
                    if (timestamps != null && timestamps.size() > 0) {
                        if (callback != null) {
                            // Timestamps are stored on the worker thread; only the callback is
                            // posted to the main thread.
                            setTimestamps(timestamps);
                            new Handler(Looper.getMainLooper()).post(new Runnable() {
                                @Override
                                public void run() {
                                    callback.onTimestampsReceived(layerType());
                                }
                            });

                        }
                    }
                }
            }
        });
    }

    private List<Date> attemptToParseTimestampsFromCustomTimestampsResponse(String jsonString) throws Exception {
        List<Date> timestampList = new ArrayList<>();
        timestampDateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));

        // Expects an object of the form {"parameterValues":{"timestamp":[...]}}. A missing key or
        // a non-JSON body throws, and the caller turns that into an empty list.
        JSONObject element = new JSONObject(jsonString);
        JSONArray timestamps = element.getJSONObject("parameterValues").getJSONArray("timestamp");
        for (int index = 0; index < timestamps.length(); index++) {
            String timestampString = timestamps.getString(index);
            try {
                // Each entry must match yyyy-MM-dd'T'HH:mm:ss'Z'. Entries that don't are logged
                // and skipped, so the list can be shorter than the array.
                Date _d = timestampDateFormat.parse(timestampString);
                timestampList.add(_d);
            } catch (ParseException ignore) {
                ignore.printStackTrace();
            }
        }
        return timestampList;
    }

    /**
     * Wraps the strict parser so that any exception yields an empty list instead of reaching the
     * HTTP callback.
     */
    protected List<Date> parseTimestampsFromCustomTimestampsResponse(String jsonString) {
        List<Date> timestampList = new ArrayList<>();
        try {
            timestampList = attemptToParseTimestampsFromCustomTimestampsResponse(jsonString);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return timestampList;
    }

    public interface VisWeatherTimestampsCallback {
        void onTimestampsReceived(int layerType);
    }

    /**
     * Set the {@link VisWeatherTimestampsCallback}. The {@link VisWeatherTimestampsCallback#onTimestampsReceived(int)} method will be called
     * when timestamps are collected.
     *
     * @param callback the {@link VisWeatherTimestampsCallback}
     */
    public void setCallback(VisWeatherTimestampsCallback callback) {
        this.callback = callback;
    }


    @Override
    public boolean useAnimatorTimestamps() {
        return false;
    }

    /**
     * Toggle visibility of the layer.
     * When the layer becomes visible without timestamps, request them (at most once every 20 seconds).
     *
     * @param visible   true if the layer is visible
     * @param googleMap the {@link GoogleMap} for the overlay
     */
    @Override
    public void setVisible(boolean visible, GoogleMap googleMap, Date latestTimestamp) {
        super.setVisible(visible, googleMap, latestTimestamp);
        // Fetches only when the layer is being made visible, holds no timestamps and the 20-second
        // gate is open.
        if (visible && mTimestamps == null && refreshTimestamps) {
            getTimestampsFromVisualWeather();
            refreshTimestamps = false;
            // Removing any pending reset before posting keeps a single timer, so the gate reopens
            // 20000 ms after the latest fetch.
            handler.removeCallbacks(runnable);
            handler.postDelayed(runnable, 20000);
        }
    }
}
