package au.com.garvilor.mobilegisview.gismath;

/**
 * Helper class that represents positioning of a tile relative to a parent Latitude/Longitude
 * viewport.
 */

public class GISTilePosition {
    /**
     * The position along the horizontal axis that the left edge of the tile lies at.
     * This is expressed as a value relative to the size of the parent view that this tile
     * would be drawn onto.
     * Specifically:
     * (0,0) represents the top left corner of the parent view and
     * (1,1) represents the bottom right corner of the parent view.
     */
    public final double leftPositionAsRatioOfParentWidth;
    /**
     * The position along the vertical axis that the top edge of the tile lies at.
     * This is expressed as a value relative to the size of the parent view that this tile
     * would be drawn onto.
     * Specifically:
     * (0,0) represents the top left corner of the parent view and
     * (1,1) represents the bottom right corner of the parent view.
     */
    public final double topPositionAsRatioOfParentHeight;
    /**
     * The position along the horizontal axis that the right edge of the tile lies at.
     * This is expressed as a value relative to the size of the parent view that this tile
     * would be drawn onto.
     * Specifically:
     * (0,0) represents the top left corner of the parent view and
     * (1,1) represents the bottom right corner of the parent view.
     */
    public final double rightPositionAsRatioOfParentWidth;
    /**
     * The position along the vertical axis that the bottom edge of the tile lies at.
     * This is expressed as a value relative to the size of the parent view that this tile
     * would be drawn onto.
     * Specifically:
     * (0,0) represents the top left corner of the parent view and
     * (1,1) represents the bottom right corner of the parent view.
     */
    public final double bottomPositionAsRatioOfParentHeight;

    /**
     * Immutable and built only through the factories. Nothing checks that right >= left or bottom
     * >= top.
     */
    private GISTilePosition(
            double leftPositionAsRatioOfParentWidth,
            double topPositionAsRatioOfParentHeight,
            double rightPositionAsRatioOfParentWidth,
            double bottomPositionAsRatioOfParentHeight
    ) {
        this.leftPositionAsRatioOfParentWidth =
                leftPositionAsRatioOfParentWidth;
        this.topPositionAsRatioOfParentHeight =
                topPositionAsRatioOfParentHeight;
        this.rightPositionAsRatioOfParentWidth =
                rightPositionAsRatioOfParentWidth;
        this.bottomPositionAsRatioOfParentHeight =
                bottomPositionAsRatioOfParentHeight;
    }

    /**
     * @see #leftPositionAsRatioOfParentWidth
     * @see #topPositionAsRatioOfParentHeight
     * @see #rightPositionAsRatioOfParentWidth
     * @see #bottomPositionAsRatioOfParentHeight
     *
     * Create a GISTilePosition with explicit left, top, right and bottom
     * positions of the tile.
     */
    public static GISTilePosition
    withLeftTopRightBottomPositionsAsRatioOfParentSize(
            double leftPositionAsRatioOfParentWidth,
            double topPositionAsRatioOfParentHeight,
            double rightPositionAsRatioOfParentWidth,
            double bottomPositionAsRatioOfParentHeight
    ) {
        // The four edges are stored exactly as given.
        return new GISTilePosition(
                    leftPositionAsRatioOfParentWidth,
                    topPositionAsRatioOfParentHeight,
                    rightPositionAsRatioOfParentWidth,
                    bottomPositionAsRatioOfParentHeight
                );
    }

    /**
     * @see #leftPositionAsRatioOfParentWidth
     * @see #topPositionAsRatioOfParentHeight
     * @see #rightPositionAsRatioOfParentWidth
     * @see #bottomPositionAsRatioOfParentHeight
     *
     * Create a GISTilePosition with leftPositionAsRatioOfParentWidth=x,
     * topPositionAsRatioOfParentHeight=y, rightPositionAsRatioOfParentWidth=x+width and
     * bottomPositionAsRatioOfParentHeight=y+height.
     */
    public static GISTilePosition
    withXYWidthHeightAsRatioOfParentSize(
            double x,
            double y,
            double width,
            double height
    ) {
        // Turns a size into far edges. x 0.25 with width 0.5 gives right 0.75.
        return new GISTilePosition(
                    x,
                    y,
                    x + width,
                    y + height
                );
    }
}
