package au.com.garvilor.mobilegisview.gismath;

import android.util.Pair;

import java.util.ArrayList;
import java.util.List;

/**
 * High level Math aggregation class
 */

public class GISMath {

    /**
     * Calculate which tile coordinates (with corresponding where to position them) cover a
     * given viewport using a given zoom level.
     *
     * @param viewport The viewport area of interest
     * @param zoom The zoom level to use for tiles
     * @return A list of (tile, tile position) pairs that can be drawn to cover the given
     *         Latitude/Longitude viewport.
     */
    public static List<Pair<GISTileCoordinate, GISTilePosition>>
    calculateTileCoordinatesAndCorrespondingTilePositionsToCoverAGivenLatLngViewportUsingTilesAtGivenZoomLevel(
            LatLngViewport viewport,
            int zoom
    ) {
        GISTileCoordinate topLeftTileCoordinate =
                viewport.topLeftCornerOfViewport.determineWhichTileThisLatLngIsInsideAtGivenZoomLevel(
                        zoom
                );

        GISTileCoordinate bottomRightTileCoordinate =
                viewport.bottomRightCornerOfViewport.determineWhichTileThisLatLngIsInsideAtGivenZoomLevel(
                        zoom
                );

        // Min and max let the loops run even when the corners give tile indices in reverse order,
        // such as a top-left x greater than the bottom-right x.
        int startingX = Math.min(topLeftTileCoordinate.x, bottomRightTileCoordinate.x);
        int endingX = Math.max(topLeftTileCoordinate.x, bottomRightTileCoordinate.x);
        int startingY = Math.min(topLeftTileCoordinate.y, bottomRightTileCoordinate.y);
        int endingY = Math.max(topLeftTileCoordinate.y, bottomRightTileCoordinate.y);

        List<Pair<GISTileCoordinate, GISTilePosition>> result =
                new ArrayList<Pair<GISTileCoordinate, GISTilePosition>>();

        // Both bounds are inclusive. Corners in tiles 3 and 5 give x = 3, 4, 5, so the list holds
        // (endingX - startingX + 1) * (endingY - startingY + 1) pairs.
        for (int tempX = startingX;tempX <= endingX;tempX++) {
            for (int tempY = startingY;tempY <= endingY;tempY++) {
                GISTileCoordinate tileCoordinate =
                        GISTileCoordinate.withXYZoom(
                                tempX,
                                tempY,
                                zoom
                        );

                // Each position is relative to the whole viewport, so tiles that stick out past an
                // edge get ratios below 0 or above 1.
                GISTilePosition tilePosition =
                        tileCoordinate.calculatePositionOfTileWithinLatLngViewport(
                                viewport
                        );

                Pair<GISTileCoordinate, GISTilePosition> resultToAdd =
                        new Pair<GISTileCoordinate, GISTilePosition>(
                                tileCoordinate,
                                tilePosition
                        );

                result.add(resultToAdd);
            }
        }

        return result;
    }

    /**
     * Given a Latitude/Longitude viewport, calculate the ratio
     * ("Width of viewport when geographic space is projected "
     * "into Google World Coordinate x-axis":"
     * "Height of viewport when geographic space is projected "
     * "into Google World Coordinate y-axis")
     *
     * This allows us to compare with the width to height ratio of a screen
     * that we want to display the relevant geographic view on.
     */
    public static double
    calculateWidthToHeightRatioOfViewportWhenProjectedIntoAFlatRectangularSpace(
            LatLngViewport viewport
    ) {
        GoogleWorldCoordinate topLeft =
                viewport.topLeftCornerOfViewport.projectLatLngToGoogleWorldCoordinate();

        GoogleWorldCoordinate bottomRight =
                viewport.bottomRightCornerOfViewport.projectLatLngToGoogleWorldCoordinate();

        // The absolute value makes the ratio independent of corner order. This is a plain
        // difference, not the wrap-aware distance used for tile positions.
        double width = Math.abs(topLeft.x - bottomRight.x);
        double height = Math.abs(topLeft.y - bottomRight.y);

        // If both corners project to the same y, the height is 0 and the double division gives
        // infinity or NaN instead of throwing.
        return width / height;
    }
}
