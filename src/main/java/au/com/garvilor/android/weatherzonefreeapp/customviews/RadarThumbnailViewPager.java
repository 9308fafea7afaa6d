/*
 * Keeps an optional adapter in a field. When the pager is attached to a window it installs that
 * adapter if the field is non-null, and every detach clears the pager's adapter.
 */
package au.com.garvilor.android.weatherzonefreeapp.customviews;

import android.content.Context;
import android.util.AttributeSet;

import androidx.viewpager.widget.ViewPager;

import au.com.garvilor.android.weatherzonefreeapp.adapters.RadarPages;

public class RadarThumbnailViewPager extends ViewPager {

    RadarPages.RadarPagerAdapter adapter;


    public RadarThumbnailViewPager(Context context) {
        super(context);
    }

    public RadarThumbnailViewPager(Context context, AttributeSet attrs){
        super(context, attrs);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if(adapter != null){
            super.setAdapter(adapter);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // Clears the adapter on every detach, whether or not the field is set; a later attach
        // installs it again only if the field is non-null.
        super.onDetachedFromWindow();
        super.setAdapter(null);
    }
}
