/*
 * Turns map tile coordinates into WMS GetMap requests and manages one tile overlay on the map.
 * getBoundingBox converts x, y and zoom into a square extent, and getWMSTileUrl appends that
 * extent and the wmsLayer() name to a subclass's base URL. Subclasses supply the TileProvider that
 * fetches those URLs. setVisible creates the overlay on the first visible call and afterwards only
 * toggles it; clear removes it, so the next visible call builds a fresh one.
 */
package au.com.garvilor.mobilegisview;

import android.content.Context;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.TileOverlay;
import com.google.android.gms.maps.model.TileOverlayOptions;
import com.google.android.gms.maps.model.TileProvider;
import com.google.gson.Gson;

import java.util.Date;
import java.util.Locale;

import okhttp3.OkHttpClient;

/**
 * Infrastructure layer that loads tiles using WMS
 */
public abstract class StaticInfrastructureWMSLayer extends StaticLayerWithTileOverlayOptions {

    private static final String TAG = "StaticInfrastructureWMSLayer";

    protected static final int TILE_SIZE = 512;
    /**
     * Side of the square map extent in the request's projection units. TILE_ORIGIN puts its
     * top-left corner at (-MAP_SIZE/2, MAP_SIZE/2).
     */
    protected static final double MAP_SIZE = 40075016.69578488;
    protected static final double[] TILE_ORIGIN = {
            -MAP_SIZE / 2,
            MAP_SIZE / 2
    };
    /**
     * MINX to MAXY index the array from getBoundingBox, which follows the WMS BBOX order minx,
     * miny, maxx, maxy. ORIG_X and ORIG_Y index TILE_ORIGIN.
     */
    protected static final int MINX = 0;
    protected static final int MINY = 1;
    protected static final int MAXX = 2;
    protected static final int MAXY = 3;
    protected static final int ORIG_X = 0;
    protected static final int ORIG_Y = 1;
    /**
     * Formatted with Locale.US, so %f writes a dot decimal separator with six decimals. The
     * leading "&" follows the "?" that ends the base URL.
     */
    protected static final String REQUEST_STRING = "&LAYERS=%s&VERSION=1.3.0&SERVICE=WMS&REQUEST=GetMap&TRANSPARENT=TRUE&FORMAT=image/png&SRS=EPSG:900913&BBOX=%f,%f,%f,%f&WIDTH=512&HEIGHT=512&TILED=TRUE";

    protected TileOverlay mTileOverlay;

    protected abstract String baseUrl();

    protected abstract String wmsLayer();

    protected abstract String namespace();

    public abstract int zIndex();

    public abstract boolean hasAuthentication();

    protected String getWMSTileUrl(String urlString, int x, int y, int z) {
        double[] bbox = getBoundingBox(x, y, z);
        String requestString = String.format(
                Locale.US,
                REQUEST_STRING,
                wmsLayer(),
                bbox[MINX],
                bbox[MINY],
                bbox[MAXX],
                bbox[MAXY]
        );
        return urlString + requestString;
    }

    /**
     * Tile rows count down from the top edge, so y is subtracted from the origin's y. At zoom 1
     * each tile spans MAP_SIZE/2, and tile x=0, y=0 gives minx -MAP_SIZE/2, miny 0, maxx 0 and
     * maxy MAP_SIZE/2, which is the top-left quarter.
     */
    protected double[] getBoundingBox(int x, int y, int z) {
        double tileSize = MAP_SIZE / Math.pow(2, z);
        double minx = TILE_ORIGIN[ORIG_X] + x * tileSize;
        double maxx = TILE_ORIGIN[ORIG_X] + (x + 1) * tileSize;
        double miny = TILE_ORIGIN[ORIG_Y] - (y + 1) * tileSize;
        double maxy = TILE_ORIGIN[ORIG_Y] - y * tileSize;
        return new double[]{minx, miny, maxx, maxy};
    }

    @Override
    public void prepareData(Context context, GoogleMap gmap, OkHttpClient okHttpClient, Gson gson) {
    }

    @Override
    public void clear() {
        if (mTileOverlay != null) {
            mTileOverlay.remove();
            mTileOverlay = null;
        }
    }

    @Override
    public void setVisible(boolean visible, GoogleMap gmap, Date selectedTimestamp) {
        // The overlay is built only once and later calls reuse it. A changed zIndex() or maximum
        // zoom setting therefore takes effect only after clear().
        if (visible && mTileOverlay == null) {
            TileOverlayOptions overlayOptions = tileOverlayOptions().zIndex(zIndex());
            if (overlayOptions != null) {
                mTileOverlay = gmap.addTileOverlay(overlayOptions);
            }
        }

        // Hiding keeps the overlay object, so showing it again needs no rebuild.
        if (mTileOverlay != null) {
            mTileOverlay.setVisible(visible);
        }
    }

}
