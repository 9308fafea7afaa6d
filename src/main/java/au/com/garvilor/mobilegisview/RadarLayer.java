/*
 * Builds the map overlay for one animation frame of radar imagery. For each timestamp the animator
 * supplies, getTileProvider returns a 512-pixel URL tile provider. Each tile address embeds that
 * timestamp, formatted through formatShared with mTimestampFormat, followed by the tile x, y and
 * zoom. The z-index is whatever setzIndex last stored, and 0 until then.
 */
package au.com.garvilor.mobilegisview;

import com.google.android.gms.maps.model.TileProvider;
import com.google.android.gms.maps.model.UrlTileProvider;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.Date;
import java.util.Locale;

public class RadarLayer extends AnimatedLayer {

    /**
     * Stacking order reported by zIndex(); only setzIndex changes it.
     */
    private int Z_INDEX;

    @Override
    public int layerType() {
        return 0;
    }

    public void setzIndex(int zIndex) {
        Z_INDEX = zIndex;
    }

    @Override
    public String tag() {
        return "RadarLayer";
    }

    @Override
    public boolean useAnimatorTimestamps() {
        return true;
    }

    @Override
    protected TileProvider getTileProvider(final Date timestamp) {
        return getURLTileProviderForTimestamp(timestamp);

    }

    /**
     * Public so callers can get a provider for a chosen timestamp directly. The anonymous provider
     * captures the timestamp, so each frame needs its own provider.
     */
    public UrlTileProvider getURLTileProviderForTimestamp(final Date timestamp) {
        return new UrlTileProvider(512, 512) {
            @Override
            public URL getTileUrl(int x, int y, int z) {
                String urlString =String.format(Locale.US,
                        "http://otf.mapdata.example/otfimage/timestamped/radar/reflectivity/%s/twc15/0/google512/%d/%d/%d/image.png",
                        formatShared(mTimestampFormat, timestamp), x, y, z);
                try {
                    return new URL(urlString);
                } catch (MalformedURLException e) {
                    throw new AssertionError(e);
                }


            }
        };
    }

    @Override
    public int zIndex() {
        return Z_INDEX;
    }

    @Override
    public String animatorExtraParam() {
        return null;
    }
}
