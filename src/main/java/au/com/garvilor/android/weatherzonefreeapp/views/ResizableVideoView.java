package au.com.garvilor.android.weatherzonefreeapp.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.VideoView;

/**
 * A subclass of {@code VideoView} that sizes itself to a 16:9 aspect ratio.
 */

public class ResizableVideoView extends VideoView {

    public ResizableVideoView(Context context, AttributeSet atts)
    {
        super(context, atts);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec,
                             int heightMeasureSpec)
    {
        // The parent measure is run only to satisfy the framework; its result is replaced below.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        int parentWidth = MeasureSpec.getSize(widthMeasureSpec);
        int parentHeight = MeasureSpec.getSize(heightMeasureSpec);

        if (parentWidth >= parentHeight)
        {
            // Use the full height, calculate width.
            int width = (int) Math.ceil((float) parentHeight * 16.0f / 9.0f);
            setMeasuredDimension(width, parentHeight);
        } else
        {
            // Use the full width, calculate height.
            int height = (int) Math.ceil((float) parentWidth * 9.0f / 16.0f);
            setMeasuredDimension(parentWidth, height);
        }
    }
}
