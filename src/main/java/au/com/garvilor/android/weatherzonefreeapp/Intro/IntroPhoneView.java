/*
 * Draws an animated intro scene: a phone image, a blur overlay that fades in over the phone's
 * window, and a content panel that rises from the bottom of that window. Every onDraw first
 * rebuilds the scaled bitmaps and frames if the canvas size has changed. It then moves the shared
 * position toward the goal set by animationMoveToStage, draws from that position and invalidates
 * itself, so frames keep coming for as long as the view is drawn. The stage is only a goal; all
 * drawing depends on animationPositionPercent, which moves from 0 toward 1 or back.
 */
package au.com.garvilor.android.weatherzonefreeapp.Intro;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.View;

import au.com.garvilor.android.weatherzonefreeapp.R;
import au.com.garvilor.android.weatherzonefreeapp.utils.ImageUtils;
import au.com.garvilor.android.weatherzonefreeapp.utils.RectD;

public class IntroPhoneView extends View {


    /**
     * Start sends the position toward 0; any other stage, here only Scroll, sends it toward 1.
     */
    public enum IntroPhoneAnimationStage {
        IntroPhoneAnimationStageStart,
        IntroPhoneAnimationStageScroll,

    }
    ;

    private IntroPhoneAnimationStage currentAnimationStage = IntroPhoneAnimationStage.IntroPhoneAnimationStageStart;
    /**
     * Runs from 0 (panel hidden, blur transparent) to 1 (panel fully shown); because each step
     * moves toward 0 or 1 and snaps onto it, the value stays in that range.
     */
    private double animationPositionPercent = 0.0;

    private Rect frame;
    private Rect phoneFrame;
    private Rect phoneContentFrame;
    private Rect phoneWindowFrame;

    private Bitmap phoneBackgroundBmp = null;
    private Bitmap phoneContentBmp = null;
    private Bitmap phoneBackgroundBmpResized  = null;
    private Bitmap phoneContentBmpResized  = null;
    private Bitmap phoneBackgroundBlurBmpResized;

    /**
     * Canvas size the cached bitmaps were built for; it is null until the first draw, which forces
     * the first load.
     */
    private Rect lastCanvasFrame = null;

    public IntroPhoneView(Context context) {
        super(context);
    }

