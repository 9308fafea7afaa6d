/*
 * Lays out and paints one location's label on the snow map: a row of three boxes holding the name,
 * min and max, centred on a label point, plus a connector from the box through an elbow point to a
 * dot on the map. The constructor converts the location's fractional positions into pixels of the
 * given frame and measures the three texts once. paintOnCanvas computes the box geometry on each
 * call, records the whole label rectangle and draws. getMaxMinLabelBoxBounds returns the rectangle
 * from the latest paint, or an empty one before the first, which the view uses for tap hit
 * testing.
 */
package au.com.garvilor.android.weatherzonefreeapp.snow;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;

import au.com.garvilor.android.weatherzonefreeapp.utils.LineD;
import au.com.garvilor.android.weatherzonefreeapp.utils.RectD;

public class SnowRegionMapLabelBrush {
    private final Rect frame;
    private final Point mapPos;
    private final Point labelPos;
    private final Point elbowPos;
    private final String name;
    private final String max;
    private final String min;
    private final Paint labelTextPaint;
    private final float density;
    /**
     * Measured once in the constructor with labelTextPaint; paintOnCanvas derives box widths from
     * these.
     */
    private final Rect nameTextBounds;
    private final Rect minTextBounds;
    private final Rect maxTextBounds;
    /**
     * Replaced on every paintOnCanvas call; starts as an empty Rect.
     */
    private Rect mostRecentLabelFrame;
    private final String locationCode;
    private final int locationLogo;
    private final String locationName;

    /**
     * A null endpoint makes the segment silently skipped, which is how a missing intersection is
     * handled.
     */
    static void drawLine(Canvas canvas, Point from, Point to, Paint paint) {
        if (from != null && to != null) {
            canvas.drawLine(from.x, from.y, to.x, to.y, paint);
        }
    }

    private static void drawLabelPointer(Canvas canvas, Point mapPos, Point elbowPos, Rect labelFrame, Point labelPos, float density) {
        Paint paint = new Paint();
        paint.setColor(Color.WHITE);

        Paint centrePaint = new Paint();
        centrePaint.setColor(Color.parseColor("#46B5D8"));

        // The segment from the label centre to the elbow is intersected with the label rectangle
        // by RectD.intersect, and the result is used as the start of the visible line.
        LineD lineFromElbowToLabel = new LineD(labelPos.x, labelPos.y, elbowPos.x, elbowPos.y);
        Point labelIntersection = RectD.intersect(lineFromElbowToLabel, labelFrame);

        LineD lineFromElbowToMapPos = new LineD(elbowPos.x, elbowPos.y, mapPos.x, mapPos.y);
        Point mapIntersection = RectD.intersect(lineFromElbowToMapPos, labelFrame);

        paint.setStrokeWidth(1.f * density);
        drawLine(canvas, labelIntersection, elbowPos, paint);
        // Without a label crossing, the map-side line starts at the elbow-to-map segment's
        // crossing with the label instead of at the elbow.
        if (labelIntersection == null) {
            drawLine(canvas, mapIntersection, mapPos, paint);
        } else {
            drawLine(canvas, elbowPos, mapPos, paint);
        }
        // White dot with a smaller coloured dot drawn on top; radii scale with the density
        // argument the caller supplies.
        canvas.drawCircle(mapPos.x, mapPos.y, 3.2f * density, paint);
        canvas.drawCircle(mapPos.x, mapPos.y, 1.6f * density, centrePaint);
    }

    public SnowRegionMapLabelBrush(Context context, SnowRegionMapModel.LocationEntity locationEntity, Rect frameIn) {
        frame = frameIn;
        mostRecentLabelFrame = new Rect();
        locationCode = locationEntity.locationCode;
        locationName = locationEntity.name;
        locationLogo = locationEntity.locationLogo;

        float minWH = frame.width();
        // Fractional model coordinates become pixel positions within frame.
        mapPos = getAbsolutePointInView(locationEntity.pos.mapPos);
        labelPos = getAbsolutePointInView(locationEntity.pos.labelPos);
        elbowPos = getAbsolutePointInView(locationEntity.pos.elbowPos);
        name = locationEntity.name;
        max = String.valueOf(locationEntity.max);
        min = String.valueOf(locationEntity.min);
        labelTextPaint = new Paint();
        labelTextPaint.setColor(Color.WHITE);
        labelTextPaint.setStyle(Paint.Style.FILL);
        {
            // density must be set before absolutePixelsFromDP is called, because that method reads
            // the field.
            float density2 = context.getResources().getDisplayMetrics().density;
            density = density2;
            labelTextPaint.setTextSize(absolutePixelsFromDP(15));

        }
        nameTextBounds = new Rect();
        minTextBounds = new Rect();
        maxTextBounds = new Rect();
        // Bounds are measured at the 15dp text size set just above, so text size must be set
        // first.
        labelTextPaint.getTextBounds(name, 0, name.length(), nameTextBounds);
        labelTextPaint.getTextBounds(min, 0, min.length(), minTextBounds);
        labelTextPaint.getTextBounds(max, 0, max.length(), maxTextBounds);
    }

