/*
 * Shows a list of drawables as pages, one ImageView each, created when the pager asks for a page
 * and removed when it lets it go.
 */
package au.com.garvilor.android.weatherzonefreeapp.adapters;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.viewpager.widget.PagerAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Pages of radar thumbnails.
 */
public class RadarPages {

    /** One page per radar image. */
    public static class RadarPagerAdapter extends PagerAdapter {
        private final List<Drawable> mImages = new ArrayList<>();

        /**
         * Copies the given images into its own list, so later changes to the caller's list are not
         * seen.
         */
        public void setImages(List<Drawable> images) {
            mImages.clear();
            mImages.addAll(images);
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return mImages.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // Each page object is the ImageView itself, so view and key are compared directly.
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            ImageView page = new ImageView(container.getContext());
            page.setImageDrawable(mImages.get(position));
            container.addView(page);
            return page;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }
    }
}
