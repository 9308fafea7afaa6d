/*
 * Immutable rectangle given by an origin and a size in Google world coordinates. The constructor
 * is private, so instances come only from the static factory.
 */
package au.com.garvilor.mobilegisview.gismath;

/** A rectangle in Google world coordinates. */
public class Bounds {
    public final double x;
    public final double y;
    public final double width;
    public final double height;

    private Bounds(double x, double y, double width, double height) {
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
    }

    public static Bounds boundsWithXYWidthHeight(double x, double y, double width, double height) {
        return new Bounds(x, y, width, height);
    }
}
