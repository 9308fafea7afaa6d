/*
 * Unauthenticated static WMS layer that serves one fixed layer name in the "public" namespace from
 * a fixed base URL. Its 512×512 tile URLs come from the superclass's getLocationTileUrlBase, and
 * its z-index stays 0 until setzIndex is called.
 */
package au.com.garvilor.mobilegisview;

import com.google.android.gms.maps.model.TileProvider;
import com.google.android.gms.maps.model.UrlTileProvider;

import java.net.MalformedURLException;
import java.net.URL;

public class LocationMarkersLayer extends StaticWMSLayer {

    @Override
    protected String baseUrl() {
        return "https://gs.garvilor.com.au";
    }

    @Override
    protected TileProvider getTileProvider() {
        return getURLTileProvider();
    }

    public UrlTileProvider getURLTileProvider() {
        return new UrlTileProvider(512, 512) {
            @Override
            public URL getTileUrl(int x, int y, int z) {

                String url = getLocationTileUrlBase(baseUrl(), x, y, z);

                // If the URL is malformed, the stack trace is printed and null is returned, which
                // UrlTileProvider treats as no tile for that square.
                URL tileUrl = null;
                try {
                    tileUrl = new URL(url);
                } catch (MalformedURLException e) {
                    e.printStackTrace();
                }
                return tileUrl;
            }
        };
    }


    @Override
    public boolean hasAuthentication() {
        return false;
    }

    @Override
    public int layerType() {
        return 2;
    }

    @Override
    protected String namespace() {
        return "public";
    }

    private int Z_INDEX;

    public void setzIndex(int z_index) {
        this.Z_INDEX = z_index;
    }

    @Override
    protected String wmsLayer() {
        return "wz:state_coast_au";
    }

    @Override
    public int zIndex() {
        return Z_INDEX;
    }
}
