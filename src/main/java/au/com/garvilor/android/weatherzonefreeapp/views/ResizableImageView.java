package au.com.garvilor.android.weatherzonefreeapp.views;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * A subclass of {@code ImageView} that resizes to the image's intrinsic aspect ratio,
 * keeping the smaller of the two given sizes. Without an image it behaves as a
 * regular {@code ImageView}.
 */

public class ResizableImageView extends ImageView {

    public ResizableImageView(Context context, AttributeSet atts)
    {
        super(context, atts);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec,
                             int heightMeasureSpec)
    {
        Drawable d = getDrawable();
        if (d != null)
        {
            int parentWidth = MeasureSpec.getSize(widthMeasureSpec);
            int parentHeight = MeasureSpec.getSize(heightMeasureSpec);

            // The shorter side of the parent bounds is kept and the other side follows the image
            // ratio. A ratio wider than the parent can make the result exceed the parent.
            if (parentWidth >= parentHeight)
            {
                // Use the full height, calculate width.
                int width = (int) Math.ceil((float) parentHeight *
                        (float) d.getIntrinsicWidth() /
                        (float) d.getIntrinsicHeight());
                setMeasuredDimension(width, parentHeight);
            } else
            {
                // Use the full width, calculate height.
                int height = (int) Math.ceil((float) parentWidth *
                        (float) d.getIntrinsicHeight() /
                        (float) d.getIntrinsicWidth());
                setMeasuredDimension(parentWidth, height);
            }
        } else
        {
            // No image has been set, use the default implementation.
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }
}
