/*
 * Public base map layer served as static 512-pixel WMTS tiles from a fixed HTTPS host, with no
 * authentication. Each tile URL comes from the inherited getWMTSTileUrl with the layer name
 * basemap. Its z index is 0 until setzIndex changes it.
 */
package au.com.garvilor.mobilegisview;

import com.google.android.gms.maps.model.TileProvider;
import com.google.android.gms.maps.model.UrlTileProvider;

import java.net.MalformedURLException;
import java.net.URL;

/**
 * Implementation of the {@link StaticWMSLayer} - this is to get a public non-authenticated base map layer.
 */
public class BaseMapLightLayer extends StaticWMSLayer {

    private int Z_INDEX;

    /**
     * Returns the host of the GeoServer instance.
     *
     * @return the GeoServer host url
     */
    protected String baseUrl(){
        String host_base = "https://geo-tiles.example";
        return host_base;
    }

    @Override
    protected String namespace() {
        return "public";
    }

    @Override
    protected String wmsLayer() {
        return "";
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
        return 17;
    }

    @Override
    protected TileProvider getTileProvider() {
        return getURLTileProvider();
    }

    /**
     * Tile URLs are built per request from baseUrl(), so a subclass that overrides baseUrl changes
     * every tile.
     */
    public UrlTileProvider getURLTileProvider() {
            return new UrlTileProvider(512, 512)
            {
                @Override
                public URL getTileUrl(int x, int y, int z)
                {
                    String request = getWMTSTileUrl(baseUrl(), x, y, z, "basemap");
                    URL url = null;
                    try {
                        url = new URL(request);
                    } catch (MalformedURLException e) {
                        // A malformed URL is logged and null is returned, which UrlTileProvider
                        // treats as having no tile for that position.
                        e.printStackTrace();
                    }
                    return url;
                }
            };
    }
}
