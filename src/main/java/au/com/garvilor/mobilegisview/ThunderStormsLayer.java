/*
 * Declares an animated layer at z-index 10 that follows the animator's timestamps and passes no
 * extra animator parameter. At construction it sets up a timestamp formatter fixed to UTC.
 */
package au.com.garvilor.mobilegisview;

import com.google.android.gms.maps.model.TileProvider;
import com.google.android.gms.maps.model.UrlTileProvider;

import java.net.URL;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class ThunderStormsLayer extends AnimatedLayer {

    /**
     * Public, so other code can read the stacking order without an instance.
     */
    public static final int Z_INDEX = 10;

    private final DateFormat visWeatherTimestampFormat;



    public ThunderStormsLayer(){
        visWeatherTimestampFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
        // Fixes the formatter to UTC so its output does not depend on the device zone.
        visWeatherTimestampFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
    }

    @Override
    public String animatorExtraParam() { return null; }

    @Override
    protected TileProvider getTileProvider(final Date timestamp) {
        return new UrlTileProvider(512, 512) {

            @Override
            public URL getTileUrl(int col, int row, int zoom) {
                return null;
            }
        };
    }

    @Override
    public int zIndex() { return Z_INDEX; }

    @Override
    public String tag() { return "StormsLayer"; }

    @Override
    public int layerType() { return 0; }

    /**
     * Frames come from the animator's times rather than from a server listing.
     */
    @Override
    public boolean useAnimatorTimestamps() { return true; }

}
