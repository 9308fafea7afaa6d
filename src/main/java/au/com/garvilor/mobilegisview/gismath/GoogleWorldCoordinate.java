package au.com.garvilor.mobilegisview.gismath;

/**
 * Class that describes positions adopted by a (x,y) coordinate pair that is bounded and projectively
 * transformed according to the defaults that Google Maps applies:
 * - tiles start with their top-left corner at (0,0) and travel south-east to end up with the
 *   bottom-right corner coinciding with a (256, 256) pixel position relative to their top left
 *   corner i.e. a tile size of 256 by 256 pixels.
 *
 * The convention for calculating a world coordinate position is:
 * - x,y positions increase going east, south respectively => going east, south are positive
 * - longitude increases going east, latitude increases going north => going east, north are
 *   positive
 */

public class GoogleWorldCoordinate {
    /**
     * Base size of a tile
     */
    public static final double BASE_TILE_SIZE_IN_WORLD_COORDINATES = 256;
    /**
     * The maximum world coordinate X position that can be reached in either direction
     * (going east or west)
     */
    public static final double MAXIMUM_GOOGLE_WORLD_COORDINATE_X_POSITION =
            BASE_TILE_SIZE_IN_WORLD_COORDINATES;

    /**
     * Change of base, so log2(8) = 3.
     */
    private static double _log2(double number) {
        return Math.log(number) / Math.log(2);
    }

    /**
     * Calculates the number of tiles along each axis at the given zoom level (2 ^ zoom)
     *
     * @param zoom the zoom level
     * @return 2 raised to the power of the zoom level
     */
    public static double tileSizeInGoogleWorldCoordinateDistanceForZoomLevel(int zoom) {
        // Int shift, meaningful for zoom 0 to 30. Java uses only the low 5 bits of the shift
        // count, so 31 gives a negative value and larger values repeat.
        return 1 << zoom;
    }

    /**
     * x positions increase as we move east, and y positions increase as we move south
     *
     * @param x the x coordinate position
     * @param y the y coordinate position
     * @return The (x, y) world coordinate position
     */
    public static GoogleWorldCoordinate withXY(double x, double y) {
        return new GoogleWorldCoordinate(x, y);
    }

    /**
     * The world coordinate space described by Google Maps measures x positions so that as we move
     * east, the x positions increase unless they exceed MAXIMUM_GOOGLE_WORLD_COORDINATE_X_POSITION,
     * at which point a continuous easterly movement would see x jump back to 0.
     * This causes a clumsy way of determining (using a simple x2 - x1 formula) the horizontal
     * travel distance between two points e.g.
     *
     * Point 1 x=MAXIMUM_GOOGLE_WORLD_COORDINATE_X_POSITION - 10
     * Point 2 x=10
     *
     * Horizontal travel distance = 10 - (MAXIMUM_GOOGLE_WORLD_COORDINATE_X_POSITION - 10)
     *
     * This result implies that Point 2 would be to the WEST of Point 1!!!
     *
     * This function handles the wrap: if EastX is not less than WestX the distance is
     * (EastX - WestX), otherwise it is
     * ((MAXIMUM_GOOGLE_WORLD_COORDINATE_X_POSITION - WestX) + EastX)
     *
     * @param westXPosition The x coordinate of a position that is meant to be west of eastXPosition
     * @param eastXPosition The x coordinate of a position that is meant to be east of westXPosition
     * @return Horizontal travel distance between West and East world coordinates (the world
     *         coordinates are "passed in" as their X components)
     */
    public static double worldCoordinateDistanceFromWestXPositionToEastXPosition(
            double westXPosition,
            double eastXPosition
    ) {
        // Together these give a wrap limit of 0 + 256 = 256.
        double initialWestLimitWorldCoordinateX10 =
                0;

        double finalWestLimitWorldCoordinateX10 =
                MAXIMUM_GOOGLE_WORLD_COORDINATE_X_POSITION
                +
                initialWestLimitWorldCoordinateX10;

        boolean theEastXWorldCoordinateLiesEastOfTheWestXWorldCoordinate =
                (
                    westXPosition <= eastXPosition
                );

        // Equal positions count as not wrapped and give a distance of 0.
        if (theEastXWorldCoordinateLiesEastOfTheWestXWorldCoordinate) {
            return
                (eastXPosition) - (westXPosition);
        }
        else /* The "east" position x exceeded our maximum limit and allowed an element of
                "wrapping" to 0 to occur. */ {
            // West 246 and east 10 give 10 + (256 - 246) = 20.
            return eastXPosition
                    + (finalWestLimitWorldCoordinateX10 - westXPosition);
        }
    }

    /**
     * Determines whether an x position lies past the point where x wraps from
     * MAXIMUM_GOOGLE_WORLD_COORDINATE_X_POSITION back to 0, within a west-to-east span that
     * itself crosses that wrap point.
     * In that case the x position needs to be shifted by MAXIMUM_GOOGLE_WORLD_COORDINATE_X_POSITION
     * so that positions keep increasing going east across the span.
     *
     * @param xWorldCoordinatePosition The x coordinate position to use as a base reference for
     *                                 comparison with west and east x positions
     * @param westXPosition The west world coordinate position
     * @param eastXPosition The east world coordinate position
     * @return True if xWorldCoordinatePosition is less than both westXPosition and eastXPosition
     *         and westXPosition is greater than eastXPosition.
     */
    public static boolean
    xWorldCoordinatePositionHasExceeded0ResetBoundaryBetweenWestAndEastXPositions(
            double xWorldCoordinatePosition,
            double westXPosition,
            double eastXPosition
    ) {
        // With west 250 and east 6, x 0 gives true. x 100 gives false because it is not below the
        // east position.
        return (
                    /* The x position lies west of the west x position */
                    (xWorldCoordinatePosition < westXPosition)
                    &&
                    /* ... and west of the east x position */
                    (xWorldCoordinatePosition < eastXPosition)
                    &&
                    /* Only if the span "cycles back to 0" between west and east */
                    (westXPosition > eastXPosition)
               );
    }

    /**
     * Generally speaking - the most appropriate zoom level to use to fit a certain world coordinate
     * width across a certain tile size/width.
     *
     * @param tileSizeInGoogleWorldCoordinate The world coordinate size of a tile
     * @return The most appropriate zoom level to use to fit a certain world coordinate width across a
     *         certain tile size/width, between 0 and 23.
     */
    public static int
    zoomLevelHighEnoughToApproximatelyFitWithinTileWithWorldCoordinateSize(
            double tileSizeInGoogleWorldCoordinate
    ) {
        // A zero or negative width maps to the deepest level, 23, and also avoids log2 of a
        // non-positive ratio.
        if (tileSizeInGoogleWorldCoordinate <= 0) {
            return (int)23;
        }

        // A width of 32 gives 256 / 32 = 8, and log2(8) = 3, so zoom 3.
        double tileSizeInAbstractZoomLevels =
                _log2(BASE_TILE_SIZE_IN_WORLD_COORDINATES / tileSizeInGoogleWorldCoordinate);

        // The result is rounded and then clamped to 0..23. Widths above 256 give a negative log,
        // which clamps to 0.
        return (int)Math.min(23, Math.max(0, Math.round(tileSizeInAbstractZoomLevels)));
    }

    /**
     * x position. Increases as we go east.
     */
    public final double x;
    /**
     * y position. Increases as we go south.
     */
    public final double y;

    /**
     * Private; use withXY.
     */
    private GoogleWorldCoordinate(double x, double y) {
        this.x = x;
        this.y = y;
    }
}
