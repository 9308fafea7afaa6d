/*
 * Extends the local weather adapter so that only the alpine header row shows a logo, using a
 * drawable resource ID set through setLogoResource.
 */
package au.com.garvilor.android.weatherzonefreeapp.adapters;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

/**
 * The weather panels of one ski resort: the local weather panels, with the resort's logo in
 * its header.
 */
public class AlpineWeatherAdapter extends LocalWeatherAdapter {

    /**
     * Adds nothing to LocalItemSpec; the view type, count and first day are passed through
     * unchanged.
     */
    public static class AlpineItemSpec extends LocalItemSpec {
        public AlpineItemSpec(int viewType, int count, int firstDay) {
            super(viewType, count, firstDay);
        }
    }

    /**
     * Drawable resource ID for the header logo. Zero, its default before setLogoResource is
     * called, means no logo.
     */
    private int logoResource;

    public AlpineWeatherAdapter(Context context) {
        super(context);
    }

    public void setLogoResource(int logoResource) {
        this.logoResource = logoResource;
    }

    @Override
    protected void bindLogo(ImageView logo, int viewType) {
        // For any other view type, or a zero resource, the logo is hidden with GONE. Hiding it
        // explicitly also stops a reused view from showing an earlier logo.
        if (viewType == TYPE_ALPINE_HEADER && logoResource != 0) {
            logo.setImageResource(logoResource);
            logo.setVisibility(View.VISIBLE);
        } else {
            logo.setVisibility(View.GONE);
        }
    }
}
