/*
 * Immutable measured position: a Point plus an accuracy in metres. It has value equality over
 * both.
 */
package au.com.melmeren.model.geo;

import java.io.Serializable;

/**
 * A measured position with its accuracy in metres.
 */
public class Location implements Serializable {

    private final Point point;
    private final double accuracy;

    public Location(Point point, double accuracy) {
        this.point = point;
        this.accuracy = accuracy;
    }

    public Point getPoint() {
        return point;
    }

    public double getAccuracy() {
        return accuracy;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof Location)) {
            return false;
        }
        Location that = (Location) o;
        // Accuracy is compared with Double.compare, so NaN equals NaN and 0.0 differs from -0.0,
        // matching hashCode. A null point throws here and in hashCode.
        return Double.compare(accuracy, that.accuracy) == 0 && point.equals(that.point);
    }

    @Override
    public int hashCode() {
        return 31 * point.hashCode() + Double.hashCode(accuracy);
    }
}
