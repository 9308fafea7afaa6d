package au.com.garvilor.android.weatherzonefreeapp.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import au.com.garvilor.weatherzonewebservice.model.animator.Animator;

/**
 * A radar frame with a marker at the user's location. The frame covers the animator's domain
 * (north, south, east, west edges), so a latitude and longitude map linearly onto the image.
 */
public class RadarImageView extends TouchImageView {
    private Animator.Domain mDomain;
    private Drawable mLocationIndicator;
    /**
     * NaN means no location is known; no marker is placed until both values are set.
     */
    private double mLatitude = Double.NaN;
    private double mLongitude = Double.NaN;
    private boolean mLocationIndicatorVisible;

    public RadarImageView(Context context) {
        super(context);
    }

    public RadarImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAnimatorDomain(Animator.Domain domain) {
        mDomain = domain;
        invalidate();
    }

    public void setLocationIndicator(Drawable indicator) {
        mLocationIndicator = indicator;
        invalidate();
    }

    public void setLocationIndicatorPosition(double latitude, double longitude) {
        mLatitude = latitude;
        mLongitude = longitude;
        invalidate();
    }

    public void setLocationIndicatorVisible(boolean visible) {
        mLocationIndicatorVisible = visible;
        invalidate();
    }

    /**
     * Where the location falls on the view, or null when there is no frame, domain or location, or
     * the location lies outside the domain.
     */
    public float[] locationIndicatorPoint() {
        Drawable frame = getDrawable();
        if (frame == null || mDomain == null || Double.isNaN(mLatitude) || Double.isNaN(mLongitude)) {
            return null;
        }
        // Fraction of the way from the west edge to the east edge: with west 110, east 160 and
        // longitude 135, x is 0.5.
        double x = (mLongitude - mDomain.getWest()) / (mDomain.getEast() - mDomain.getWest());
        // Measured down from north because image rows grow downwards: with north -10, south -45
        // and latitude -27.5, y is 0.5.
        double y = (mDomain.getNorth() - mLatitude) / (mDomain.getNorth() - mDomain.getSouth());
        // Edges are inclusive; a point beyond them gets no marker.
        if (x < 0 || x > 1 || y < 0 || y > 1) {
            return null;
        }
        // Position in the drawable's own pixels, before it is mapped onto the view.
        float[] point = {(float) (x * frame.getIntrinsicWidth()), (float) (y * frame.getIntrinsicHeight())};
        mapDrawablePoint(point);
        return point;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The marker is drawn after the frame, so it sits on top.
        super.onDraw(canvas);
        // A hidden or unset marker leaves only the frame drawn.
        if (!mLocationIndicatorVisible || mLocationIndicator == null) {
            return;
        }
        float[] point = locationIndicatorPoint();
        if (point == null) {
            return;
        }
        int halfWidth = mLocationIndicator.getIntrinsicWidth() / 2;
        int halfHeight = mLocationIndicator.getIntrinsicHeight() / 2;
        // Centres the marker on the point.
        mLocationIndicator.setBounds((int) point[0] - halfWidth, (int) point[1] - halfHeight,
                (int) point[0] + halfWidth, (int) point[1] + halfHeight);
        mLocationIndicator.draw(canvas);
    }
}
