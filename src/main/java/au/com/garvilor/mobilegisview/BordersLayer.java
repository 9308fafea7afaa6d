/*
 * Public, unauthenticated overlay for the WMS layer wz:state_coast_au, drawn as static 512-pixel
 * tiles. Each tile URL is built by the inherited getWMSTileUrl from baseUrl(), an HTTP host taken
 * from GeoserverDomain. The z index is 0 until setzIndex sets it.
 */
package au.com.garvilor.mobilegisview;

import au.com.garvilor.mobilegisview.model.GeoserverDomain;

import com.google.android.gms.maps.model.TileProvider;
import com.google.android.gms.maps.model.UrlTileProvider;

import java.net.MalformedURLException;
import java.net.URL;

/**
 * Implementation of the {@link StaticWMSLayer} - this is to get a public non-authenticated borders layer.
 */
public class BordersLayer extends StaticWMSLayer {

    private int Z_INDEX;

    /**
     * Returns the host of the GeoServer instance.
     *
     * @return the GeoServer host url
     */
    protected String baseUrl(){
        // GeoserverDomain.geoserverDomain() is called again for each tile, so later tiles use
        // whatever domain it returns at that time.
        String host_base = "http://" + GeoserverDomain.geoserverDomain();
        return host_base;
    }

    @Override
    protected String namespace() {
        return "public";
    }

    @Override
    protected String wmsLayer() {
        return "wz:state_coast_au";
    }

    @Override
    public int zIndex() {
        return Z_INDEX;
    }

    public void setzIndex(int z) {
        Z_INDEX = z;
    }

    @Override
    public boolean hasAuthentication() {
        return false;
    }

    @Override
    public int layerType() {
        return 9;
    }

    @Override
    protected TileProvider getTileProvider() {
            return new UrlTileProvider(512, 512)
            {
                @Override
                public URL getTileUrl(int x, int y, int z)
                {
                    String request = getWMSTileUrl(baseUrl(), x, y, z);
                    URL url = null;
                    try {
                        url = new URL(request);
                    } catch (MalformedURLException e) {
                        // A malformed URL is logged and null is returned, which UrlTileProvider
                        // treats as having no tile.
                        e.printStackTrace();
                    }
                    return url;
                }
            };
    }

}
