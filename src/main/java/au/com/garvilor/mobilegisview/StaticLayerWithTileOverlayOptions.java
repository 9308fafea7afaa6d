/*
 * Builds TileOverlayOptions from a subclass's TileProvider. When a maximum request zoom has been
 * set, it first passes that provider through MaxZoomRestrictedTileProvider.
 */
package au.com.garvilor.mobilegisview;

import au.com.garvilor.mobilegisview.model.Maybe;

import com.google.android.gms.maps.model.TileOverlayOptions;
import com.google.android.gms.maps.model.TileProvider;

/**
 * An extension of StaticLayer for layers implemented with tile overlay options
 */

public abstract class StaticLayerWithTileOverlayOptions extends StaticLayer {
    /**
     * Starts empty, so providers go unwrapped until setMaximumGISRequestZoomLevel is called. Once
     * set, it can be replaced but not cleared.
     */
    private Maybe<Integer> maximumGISRequestZoomLevelIfConfigured = Maybe.nothing();

    protected abstract TileProvider getTileProvider();

    /**
     *
     * @param requestedMaximumGISRequestZoomLevel - The zoom level to request GIS imagery at
     */
    @Override
    public void setMaximumGISRequestZoomLevel(int requestedMaximumGISRequestZoomLevel) {
        maximumGISRequestZoomLevelIfConfigured = Maybe.isThis(requestedMaximumGISRequestZoomLevel);
    }

    /**
     * Calls getTileProvider each time, so every call yields a fresh provider. A zoom limit set
     * after an overlay was built applies only to options built later.
     */
    protected TileOverlayOptions tileOverlayOptions() {
        TileProvider tileProvider = getTileProvider();
        if(maximumGISRequestZoomLevelIfConfigured.isSomething()){
            tileProvider = MaxZoomRestrictedTileProvider.tileProviderByRestrictingMaxZoomLevelOfTileProvider(maximumGISRequestZoomLevelIfConfigured.getThis(), tileProvider);
        }

        return new TileOverlayOptions().tileProvider(tileProvider);
    }
}