    private void reloadResourcesIfRequired( Canvas in_Canvas ) {

        Rect canvasFrame = new Rect(0,0,in_Canvas.getWidth(), in_Canvas.getHeight());

        // Decoding and scaling are costly, so they run only on the first draw and whenever the
        // canvas size differs from the cached one.
        if ((this.lastCanvasFrame == null) || (!this.lastCanvasFrame.equals(canvasFrame))){
            //reload images and recalculate frames
            this.lastCanvasFrame = canvasFrame;

            // Scaled bitmaps built for the previous size are recycled before they are replaced, so
            // their pixel memory is freed.
            if (this.phoneBackgroundBmpResized != null) {
                this.phoneBackgroundBmpResized.recycle();
                this.phoneBackgroundBmpResized = null;
            }

            if (this.phoneContentBmpResized != null) {
                this.phoneContentBmpResized.recycle();
                this.phoneContentBmpResized = null;
            }

            this.phoneBackgroundBmp = BitmapFactory.decodeResource(getResources(), R.drawable.screen_intro_phone_overview, ImageUtils.getOptimisedOptions());
            this.phoneContentBmp = BitmapFactory.decodeResource(getResources(), R.drawable.screen_panel, ImageUtils.getOptimisedOptions());

            frame = new Rect(0,0,in_Canvas.getWidth(), in_Canvas.getHeight());

            // width to height ratio of the phone image
            double phoneImageAspect = 0.5058246474555488;

            // The phone is fitted to the canvas by aspect ratio, and every later frame is a
            // fraction of this rectangle, so all of them scale with it.
            phoneFrame = RectD.getRectByFittingAspect(phoneImageAspect, frame); //the whole image of the phone

            double widthScale  = (double)(phoneFrame.width())  / (double)(frame.width());
            double heightScale = (double)(phoneFrame.height()) / (double)(frame.height());

            // The insets are fixed fractions of the phone frame. The content frame's top offset is
            // the larger one, so the window frame starts higher and the blur overlay covers a band
            // above the content panel; the sides and bottom are shared.
            int phoneContentYOffset = (int)(0.15941140404659718 * phoneFrame.height());
            int phoneWindowTopEdgeOffset = (int)(0.10852237890864501 * phoneFrame.height());

            int phoneWindowLeftEdgeOffset = (int)(0.07515151515151515 * phoneFrame.width());
            int phoneWindowRightEdgeOffset = (int)(0.052121212121212124 * phoneFrame.width());

            int phoneWindowBottomEdgeOffset = (int)(0.1354996934396076 * phoneFrame.height());

            phoneContentFrame = new Rect(phoneFrame.left + phoneWindowLeftEdgeOffset, phoneFrame.top + phoneContentYOffset, phoneFrame.right - phoneWindowRightEdgeOffset, phoneFrame.bottom - phoneWindowBottomEdgeOffset);

            phoneWindowFrame =  new Rect(phoneFrame.left + phoneWindowLeftEdgeOffset, phoneFrame.top + phoneWindowTopEdgeOffset, phoneFrame.right - phoneWindowRightEdgeOffset, phoneFrame.bottom - phoneWindowBottomEdgeOffset);

            this.phoneBackgroundBmpResized = resizeBitmap(this.phoneBackgroundBmp, phoneFrame);

            double phoneContentXYRatio = 3.276388888888889;
            // The panel bitmap is scaled to the content frame's width and to a height about 3.28
            // times that width; onDraw shows only its top rows.
            int phoneContentActualHeight = (int)(phoneContentXYRatio * phoneContentFrame.width());

            this.phoneContentBmpResized = resizeBitmap(this.phoneContentBmp,

                    new Rect(0,0,phoneContentFrame.width(),phoneContentActualHeight));

            Bitmap blurOverlay = BitmapFactory.decodeResource(getResources(), R.drawable.screen_intro_blur);
            this.phoneBackgroundBlurBmpResized = resizeBitmap(blurOverlay, phoneWindowFrame);
            // The decoded originals are recycled once scaled copies exist, because only the scaled
            // copies are drawn.
            blurOverlay.recycle();

            phoneBackgroundBmp.recycle();
            phoneContentBmp.recycle();
            phoneBackgroundBmp = null;
            phoneContentBmp = null;
        }
    }

