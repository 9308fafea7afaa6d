/*
 * Fire hotspot overlay built from one of two fixed WMS GetMap URL templates, chosen per tile by
 * the source string passed to the constructor. SENTINEL selects the DEA template, whose tiles also
 * carry the frame time to the minute. Any other value selects the FIRMS template, whose tiles
 * ignore the frame time. Placeholders are filled left to right, starting with the tile's bounding
 * box.
 */
package au.com.garvilor.mobilegisview;

import android.net.Uri;

import au.com.garvilor.mobilegisview.model.GeoserverDomain;

import com.google.android.gms.maps.model.TileProvider;
import com.google.android.gms.maps.model.UrlTileProvider;

import java.net.URL;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * {@link AnimatedLayer} which displays the position of fires
 */
public class FireLayer extends AnimatedLayer {
    /**
     * Five # placeholders: four bounding box values, then the _CB value. Like the FIRMS template,
     * it is built once at class load with the domain GeoserverDomain returns at that moment.
     */
    private static final String REQUEST_URL_DEA =
            "http://" + GeoserverDomain.geoserverDomain()
                    + "/dea-hotspots/wms?SERVICE=WMS&VERSION=1.3.0"
                    + "&REQUEST=GetMap&FORMAT=image%2Fpng"
                    + "&SRS=EPSG%3A900913&BBOX=#%2C#%2C#%2C#7&WIDTH=512&HEIGHT=512&_CB=#"
                    + "&TRANSPARENT=true&LAYERS=public%3Ahotspots_three_days"
                    + "&CQL_FILTER=(%20sensor%20%3D%20%27MODIS%27%20or%20sensor%20%3D%20%27AVHRR%27%20or%20sensor%20%3D%20%27VIIRS%27%20)%20and%20hours_since_hotspot%20%3C%3D%2024"
                    + "&TILED=true";

    /**
     * Four # placeholders for the bounding box and no time parameter, so every frame requests
     * identical tiles.
     */
    private static final String REQUEST_URL_FIRMS =
            "http://" + GeoserverDomain.geoserverDomain()
                    + "/public/firms/wms?SERVICE=WMS&VERSION=1.3.0"
                    + "&REQUEST=GetMap&FORMAT=image%2Fpng"
                    + "&SRS=EPSG%3A900913&BBOX=#%2C#%2C#%2C#7&WIDTH=512&HEIGHT=512"
                    + "&TRANSPARENT=true&LAYERS=fires_viirs_7";


    private static final String FIRE_SOURCE_FIRMS = "FIRMS";
    private static final String FIRE_SOURCE_DEA = "SENTINEL";

    private String mFireSource;

    public static final int Z_INDEX = 10;
    /**
     * Minute precision in UTC gives a 12-digit yyyyMMddHHmm value for the _CB placeholder, so
     * frames within the same minute share URLs.
     */
    private final DateFormat visWeatherTimestampFormat = new SimpleDateFormat("yyyyMMddHHmm", Locale.US);

    public FireLayer(String fireSource) {
        visWeatherTimestampFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
        // Stored unchanged. Only the exact, case-sensitive value SENTINEL picks the DEA template;
        // lowercase or unknown values fall back to FIRMS.
        mFireSource = fireSource;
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
                URL tileUrl;
                try {
                    double[] bbox = getBoundingBox(x, y, z);

                    final String url;
                    // A null mFireSource throws here, and the catch below turns that into an
                    // AssertionError.
                    if (mFireSource.equals(FIRE_SOURCE_DEA)) {
                            url = REQUEST_URL_DEA.replaceFirst("#", String.valueOf(bbox[0]))
                            .replaceFirst("#", String.valueOf(bbox[1]))
                            .replaceFirst("#", String.valueOf(bbox[2]))
                            .replaceFirst("#", String.valueOf(bbox[3]))
                            .replaceFirst("#", Uri.encode(formatShared(visWeatherTimestampFormat, timestamp)));
                    } else {
                        // FIRMS
                        url = REQUEST_URL_FIRMS.replaceFirst("#", String.valueOf(bbox[0]))
                                .replaceFirst("#", String.valueOf(bbox[1]))
                                .replaceFirst("#", String.valueOf(bbox[2]))
                                .replaceFirst("#", String.valueOf(bbox[3]));
                    }

                    tileUrl = new URL(url);
                } catch (Exception e) {
                    // Any failure, including a malformed URL or a null source, is logged and
                    // rethrown as an AssertionError.
                    e.printStackTrace();
                    throw new AssertionError(e);
                }
                return tileUrl;
            }
        };
    }

    @Override
    public boolean useAnimatorTimestamps() {
        return true;
    }

    @Override
    public int zIndex() {
        return Z_INDEX;
    }

    @Override
    public int layerType() {
        return 13;
    }

    @Override
    public String animatorExtraParam() {
        return null;
    }

    @Override
    public String tag() {
        return "FireLayer";
    }
}
