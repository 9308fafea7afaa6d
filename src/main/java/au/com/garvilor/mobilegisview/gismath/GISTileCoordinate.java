package au.com.garvilor.mobilegisview.gismath;

/**
 * This class describes a z/x/y tile coordinate.
 */

public class GISTileCoordinate {
    /**
     * The x position of this tile at the given zoom level
     */
    public final int x;
    /**
     * The y position of this tile at the given zoom level
     */
    public final int y;
    /**
     * The zoom level of which this tile position corresponds
     */
    public final int zoom;

    /**
     * Private, so instances come from withXYZoom and cannot be changed afterwards.
     */
    private GISTileCoordinate(int x, int y, int zoom) {
        this.x = x;
        this.y = y;
        this.zoom = zoom;
    }

    /**
     * World coordinates are measured going clockwise with positions that increase going east,
     * and with north/south boundaries at y=0+ and y=256-.
     * The east/west boundaries are x=0 and x=256.
     *
     * In the Google world coordinate space, as positions are measured going clockwise,
     * there is an "issue" with x in that whilst positive numbers match what we expect when viewed
     * on a map, a continuous increment in x (by increasing going clockwise) would eventually reach
     * 256 and then pass or cross over to 0, which wouldn't suit our expectation/convention of
     * having values increase as we move east.
     *
     * To rectify things, this method _might_ adjust the West X position by adding 256.
     *
     * This calculation is done by this method to allow us to do positional/size calculations with
     * a tile if and when we consider tiles to have tile positions that increase going east.
     * The purpose of this is just to deal with tiles that are located between the far west
     * and far east x positions.
     * If the tile east and west xs are "outside the bounds" of those two bounding xs, then our
     * assumption/approach results in wrong tile positions being calculated.
     *
     * @param farWestXPosition The far west known x position, which is our cliff
     * @param farEastXPosition The far east known x position
     * @return The world coordinate bounds for tile that assumes that east world coordinate xs >=
     *         west world coordinate xs
     */
    private Bounds
    _calculateWorldCoordinateBoundsForTile_AdjustedToIncreaseGoingEastWithFarWestXPositionAndFarEastXPosition
    (
        double farWestXPosition,
        double farEastXPosition
    ) {
        // This is 256 divided by 2^zoom. At zoom 3 one tile spans 32 world units.
        double tileSizeInGoogleWorldCoordinateDistanceForZoomLevel =
                GoogleWorldCoordinate.BASE_TILE_SIZE_IN_WORLD_COORDINATES
                / GoogleWorldCoordinate.tileSizeInGoogleWorldCoordinateDistanceForZoomLevel(this.zoom);

        // For example, tile x 5 at zoom 3 starts at 5 * 32 = 160.
        double westXPositionOfTile =
                this.x * tileSizeInGoogleWorldCoordinateDistanceForZoomLevel;

        double farLeftBoundaryLimit =
                GoogleWorldCoordinate.MAXIMUM_GOOGLE_WORLD_COORDINATE_X_POSITION;

        double widthOfTile =
                tileSizeInGoogleWorldCoordinateDistanceForZoomLevel;

        // 256 is added only when the span wraps and the tile's west x lies below both span ends.
        // With west 250 and east 6, a tile starting at 0 moves to 256, so it stays east of 250.
        double leftXPositionOfFarWestTheTile_WhichPreservesTheKnowledgeOfWWhereTheFarWestAndEastTilesAre =
                (
                    GoogleWorldCoordinate.xWorldCoordinatePositionHasExceeded0ResetBoundaryBetweenWestAndEastXPositions(
                        westXPositionOfTile,
                        farWestXPosition,
                        farEastXPosition
                    )
                    ? farLeftBoundaryLimit
                    : 0f
                )
                +
                westXPositionOfTile
                ;

        // y never wraps, so it is used as is.
        double topYPositionOfTile =
                this.y * tileSizeInGoogleWorldCoordinateDistanceForZoomLevel;

        // Tiles are square, so the width is passed for the height too.
        Bounds result =
                Bounds
                .boundsWithXYWidthHeight(
                    leftXPositionOfFarWestTheTile_WhichPreservesTheKnowledgeOfWWhereTheFarWestAndEastTilesAre,
                    topYPositionOfTile,
                    widthOfTile,
                    widthOfTile
                );

        return result;
    }

    /**
     * Make a new z/x/y tile coordinate
     *
     * @param x The x position of the tile
     * @param y The y position of the tile
     * @param zoom The zoom level this tile corresponds to
     * @return the tile coordinate representing this tile position
     */
    public static GISTileCoordinate withXYZoom(int x, int y, int zoom) {
        return new GISTileCoordinate(x, y, zoom);
    }

    /**
     * Calculate the position of this tile inside a latitude/longitude viewport
     *
     * @param viewport the latitude/longitude viewport
     * @return the position (expressed as ratios of the viewport size) of this tile inside
     *         the latitude/longitude viewport.
     */
    public GISTilePosition calculatePositionOfTileWithinLatLngViewport(LatLngViewport viewport) {
        // The top-left corner is treated as the far west and the bottom-right corner as the far
        // east.
        GoogleWorldCoordinate farWestPositionAsGoogleWorldCoordinate =
                viewport.topLeftCornerOfViewport.projectLatLngToGoogleWorldCoordinate();

        GoogleWorldCoordinate farEastPositionAsGoogleWorldCoordinate =
                viewport.bottomRightCornerOfViewport.projectLatLngToGoogleWorldCoordinate();

        // This distance handles the wrap. West 250 and east 6 give 12, not -244.
        double widthFromFarWestXPositionToFarEastXPosition =
                GoogleWorldCoordinate.worldCoordinateDistanceFromWestXPositionToEastXPosition(
                    farWestPositionAsGoogleWorldCoordinate.x,
                    farEastPositionAsGoogleWorldCoordinate.x
                );

        double widthOfViewport =
                widthFromFarWestXPositionToFarEastXPosition;

        // y grows going south, so this is positive only when the bottom-right corner is south of
        // the top-left one.
        double heightOfViewport =
                farEastPositionAsGoogleWorldCoordinate.y - farWestPositionAsGoogleWorldCoordinate.y;

        // An empty or inverted viewport returns an all-zero position instead of dividing by zero
        // or by a negative size.
        if (
                (widthOfViewport <= 0)
                ||
                (heightOfViewport <= 0)
                ) {
            return
                GISTilePosition
                .withLeftTopRightBottomPositionsAsRatioOfParentSize(
                    0,
                    0,
                    0,
                    0
                );
        }

        Bounds tileBounds =
                _calculateWorldCoordinateBoundsForTile_AdjustedToIncreaseGoingEastWithFarWestXPositionAndFarEastXPosition(
                    farWestPositionAsGoogleWorldCoordinate.x,
                    farEastPositionAsGoogleWorldCoordinate.x
                );

        // Example: a viewport with x from 100 to 132 and a tile at 116 of width 8 gives left 0.5
        // and right 0.75.
        GISTilePosition result =
                GISTilePosition
                .withXYWidthHeightAsRatioOfParentSize(
                    (tileBounds.x - farWestPositionAsGoogleWorldCoordinate.x) / widthOfViewport,
                    (tileBounds.y - farWestPositionAsGoogleWorldCoordinate.y) / heightOfViewport,
                    tileBounds.width / widthOfViewport,
                    tileBounds.height / heightOfViewport
                );

        return result;
    }
}
