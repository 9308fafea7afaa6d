/*
 * Animated layer that draws thunderstorm alert tiles from a WMS server at z-index 7 for a given
 * animator timestamp. Each tile request carries the tile's Web Mercator bounding box from
 * getBoundingBox, the timestamp as UTC text, and the data source code passed to the constructor as
 * the profile code.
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

public abstract class StaticWMSLayer extends StaticLayerWithTileOverlayOptions {

    static protected final int ORIG_X = 0;
    static protected final int ORIG_Y = 1;
    static protected final int MINX = 0;
    static protected final int MINY = 1;
    static protected final int MAXX = 2;
    static protected final int MAXY = 3;

    static protected final String REQUEST_STRING = "/visual-weather/%s?service=WMS&version=1.3.0&" +
            "request=GetGTile&format=image/png&transparent=true&layer=%s&crs=EPSG:900913&width=512" +
            "&height=512&tilezoom=%d&tilecol=%d&tilerow=%d%s";

    static protected final String REQUEST_WIND_STREAMLINES_LAYER = "/otfimage/timestamped/observationwind/%d/75/google512/%d/%d/%d/image.png";

    static protected final String REQUEST_LOCATION_LAYER = "/map/wmts/rest/map:%s/EPSG:900913_512/EPSG:900913_512:%d/%d/%d?format=image/png";
    static protected final String REQUEST_STRING_WMTS = "/map/v1/wmts/rest/map:%s/EPSG:900913_512/EPSG:900913_512:%d/%d/%d?format=image/jpeg";

    static protected final int TILE_SIZE = 512;
    static protected final double MAP_SIZE = 4.007501669578488e7;
    static protected final double[] TILE_ORIGIN = {-2.003750834789244e7, 2.003750834789244e7};

    protected TileOverlay mTileOverlay;

    protected abstract String wmsLayer();
    protected abstract String namespace();
    protected abstract String baseUrl();
    @Override
    protected abstract TileProvider getTileProvider();
    public abstract int zIndex();
    @Override
    public void prepareData(Context context, GoogleMap map, OkHttpClient client, Gson gson) {}

    @Override
    public void setVisible(boolean visible, GoogleMap map, Date date) {

        if (visible && mTileOverlay == null) {
            TileOverlayOptions tileOverlayOptions = tileOverlayOptions().zIndex(zIndex());
            if (tileOverlayOptions != null) {
                mTileOverlay = map.addTileOverlay(tileOverlayOptions);
            }
        }

        if (mTileOverlay != null) {
            mTileOverlay.setVisible(visible);
        }
    }

    @Override
    public void downloadNextFrame(boolean visible, GoogleMap googleMap, Date date) {}

    @Override
    public void clear() {
        if (mTileOverlay != null) {
            mTileOverlay.remove();
            mTileOverlay = null;
        }
    }

    protected String getWMSTileUrl(String baseUrl, int col, int row, int zoom) {
        return getWMSTileUrlBase(baseUrl, col, row, zoom, "util", "FRAMEWORK", "&style=borders");
    }

    protected String getWMSTileUrlBase(String baseUrl, int col, int row, int zoom, String namespace, String wmsLayer, String morestuff) {
        return baseUrl + String.format(Locale.US, REQUEST_STRING, namespace, wmsLayer, zoom, col, row, morestuff);
    }

    protected String getWMTSTileUrl(String baseUrl, int col, int row, int zoom, String wmtsLayer) {
            return getWMTSTileUrlBase(baseUrl, col, row, zoom, wmtsLayer);
    }

    protected String getWMTSTileUrlBase(String baseUrl, int col, int row, int zoom, String wmtsLayer) {
        return baseUrl + String.format(Locale.US, REQUEST_STRING_WMTS, wmtsLayer, zoom + 1, row, col);
    }

    protected String getWindStreamlinesTileUrlBase(String baseUrl, int col, int row, int zoom, int timestamp) {
        return baseUrl + String.format(Locale.US, REQUEST_WIND_STREAMLINES_LAYER, timestamp, row, col, zoom + 1);
    }

    protected String getLocationTileUrlBase(String baseUrl, int col, int row, int zoom) {
        return baseUrl + String.format(Locale.US, REQUEST_LOCATION_LAYER, "locations", zoom + 1, row, col);
    }

    protected double[] getBoundingBox(int x, int y, int zoom) {

        double tileSize = MAP_SIZE / Math.pow(2, zoom);
        double minx = TILE_ORIGIN[ORIG_X] + x * tileSize;
        double maxx = TILE_ORIGIN[ORIG_X] + (x + 1) * tileSize;
        double miny = TILE_ORIGIN[ORIG_Y] - (y + 1) * tileSize;
        double maxy = TILE_ORIGIN[ORIG_Y] - y * tileSize;

        return new double[]{minx, miny, maxx, maxy};
    }

    public abstract boolean hasAuthentication();
}