    /**
     * Scales the whole bitmap to exactly newSize's width and height and ignores its position,
     * stretching if the aspects differ; filtering is off, so pixels are not smoothed. For a
     * 100x200 source and a 50x50 target, the scales are 0.5 and 0.25.
     */
    private Bitmap resizeBitmap( Bitmap bitmap, Rect newSize) {
        float newWidth = newSize.width();
        float scaleWidth = newWidth / bitmap.getWidth();
        float newHeight = newSize.height();
        float scaleHeight = newHeight / bitmap.getHeight();

        Matrix matrix = new Matrix();
        matrix.postScale(scaleWidth, scaleHeight);

        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, false);

    }



    /**
     * Only sets the goal; the position moves toward it over later onDraw calls.
     */
    public void animationMoveToStage( IntroPhoneAnimationStage goalStage ) {
        this.currentAnimationStage = goalStage;
    }

    /**
     * Moves the position one step toward the goal. Moving up, the step shrinks linearly across
     * 0.4–0.5 and 0.9–1.0 and is full elsewhere; moving down, it is always full. With
     * frameProportion 0.85: at 0.45 going up the damper is 0.5, giving 0.005·0.85 = 0.00425. At
     * exactly 0.5 the floor gives 0.0002·0.85 = 0.00017, and just above 0.5 the step is back to
     * 0.0085.
     */
    public void calculationNextAnimationPoisition( double frameProportion) {
        final double minAnimationSpeed = 0.0002;
        final double maxAnimationSpeed = 0.01;
        final double phase1Start = 0.4;
        final double phase1Finish = 0.5;
        final double phase2Start = 0.9;
        final double phase2Finish = 1.0;

        double goalPosition = 0.0;
        double currentPosition = animationPositionPercent;

        if (currentAnimationStage == IntroPhoneAnimationStage.IntroPhoneAnimationStageStart) {
            goalPosition = 0.0;
        }
        else  {
            goalPosition = 1.0;
        }

        double phootOpacityToSpeedDamper = 0.0;

        if (goalPosition > currentPosition) {
            if (currentPosition >= phase1Start && currentPosition <= phase1Finish) {
                phootOpacityToSpeedDamper = (currentPosition - phase1Start) / (phase1Finish - phase1Start);
            } else if (currentPosition >= phase2Start && currentPosition <= phase2Finish) {
                phootOpacityToSpeedDamper = (currentPosition - phase2Start) / (phase2Finish - phase2Start);
            }
        }


        double animationFactor = Math.max(minAnimationSpeed, maxAnimationSpeed * Math.max(1.0 - phootOpacityToSpeedDamper, 0.0)) * frameProportion;

        double delta = Math.abs(currentPosition - goalPosition);
        // Snapping when the remaining distance is smaller than one step stops the position
        // overshooting and swinging around the goal.
        if (delta < animationFactor) {
            currentPosition = goalPosition;
        } else if (currentPosition > goalPosition) { //goal is below current position
            currentPosition -= animationFactor;
        } else { // goal is above,
            currentPosition += animationFactor;
        }

        animationPositionPercent = currentPosition;

    }
    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        this.reloadResourcesIfRequired(canvas);

        // The step scale is a fixed 0.85 per drawn frame, so animation speed follows the frame
        // rate.
        calculationNextAnimationPoisition(0.85);

        // The panel's visible height is the content frame's height times the position, measured up
        // from its bottom. For a 400-pixel frame at position 0.25, the top edge sits 100 pixels
        // above the bottom.
        int contentTopEdge = (int)( phoneContentFrame.bottom - (int)(Math.floor((phoneContentFrame.bottom - phoneContentFrame.top ) * animationPositionPercent) ));
        Rect contentClipOuterFrame = new Rect(phoneContentFrame.left, contentTopEdge,phoneContentFrame.right,phoneContentFrame.bottom);

        canvas.drawBitmap(this.phoneBackgroundBmpResized, phoneFrame.left, phoneFrame.top, null);


        // The blur reaches full opacity at position 1/1.8, about 0.56; at position 0.25 the alpha
        // is round(255·0.45) = 115.
        double invertedProgress = animationPositionPercent * 1.8;

        invertedProgress = Math.min(1.0,invertedProgress);

        int invertedColourProgress = (int)Math.round(255.0 * invertedProgress);

        Paint blurPaint = new Paint();
        blurPaint.setAlpha(invertedColourProgress);

        canvas.drawBitmap( this.phoneBackgroundBlurBmpResized, phoneWindowFrame.left, phoneWindowFrame.top , blurPaint );

        int phoneContentClipHeight = contentClipOuterFrame.bottom - contentClipOuterFrame.top;

        // At position 0 the clip height is 0, and the panel is skipped because a bitmap cannot be
        // created with zero height.
        if (phoneContentClipHeight > 0) {
            // The panel's top rows are copied and drawn at the clip's top, so the panel appears to
            // slide up; the copy is recycled right after drawing.
            Bitmap bitmap = Bitmap.createBitmap(phoneContentBmpResized, 0, 0, this.phoneContentBmpResized .getWidth(), phoneContentClipHeight);


            canvas.drawBitmap( bitmap, contentClipOuterFrame.left , contentClipOuterFrame.top , null );
            bitmap.recycle();
        }

        // Requests the next frame, which keeps the animation loop running.
        this.invalidate();
    }
}
