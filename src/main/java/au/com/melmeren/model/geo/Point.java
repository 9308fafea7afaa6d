/*
 * Immutable latitude/longitude pair. It has value equality, a readable text form, and parcelling
 * as two doubles in a fixed order.
 */
package au.com.melmeren.model.geo;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A position in degrees of latitude and longitude.
 */
public class Point extends Geometry implements Parcelable {

    /**
     * A shared instance at 0,0. It is safe to share because both fields are final.
     */
    public static final Point Origin = new Point(0d, 0d);

    public final double latitude;
    public final double longitude;

    public Point(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof Point)) {
            return false;
        }
        Point that = (Point) o;
        // Exact comparison with no tolerance, so 0.1+0.2 and 0.3 count as different points. NaN
        // equals NaN, and 0.0 differs from -0.0.
        return Double.compare(latitude, that.latitude) == 0 && Double.compare(longitude, that.longitude) == 0;
    }

    @Override
    public int hashCode() {
        // Built from Double.hashCode of both fields, so it agrees with the Double.compare-based
        // equals.
        return 31 * Double.hashCode(latitude) + Double.hashCode(longitude);
    }

    @Override
    public String toString() {
        return "Point(" + latitude + ", " + longitude + ")";
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Latitude is written first and longitude second. The creator relies on this order.
        dest.writeDouble(latitude);
        dest.writeDouble(longitude);
    }

    public static final Parcelable.Creator<Point> CREATOR = new Parcelable.Creator<Point>() {
        @Override
        public Point createFromParcel(Parcel source) {
            // Java evaluates arguments left to right, so the first double read becomes latitude.
            // Reordering the reads would swap the coordinates.
            return new Point(source.readDouble(), source.readDouble());
        }

        @Override
        public Point[] newArray(int size) {
            return new Point[size];
        }
    };
}
