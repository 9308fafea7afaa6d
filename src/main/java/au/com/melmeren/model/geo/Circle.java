/*
 * Value object for a circle: a centre Point and a radius in metres. Equality and hashing combine
 * both parts consistently.
 */
package au.com.melmeren.model.geo;

/**
 * A circle around a centre point, radius in metres.
 */
public class Circle extends Geometry {

    private final Point center;
    private final double radius;

    public Circle(Point center, double radius) {
        this.center = center;
        this.radius = radius;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof Circle)) {
            return false;
        }
        Circle that = (Circle) o;
        // Double.compare treats NaN radii as equal and 0.0 and -0.0 as different, which matches
        // Double.hashCode below. A null centre would throw.
        return Double.compare(radius, that.radius) == 0 && center.equals(that.center);
    }

    @Override
    public int hashCode() {
        return 31 * center.hashCode() + Double.hashCode(radius);
    }
}
