/*
 * Animated lightning layer that draws timestamped tiles and, inside one host app, markers for the
 * most recent strikes. downloadLatestLightningData makes two chained HTTP calls. The animator JSON
 * supplies the current timestamp, which sets a short window for the strike query, and the parsed
 * strikes fill latestLightningInfos on OkHttp's callback thread. displayLatestLightningStrikes
 * later turns that list into map markers, so it shows whatever the last completed download left
 * behind.
 */
package au.com.garvilor.mobilegisview;

import android.content.Context;
import android.net.Uri;
import android.util.Log;

import au.com.garvilor.mobilegisview.model.AnimatorResponse;
import au.com.garvilor.mobilegisview.model.LatestLightningInfo;
import au.com.garvilor.mobilegisview.model.LocationMarker;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.TileProvider;
import com.google.android.gms.maps.model.UrlTileProvider;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class LightningLayer extends AnimatedLayer {


    /**
     * Lowercased into both the strike query and the tile URLs; the no-argument constructor passes
     * "en".
     */
    private final String mLightningSourceProvider;
    private static final String TAG = "LightningLayer";

    public LightningLayer() {
        this("en");
    }

    public LightningLayer(String lightningSourceProvider) {
        mLightningSourceProvider = lightningSourceProvider;
        client = new OkHttpClient();
        latestLightningInfos = new ArrayList<>();
    }

    /**
     * Stays 0 until setzIndex is called, since zIndex returns it unchanged.
     */
    private int Z_INDEX;
    private final String ANIMATOR_URL = "https://data.garvilor.com.au/json/animator/?lt=wzcountry&lc=aus&type=radar";
    private final String WEATHERGUARD_PACKAGE = "au.com.garvilor.weatherguard";
    /**
     * Markers currently on the map; they are removed and rebuilt from scratch on each display
     * call.
     */
    private List<LocationMarker> latestLightningMapMarkers;
    private Context context;
    private OkHttpClient client;
    /**
     * Filled from OkHttp callback threads and read while building markers, so every access here
     * locks on the list itself.
     */
    private ArrayList<LatestLightningInfo> latestLightningInfos;
    /**
     * Both in-flight calls are kept so a new download can cancel the previous chain before
     * starting.
     */
    private Call latestServerTimeStampCall;
    private Call latestLightningData;

    @Override
    public String animatorExtraParam() {
        return "xli";
    }

    /**
     * Acts only when a context is set and its package name matches the package constant, ignoring
     * case; otherwise nothing changes. With displayLatest true and the layer enabled, the old
     * markers are removed and one LocationMarker is built per downloaded strike. Each then gets a
     * map marker if it lacks one. With displayLatest false, all markers are removed and the list
     * emptied, whatever mEnabled is.
     */
    @Override
    protected void displayLatestLightningStrikes(GoogleMap mGoogleMap, boolean displayLatest) {
        if (context != null && context.getPackageName().equalsIgnoreCase(WEATHERGUARD_PACKAGE)) {
            if (displayLatest) {
                if (mEnabled) {
                    if (latestLightningMapMarkers != null && latestLightningMapMarkers.size() > 0) {
                        for (LocationMarker marker : latestLightningMapMarkers) {
                            marker.remove();
                        }
                    }

                    if (latestLightningMapMarkers != null) {
                        latestLightningMapMarkers.clear();
                    }

                    if (latestLightningInfos != null && latestLightningInfos.size() > 0) {
                        if (latestLightningMapMarkers == null) {
                            latestLightningMapMarkers = new ArrayList<>();
                        }

                        // Locked so a download callback cannot clear or refill the list while it
                        // is being copied into markers.
                        synchronized (latestLightningInfos) {
                        for (LatestLightningInfo latestLightningInfo : latestLightningInfos) {
                            LocationMarker latestLightningMapMarker = new LocationMarker();

                            latestLightningMapMarker.setLat(latestLightningInfo.getLatitude());
                            latestLightningMapMarker.setLng(latestLightningInfo.getLongitude());
                            latestLightningMapMarker.setType(latestLightningInfo.getEvent_type());

                            latestLightningMapMarkers.add(latestLightningMapMarker);
                            latestLightningMapMarker.setVisible(displayLatest);
                        }
                        }

                        if (latestLightningMapMarkers == null) {
                            return;
                        }

                        for (LocationMarker locationMarker : latestLightningMapMarkers) {
                            if (!locationMarker.hasMarker()) {
                                Marker googleMapMarker = mGoogleMap.addMarker(locationMarker.getMarkerOptions(context, locationMarker.getType()));
                                locationMarker.setGoogleMapMarker(googleMapMarker);
                            }
                            locationMarker.setVisible(displayLatest);
                        }
                    }
                }
            } else {
                if (latestLightningMapMarkers != null && latestLightningMapMarkers.size() > 0) {
                    for (LocationMarker locationMarker : latestLightningMapMarkers) {
                        locationMarker.remove();
                    }
                }
                if (latestLightningMapMarkers != null) {
                    latestLightningMapMarkers.clear();
                }
            }
        }
    }

    /**
     * Cancels both earlier calls first, so only the newest request chain can update
     * latestLightningInfos. Failures and unsuccessful responses are only logged and leave the
     * previous strikes in place.
     */
    public void downloadLatestLightningData() {
        if (latestServerTimeStampCall != null) {
            latestServerTimeStampCall.cancel();
        }

        if (latestLightningData != null) {
            latestLightningData.cancel();
        }

        Request latestServerTimeStampRequest = new Request.Builder().url(ANIMATOR_URL).build();
        latestServerTimeStampCall = client.newCall(latestServerTimeStampRequest);
        latestServerTimeStampCall.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.e(TAG, "Error calling server timestamp service: " + e.getMessage() );
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if (!response.isSuccessful()) {
                    Log.e(TAG, "Unsuccessful satellite timestamps response: " + response.code());
                    return;
                }

                AnimatorResponse animatorResponse = getGson().fromJson(response.body().charStream(), AnimatorResponse.class);
                // Formats in UTC so the query times agree with the literal "Z" suffix in the
                // pattern.
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");
                sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
                String timestampToDisplay = sdf.format(animatorResponse.getTimestamp());

                /* Update URL to animator's timestamp */
                StringBuilder timeStampBuilder = new StringBuilder(timestampToDisplay);
                // The character before the trailing "Z" is the units digit of the seconds, so
                // zeroing it rounds down to a ten-second boundary, e.g. seconds 47 become 40.
                timeStampBuilder.setCharAt(timestampToDisplay.length() - 2, '0');
                String end;
                try {
                    Date endDate = sdf.parse(timeStampBuilder.toString());
                    Calendar cal = Calendar.getInstance();
                    cal.setTime(endDate);
                    // The start is 20 seconds before the rounded end, so seconds 47 give a window
                    // from :20 to :40.
                    cal.add(Calendar.SECOND, -20);
                    String start = sdf.format(cal.getTime());
                    end = timeStampBuilder.toString();

                    // Both times contain colons and are URI-encoded; the query asks for at most
                    // 1024 strikes.
                    String url = String.format(Locale.US, "https://data.garvilor.com.au/json/lightning/latest/?source=%s&types=3&start=%s&end=%s&limit=1024",
                            mLightningSourceProvider.toLowerCase(), Uri.encode(start), Uri.encode(end));
                    Request latestLightningDataRequest = new Request.Builder().url(url).build();

                    latestLightningData = client.newCall(latestLightningDataRequest);

                    latestLightningData.enqueue(new Callback() {
                        @Override
                        public void onFailure(Call call, IOException e) {
                            Log.e(TAG, "Error calling latest lightningData service: " + e.getMessage() );
                        }

                        @Override
                        public void onResponse(Call call, Response response) throws IOException {
                            if (!response.isSuccessful()) {
                                Log.e(TAG, "Unsuccessful latest lightningData response: " + response.code());
                                return;
                            }

                            // Clearing and appending sit in separate locked blocks, so the lock is
                            // not held while the JSON is parsed.
                            synchronized (latestLightningInfos) {
                                latestLightningInfos.clear();
                            }
                            LatestLightningInfo[] latestLightningInfoArray = getGson().fromJson(response.body().charStream(), LatestLightningInfo[].class);
                            synchronized (latestLightningInfos) {
                                latestLightningInfos.addAll(Arrays.asList(latestLightningInfoArray));
                            }
                        }
                    });
                } catch (ParseException e) {
                    // A parse failure here means no strike request is sent, and the previous
                    // strikes stay.
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    protected void downloadLatestLightningStrikes() {
        downloadLatestLightningData();
    }

    /**
     * Each provider is bound to one frame's timestamp, which is formatted with the shared
     * mTimestampFormat into the tile path.
     */
    @Override
    protected TileProvider getTileProvider(final Date timestamp) {
        return new UrlTileProvider(512, 512) {
            @Override
            public URL getTileUrl(int x, int y, int zoom) {
                // lightning tiles from OTF needs to be 512x512
                String url = String.format(Locale.US, "http://otf.garvilor.com.au/otfimage/timestamped/lightning/%s/%s/60/6/4/google512/%d/%d/%d/image.png",
                        mLightningSourceProvider.toLowerCase(),
                        formatShared(mTimestampFormat, timestamp),
                        x, y, zoom);
                // The URL comes from a fixed pattern filled with numbers and a formatted time, so
                // a malformed one is raised as AssertionError rather than returned as a missing
                // tile.
                try {
                    return new URL(url);
                } catch (MalformedURLException e) {
                    throw new AssertionError(e);
                }
            }
        };
    }

    @Override
    public int layerType() {
        return 1;
    }

    public void setContext(Context context) {
        this.context = context;
    }

    public void setzIndex(int z_index) {
        this.Z_INDEX = z_index;
    }

    @Override
    public String tag() {
        return TAG;
    }

    @Override
    public boolean useAnimatorTimestamps() { return true; }

    @Override
    public int zIndex() {
        return Z_INDEX;
    }

}
