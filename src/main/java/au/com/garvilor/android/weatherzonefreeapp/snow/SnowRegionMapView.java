/*
 * Custom View that draws a snow map model as a scaled background bitmap with one label brush per
 * location, and turns a tap on a label into a broadcast carrying that location's code, name and
 * logo. configureWithModel stores the model, clears cached state, sets the view height from screen
 * width and the map ratio, and installs the touch listener. The bitmap and brushes are built
 * lazily in onDraw through reloadResourcesIfRequired and rebuilt only when the canvas size
 * changes. Taps test against label rectangles recorded in the latest draw, so before the first
 * draw no label matches.
 */
package au.com.garvilor.android.weatherzonefreeapp.snow;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

import au.com.garvilor.android.weatherzonefreeapp.utils.ImageUtils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.ArrayList;

public class SnowRegionMapView extends View {
    private SnowRegionMapModel model;
    private ArrayList<SnowRegionMapLabelBrush> labelBrushes;
    private Bitmap backgroundMap;
    private Rect lastCanvasFrame;
    private Context mContext;

    public SnowRegionMapView(Context context) {
        super(context);
        mContext = context;
        // With a null model no listener is set and onDraw draws nothing.
        configureWithModel(null);
    }

    private void broadcastLocation(SnowRegionMapLabelBrush brush) {
        Intent intent = new Intent();
        // Receivers must register for this action string to get the tapped location.
        intent.setAction("au.com.garvilor.android.weatherzonefreeapp.ACTION_CODE");
        intent.putExtra("lc_code", brush.getLocationCode());
        intent.putExtra("lc_name", brush.getLocationName());
        intent.putExtra("lc_logo", brush.getLocationLogo());
        mContext.sendBroadcast(intent);
    }

    private void reloadResourcesIfRequired(Canvas canvas) {
        Rect available = new Rect(0, 0, canvas.getWidth(), canvas.getHeight());
        // Rebuilds only on a new canvas size; a changed model reaches here because
        // configureWithModel clears lastCanvasFrame.
        if (lastCanvasFrame == null || !(lastCanvasFrame.equals(available))) {
            lastCanvasFrame = available;
            if (backgroundMap != null) {
                backgroundMap.recycle();
                backgroundMap = null;
            }
            // Decodes the drawable chosen by the model's current snow level.
            Bitmap backgroundMapNonResized = BitmapFactory.decodeResource(getResources(), model.getMapResourceId(), ImageUtils.getOptimisedOptions());
            backgroundMap = resizeBitmap(backgroundMapNonResized, available);
            // The unscaled source is recycled only after the resized copy exists.
            backgroundMapNonResized.recycle();

            // Brushes are rebuilt from model.locations, so they pick up min and max values as they
            // are now.
            labelBrushes = new ArrayList<>();
            for (SnowRegionMapModel.LocationEntity locationEntity: model.locations) {
                SnowRegionMapLabelBrush brush = new SnowRegionMapLabelBrush(getContext(), locationEntity, available);
                labelBrushes.add(brush);
            }
        }
    }

    private Bitmap resizeBitmap(Bitmap map, Rect frame) {
        // Width and height scale independently, so the bitmap fills the frame exactly even if its
        // aspect ratio changes.
        float scaleWidth = ((float) frame.width()) / map.getWidth();
        float scaleHeight = ((float) frame.height()) / map.getHeight();
        Matrix matrix = new Matrix();
        matrix.postScale(scaleWidth, scaleHeight);

        // Re-encode as a low quality JPEG before scaling to the frame size
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        map.compress(Bitmap.CompressFormat.JPEG, 40, byteArrayOutputStream);
        byte[] imageData = byteArrayOutputStream.toByteArray();
        ByteArrayInputStream in = new ByteArrayInputStream(imageData);
        Bitmap compressedBitmap = BitmapFactory.decodeStream(in, null, ImageUtils.getOptimisedOptions());
        // The matrix applies the scale while copying the re-decoded bitmap.
        return Bitmap.createBitmap(compressedBitmap, 0, 0, compressedBitmap.getWidth(), compressedBitmap.getHeight(), matrix, false);
    }

    public void configureWithModel(SnowRegionMapModel m) {
        model = m;
        // Clearing these forces the next onDraw to reload the bitmap and brushes.
        backgroundMap = null;
        labelBrushes = new ArrayList<>();
        lastCanvasFrame = null;

        if (m != null) {
            DisplayMetrics metrics = mContext
                    .getResources().getDisplayMetrics();
            double mapAspectRatio = m.getMapWHSizeRatio();
            // Height is screen width divided by the ratio, rounded; e.g. 1080 px wide gives about
            // 619 px.
            setLayoutParams(new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    (int) Math.round(metrics.widthPixels / mapAspectRatio)));

            OnTouchListener touchListener = new OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    // Only ACTION_DOWN is handled; the first label in model order that contains
                    // the point wins and the event is consumed.
                    if (event.getAction() == MotionEvent.ACTION_DOWN) {
                        float x = event.getX();
                        float y = event.getY();
                        float x2 = x;
                        float y2 = y;
                        for (SnowRegionMapLabelBrush brush: labelBrushes) {
                            Rect labelBounds = brush.getMaxMinLabelBoxBounds();
                            if (labelBounds.contains((int) x2, (int) y2)) {
                                broadcastLocation(brush);
                                return true;
                            }
                        }
                    }
                    return false;
                }
            };

            setOnTouchListener(touchListener);
        }
        invalidate();
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (model != null) {
            reloadResourcesIfRequired(canvas);
            // Bitmap drawn before the brushes so labels sit on top; lastCanvasFrame always starts
            // at (0,0).
            canvas.drawBitmap(backgroundMap, lastCanvasFrame.left, lastCanvasFrame.top, null);
            for (SnowRegionMapLabelBrush brush: labelBrushes) {
                // Painting also refreshes each brush's label rectangle used for tap hit testing.
                brush.paintOnCanvas(canvas);
            }
        }
    }
}
