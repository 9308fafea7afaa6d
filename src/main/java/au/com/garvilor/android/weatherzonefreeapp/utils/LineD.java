package au.com.garvilor.android.weatherzonefreeapp.utils;

/** A line segment from (x1, y1) to (x2, y2). */
public class LineD {
    public final double x1;
    public final double y1;
    public final double x2;
    public final double y2;

    public LineD(double x1, double y1, double x2, double y2) {
        this.x1 = x1;
        this.y1 = y1;
        this.x2 = x2;
        this.y2 = y2;
    }
}
