/*
 * Animated fire danger overlay. For each frame time it fills a fixed WMS GetMap URL template with
 * the tile's bounding box and the frame's UTC calendar date. Requested times are used as given,
 * with no snapping to known frames.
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
 * {@link AnimatedLayer} which displays the fire danger layer.
 */
public class FireDangerLayer extends AnimatedLayer {
    /**
     * Built once when the class loads, so every later tile uses the GeoserverDomain value from
     * that moment. getTileUrl fills each # in order: four bounding box values, then the date.
     */
    private static final String REQUEST_URL_FIRE_DANGER =
            "http://" + GeoserverDomain.geoserverDomain() + "/external/wz/wms"
                    + "?SERVICE=WMS&VERSION=1.3.0&REQUEST=GetMap&FORMAT=image%2Fpng"
                    + "&SRS=EPSG%3A900913&BBOX=#%2C#%2C#%2C#7"
                    + "&WIDTH=512&HEIGHT=512&TRANSPARENT=true&LAYERS=wz%3Afire_danger"
                    + "&TILED=true&viewparams=date%3A#";

    public static final int Z_INDEX = 0;
    private final DateFormat timestampFormat;

    public FireDangerLayer() {
        // Day precision in UTC means that every frame time within the same UTC day yields the same
        // tile URL.
        timestampFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        timestampFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
    }

    @Override
    protected Date getNearestTimestamp(Date safeTimestamp) {
        // Any requested time is accepted unchanged.
        return safeTimestamp;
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
                    // replaceFirst consumes placeholders left to right, so the order of these
                    // calls must match the order of # in the template.
                    String url = REQUEST_URL_FIRE_DANGER
                            .replaceFirst("#", String.valueOf(bbox[0]))
                            .replaceFirst("#", String.valueOf(bbox[1]))
                            .replaceFirst("#", String.valueOf(bbox[2]))
                            .replaceFirst("#", String.valueOf(bbox[3]))
                            .replaceFirst("#", Uri.encode(formatShared(timestampFormat, timestamp)));
                    tileUrl = new URL(url);
                } catch (Exception e) {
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
        return 25;
    }

    @Override
    public String animatorExtraParam() {
        return null;
    }

    @Override
    public String tag() {
        return "FireDangerLayer";
    }
}
