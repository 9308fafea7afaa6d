/*
 * Gives the animator one URL tile provider per frame timestamp for a rainfall observation field.
 * Each 512-pixel tile address embeds the timestamp, formatted through formatShared with
 * mTimestampFormat, then the tile x, y and zoom. Unlike RadarLayer, it reports "xobf" as its
 * animator extra parameter.
 */
package au.com.garvilor.mobilegisview;

import com.google.android.gms.maps.model.TileProvider;
import com.google.android.gms.maps.model.UrlTileProvider;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.Date;
import java.util.Locale;

public class RainfallLayer extends AnimatedLayer {
    private int Z_INDEX = 0;
    @Override
    public int layerType() {
        return 8;
    }

    public void setzIndex(int zIndex) {
        Z_INDEX = zIndex;
    }

    @Override
    public String tag() {
        return "RainfallLayer";
    }

    @Override
    public boolean useAnimatorTimestamps() {
        return true;
    }

    @Override
    protected TileProvider getTileProvider(final Date timestamp) {
        // The provider captures the final timestamp, so every tile of this overlay comes from the
        // same frame.
        return new UrlTileProvider(512, 512) {
            @Override
            public URL getTileUrl(int x, int y, int z) {
                String urlString = String.format(Locale.US,
                        "http://otf.mapdata.example/otfimage/timestamped/observationfield/%s/1/9/7/google512/%d/%d/%d/image.png",
                        formatShared(mTimestampFormat, timestamp), x, y, z);

                try {
                    return new URL(urlString);
                } catch (MalformedURLException e) {
                    // The template is fixed and only numbers and a formatted date are inserted
                    // into it. A malformed URL is therefore treated as a programming error and
                    // thrown, rather than returned as null.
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
        return "xobf";
    }
}