    public String getLocationCode() { return  locationCode; }
    public int getLocationLogo() { return locationLogo; }
    public String getLocationName() { return locationName; }

    private Point getAbsolutePointInView(SnowRegionMapModel.LocationEntity.Point fractional) {
        // Truncates toward zero; e.g. x = 0.25 in an 800 px wide frame gives 200.
        return new Point ((int) (fractional.x * frame.width()), (int) (fractional.y * frame.height()));
    }

    private static Rect makeRect(int left, int top, int width, int height) {
        return new Rect(left, top, left + width, top + height);
    }

    public int absolutePixelsFromDP(float dp) {
        // Rounds to the nearest pixel for positive values; e.g. 15dp at density 2.625 gives 39.375
        // + 0.5, truncated to 39.
        return (int) (dp * density + 0.5f);
    }

    public Rect getMaxMinLabelBoxBounds() {
        return mostRecentLabelFrame;
    }

    public void paintOnCanvas(Canvas canvas) {
        int datumLabelBoxVPadding = absolutePixelsFromDP(5);
        int datumLabelBoxHPadding = absolutePixelsFromDP(6);
        // Every box uses the name text's height so the three boxes share one height; each width is
        // its own text width plus padding on both sides.
        Point nameBoxSize = new Point(nameTextBounds.width() + (datumLabelBoxHPadding * 2), nameTextBounds.height() + (datumLabelBoxVPadding * 2));
        Point minBoxSize = new Point(minTextBounds.width() + (datumLabelBoxHPadding * 2), nameTextBounds.height() + (datumLabelBoxVPadding * 2));
        Point maxBoxSize = new Point(maxTextBounds.width() + (datumLabelBoxHPadding * 2), nameTextBounds.height() + (datumLabelBoxVPadding * 2));
        Point totalBoxSize = new Point(nameBoxSize.x + minBoxSize.x + maxBoxSize.x, nameBoxSize.y);
        // Centres the whole row on labelPos; e.g. a 300x40 row at (400,100) has its origin at
        // (250,80).
        Point labelFrameOrigin = new Point(labelPos.x - (totalBoxSize.x / 2), labelPos.y - (totalBoxSize.y / 2));
        Rect labelNameBoxFrame = makeRect(labelFrameOrigin.x, labelFrameOrigin.y, nameBoxSize.x, nameBoxSize.y);
        // The min box starts where the name box ends and the max box follows it.
        Rect labelMinBoxFrame = makeRect(labelNameBoxFrame.left + labelNameBoxFrame.width(), labelNameBoxFrame.top, minBoxSize.x, minBoxSize.y);
        Rect labelMaxBoxFrame = makeRect(labelNameBoxFrame.left + labelNameBoxFrame.width() + minBoxSize.x, labelNameBoxFrame.top, maxBoxSize.x, maxBoxSize.y);
        // Recorded for hit testing and also used to clip the connector.
        mostRecentLabelFrame = makeRect(labelFrameOrigin.x, labelFrameOrigin.y, totalBoxSize.x, totalBoxSize.y);

        Paint nameBoxPaint = new Paint();
        // 0.4 * 255 truncates to an alpha of 102.
        nameBoxPaint.setARGB((int) (0.4 * 255), 0, 0, 0);
        nameBoxPaint.setStyle(Paint.Style.FILL);

        Paint minBoxPaint = new Paint();
        minBoxPaint.setARGB((int) (0.4 * 255), 52, 152, 219);
        minBoxPaint.setStyle(Paint.Style.FILL);

        Paint maxBoxPaint = new Paint();
        maxBoxPaint.setARGB((int) (0.4 * 255), 243, 156, 18);
        maxBoxPaint.setStyle(Paint.Style.FILL);


        canvas.drawRect(labelNameBoxFrame, nameBoxPaint);
        canvas.drawRect(labelMaxBoxFrame, maxBoxPaint);
        canvas.drawRect(labelMinBoxFrame, minBoxPaint);
        // One shared baseline, padding above the box bottom, keeps all three texts level.
        float textY = labelNameBoxFrame.bottom - datumLabelBoxVPadding;
        canvas.drawText(name, labelNameBoxFrame.left + datumLabelBoxHPadding, textY, labelTextPaint);
        canvas.drawText(min, labelMinBoxFrame.left + datumLabelBoxHPadding, textY, labelTextPaint);
        canvas.drawText(max, labelMaxBoxFrame.left + datumLabelBoxHPadding, textY, labelTextPaint);

        // Passes the rounded one-dp pixel size as the density, so the pointer's dots and stroke
        // scale with the device.
        drawLabelPointer(canvas, mapPos, elbowPos, mostRecentLabelFrame, labelPos, absolutePixelsFromDP(1));
    }
}
