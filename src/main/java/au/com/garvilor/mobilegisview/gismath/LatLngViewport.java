package au.com.garvilor.mobilegisview.gismath;

/**
 * Structure that represents a Latitude/Longitude viewport
 */

public class LatLngViewport {
    /**
     * The top left corner of the viewport
     */
    public final LatLng topLeftCornerOfViewport;
    /**
     * The bottom right corner of the viewport
     */
    public final LatLng bottomRightCornerOfViewport;

    /**
     * Corners are stored as given, with no null or ordering checks.
     */
    private LatLngViewport(
            LatLng topLeftCornerOfViewport,
            LatLng bottomRightCornerOfViewport
    ) {
        this.topLeftCornerOfViewport = topLeftCornerOfViewport;
        this.bottomRightCornerOfViewport = bottomRightCornerOfViewport;
    }

    public static LatLngViewport
    withTopLeftCornerBottomRightCorner(
            LatLng topLeftCornerOfViewport,
            LatLng bottomRightCornerOfViewport
    ) {
        return new LatLngViewport(
                    topLeftCornerOfViewport,
                    bottomRightCornerOfViewport
                );
    }

    /**
     * Calculate the approximate tile zoom level that corresponds to a specific number of tiles
     * that we would want to fit into this viewport
     *
     * @param approximateNumberOfTilesToFitInWidth The number of tiles on average we want to fit
     *                                             across the width of the viewport
     * @return The approximate zoom level at which we need to look at tiles so we can fit
     *         approximateNumberOfTilesToFitInWidth tiles along the width of the viewport.
     */
    public int
    calculateApproximateTileZoomLevelCorrespondingToAGivenNumberOfTilesToFitInViewport(
            int approximateNumberOfTilesToFitInWidth
    ) {
        GoogleWorldCoordinate topLeft =
                this.topLeftCornerOfViewport.projectLatLngToGoogleWorldCoordinate();

        GoogleWorldCoordinate bottomRight =
                this.bottomRightCornerOfViewport.projectLatLngToGoogleWorldCoordinate();

        // Wrap-aware, so a viewport that crosses the x wrap still gets a positive width.
        double width =
                GoogleWorldCoordinate.worldCoordinateDistanceFromWestXPositionToEastXPosition(
                    topLeft.x,
                    bottomRight.x
                );

        // Integer argument, double division. A width of 64 over 4 tiles gives 16, which maps to
        // zoom 4.
        double desiredTileWidth =
                width / approximateNumberOfTilesToFitInWidth;

        int zoomLevel =
                GoogleWorldCoordinate
                .zoomLevelHighEnoughToApproximatelyFitWithinTileWithWorldCoordinateSize(
                    desiredTileWidth
                );

        return zoomLevel;
    }
}
