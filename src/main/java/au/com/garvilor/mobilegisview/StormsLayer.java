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

public class StormsLayer extends AnimatedLayer {

    private static final int Z_INDEX = 7;

    private final DateFormat visWeatherTimestampFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);

    private String mDtaSource;

    public StormsLayer(String dtaSource){
        // The formatter has no zone of its own, so this makes every timestamp in a request UTC,
        // whatever the device zone.
        visWeatherTimestampFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
        mDtaSource = dtaSource;
    }

    @Override
    public String animatorExtraParam() { return null; }

    @Override
    protected TileProvider getTileProvider(final Date timestamp) {
        return new UrlTileProvider(512, 512) {

            @Override
            public URL getTileUrl(int col, int row, int zoom) {

                try {
                    // Gives minx, miny, maxx, maxy in metres, the order the BBOX placeholders
                    // expect.
                    double[] bounds = getBoundingBox(col, row, zoom);

                    // "#" is replaced by the encoded timestamp after formatting
                    String urlFormat = "https://" + GeoserverDomain.geoserverDomain() + "/public/wms?REQUEST=GetMap&SERVICE=WMS&FORMAT=image/png&SRS=EPSG:900913&BBOX=%f,%f,%f,%f&WIDTH=512&HEIGHT=512&TILED=true&TRANSPARENT=true&LAYERS=wz:thunderstorm_alerts&VIEWPARAMS=datetime:#;interval:15;profile_code:" + mDtaSource;
                    String url = String.format(Locale.US, urlFormat, bounds[0], bounds[1], bounds[2], bounds[3]);
                    // Inserting the timestamp only now matters because the encoded text contains
                    // percent signs, for example the space becoming %20, which String.format would
                    // treat as format specifiers.
                    url = url.replace("#", Uri.encode(formatShared(visWeatherTimestampFormat, timestamp)));
                    return new URL(url);
                } catch (Exception e) {
                    e.printStackTrace();
                    throw new AssertionError(e);
                }
            }
        };
    }

    @Override
    public int zIndex() { return Z_INDEX; }

    @Override
    public String tag() { return "StormsLayer"; }

    @Override
    public int layerType() { return 10; }

    /**
     * Tiles are requested at the animator's own frame times rather than at times read from a
     * server listing.
     */
    @Override
    public boolean useAnimatorTimestamps() { return true; }

}
