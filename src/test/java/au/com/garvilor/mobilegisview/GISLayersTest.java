/*
 * Checks the tile URLs two map layers build for x 3, y 4 and zoom 5.
 */
package au.com.garvilor.mobilegisview;

import static org.junit.Assert.assertEquals;

import com.google.android.gms.maps.model.UrlTileProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Date;

@RunWith(RobolectricTestRunner.class)
public class GISLayersTest {

    @Test
    public void radarTilesAreAskedForTheFrameTimeAndTile() {
        // 2020-01-01 10:05 UTC
        UrlTileProvider tiles = new RadarLayer().getURLTileProviderForTimestamp(new Date(1577873100000L));
        // The frame time goes into the path as minute-precision UTC digits, followed by x, y and
        // zoom in that order.
        assertEquals("http://otf.mapdata.example/otfimage/timestamped/radar/reflectivity/202001011005/twc15/0/google512/3/4/5/image.png",
                tiles.getTileUrl(3, 4, 5).toString());
    }

    @Test
    public void bordersTilesAreAskedFromTheMapServerForTheTile() {
        // The cast is needed because getTileProvider returns a broader type.
        UrlTileProvider tiles = (UrlTileProvider) new BordersLayer().getTileProvider();
        // WMS GetGTile request for fixed 512x512 transparent PNG tiles: zoom goes to tilezoom, x
        // to tilecol and y to tilerow.
        assertEquals("http://gis.wxservice.example/visual-weather/util?service=WMS&version=1.3.0&request=GetGTile"
                        + "&format=image/png&transparent=true&layer=FRAMEWORK&crs=EPSG:900913&width=512&height=512"
                        + "&tilezoom=5&tilecol=3&tilerow=4&style=borders",
                tiles.getTileUrl(3, 4, 5).toString());
    }
}
