/*
 * Pages through a list of synoptic chart entries, each inflated into a page that shows the chart
 * loaded from its URL with Glide and its valid time as text.
 */
package au.com.garvilor.android.weatherzonefreeapp.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import au.com.garvilor.android.weatherzonefreeapp.R;
import au.com.garvilor.weatherzonewebservice.model.Images;

import com.bumptech.glide.Glide;

import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

import java.util.List;

/**
 * One page per synoptic chart: the chart image and the time it is valid for.
 */
public class SynopticPagerAdapter extends PagerAdapter {
    /**
     * Full weekday, day of month, full month name and 12-hour time with an am/pm marker.
     */
    private static final DateTimeFormatter VALID_TIME_FORMAT = DateTimeFormat.forPattern("EEEE d MMMM h:mma");

    private List<Images> mImagesList;
    /**
     * Optional; when set, its context inflates the pages instead of the container's.
     */
    private ViewPager mViewPager;

    public void setImagesList(List<Images> imagesList) {
        mImagesList = imagesList;
        notifyDataSetChanged();
    }

    public void setViewPager(ViewPager viewPager) {
        mViewPager = viewPager;
    }

    @Override
    public int getCount() {
        // No list yet means no pages.
        return mImagesList == null ? 0 : mImagesList.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public int getItemPosition(Object object) {
        // Each notifyDataSetChanged, as from setImagesList, drops and rebuilds every live page, so
        // a new list never leaves old charts on screen.
        return POSITION_NONE;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        ViewGroup parent = mViewPager != null ? mViewPager : container;
        View page = LayoutInflater.from(parent.getContext()).inflate(R.layout.page_synoptic_chart, container, false);
        Images image = mImagesList.get(position);
        TextView validTime = page.findViewById(R.id.text_time);
        // A missing valid time clears the text.
        validTime.setText(image.getValidTime() == null ? null : VALID_TIME_FORMAT.print(image.getValidTime()));
        ImageView chart = page.findViewById(R.id.image_hero);
        chart.setContentDescription(image.getType());
        // The image loads asynchronously; the page is added and returned before it arrives.
        Glide.with(chart).load(image.getUrl()).into(chart);
        container.addView(page);
        return page;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }
}
