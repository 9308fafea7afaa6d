/*
 * Animated layer of observation plots. Each frame's tile provider formats its timestamp into a
 * fixed 512×512 tile URL pattern and logs every URL at debug level. Its z-index stays 0 until
 * setzIndex is called.
 */
package au.com.garvilor.mobilegisview;

import android.util.Log;

import com.google.android.gms.maps.model.TileProvider;
import com.google.android.gms.maps.model.UrlTileProvider;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.Date;
import java.util.Locale;

public class ObsPlotLayer extends AnimatedLayer {
    private int Z_INDEX;

    @Override
    public String animatorExtraParam() {
        return "xobr";
    }

    @Override
    protected TileProvider getTileProvider(final Date timestamp) {
        return new UrlTileProvider(512, 512) {
            @Override
            public URL getTileUrl(int x, int y, int zoom) {
                String url = String.format(Locale.US, "http://otf.garvilor.com.au/otfimage/timestamped/observationrose/%s/5623/14/google512/%d/%d/%d/image.png",
                        formatShared(mTimestampFormat, timestamp),
                        x, y, zoom);
                Log.d(tag(), "url: "+ url);
                // A malformed URL from this fixed pattern is raised as AssertionError rather than
                // returned as a missing tile.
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
        return 7;
    }

    public void setzIndex(int z_index) {
        this.Z_INDEX = z_index;
    }

    @Override
    public String tag() {
        return "ObsPlotLayer";
    }

    @Override
    public boolean useAnimatorTimestamps() { return true; }

    @Override
    public int zIndex() {
        return Z_INDEX;
    }
}
