package au.com.garvilor.android.weatherzonefreeapp.utils;

import android.graphics.Point;
import android.graphics.Rect;

/** Geometry of rectangles for the drawn intro and snow maps. */
public class RectD {

    /** The largest rectangle of the given width-to-height aspect, centred in the frame. */
    public static Rect getRectByFittingAspect(double aspect, Rect frame) {
        int width = frame.width();
        int height = (int) Math.round(width / aspect);
        if (height > frame.height()) {
            height = frame.height();
            width = (int) Math.round(height * aspect);
        }
        int left = frame.left + (frame.width() - width) / 2;
        int top = frame.top + (frame.height() - height) / 2;
        return new Rect(left, top, left + width, top + height);
    }

    /**
     * Where the segment crosses the rectangle's border, nearest to the segment's start; null
     * when it does not cross.
     */
    public static Point intersect(LineD line, Rect rect) {
        LineD[] edges = {
                new LineD(rect.left, rect.top, rect.right, rect.top),
                new LineD(rect.right, rect.top, rect.right, rect.bottom),
                new LineD(rect.left, rect.bottom, rect.right, rect.bottom),
                new LineD(rect.left, rect.top, rect.left, rect.bottom)};
        double best = Double.MAX_VALUE;
        for (LineD edge : edges) {
            double t = crossing(line, edge);
            if (t >= 0 && t < best) {
                best = t;
            }
        }
        if (best == Double.MAX_VALUE) {
            return null;
        }
        return new Point((int) Math.round(line.x1 + best * (line.x2 - line.x1)),
                (int) Math.round(line.y1 + best * (line.y2 - line.y1)));
    }

    /** The position 0..1 along a where it crosses b, or -1. */
    private static double crossing(LineD a, LineD b) {
        double dax = a.x2 - a.x1, day = a.y2 - a.y1;
        double dbx = b.x2 - b.x1, dby = b.y2 - b.y1;
        double denominator = dax * dby - day * dbx;
        if (denominator == 0) {
            return -1;
        }
        double t = ((b.x1 - a.x1) * dby - (b.y1 - a.y1) * dbx) / denominator;
        double u = ((b.x1 - a.x1) * day - (b.y1 - a.y1) * dax) / denominator;
        return t >= 0 && t <= 1 && u >= 0 && u <= 1 ? t : -1;
    }
}
