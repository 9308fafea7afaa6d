/*
 * Overlays a small clickable disclosure icon on the top-end corner of this frame layout once the
 * layout has real dimensions. The recommendation passed in supplies the disclosure. Picasso loads
 * the disclosure's icon URL into the icon, and a click hands the disclosure's click URL to a
 * caller-supplied listener. The icon is built only on the first global layout pass, so
 * setRecommendation must run before that pass for the icon to appear.
 */
package com.fentario.OBSDK.ImageLayout;

import android.content.Context;
import android.content.res.Resources;
import android.os.Build;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.fentario.OBSDK.Entities.OBDisclosure;
import com.fentario.OBSDK.Entities.OBRecommendation;
import com.fentario.OBSDK.FetchRecommendations.OBRecommendationImpl;
import com.squareup.picasso.Picasso;

/**
 * This layout contains ImageView.
 * In a ScrollView, the size of the ImageView cannot be determined and thus cannot be programmatically set as the top right corner.
 * The OBImageLayout holds it inside and measures it in height and then set it in the top right corner
 */
public class OBImageLayout extends FrameLayout {

    /**
     * Icon size and padding in dp, converted to pixels for the device density when the icon is
     * built.
     */
    private static final float ADS_CHOICES_IMAGE_SIZE_DP = 25;
    private static final float ADS_CHOICES_PADDING_DP = 5;

    /**
     * Created on the first global layout only when a disclosure icon URL is present; it stays null
     * otherwise.
     */
    private ImageView adsChoicesImageView;
    private OnAdsChoicesClickListener adsChoicesClickListener;
    private OBDisclosure disclosure;

    public OBImageLayout(Context context) {
        super(context);
        initLayout();
    }

    public OBImageLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initLayout();
    }

    public OBImageLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initLayout();
    }


    /**
     * The layout listener reads these fields only once, so call this before the first layout pass.
     * The recommendation must be an OBRecommendationImpl, or the cast throws ClassCastException.
     */
    public void setRecommendation(OBRecommendation recommendation, OnAdsChoicesClickListener adsChoicesClickListener) {
        this.disclosure = ((OBRecommendationImpl) recommendation).getDisclosure();
        this.adsChoicesClickListener = adsChoicesClickListener;
    }

    private void initLayout() {
        initViewTreeObserver();
    }

    private void initViewTreeObserver() {
        // The listener fires on the next global layout, when measured sizes are known even inside
        // a ScrollView.
        getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        // The listener removes itself first, so the check runs only once. If the
                        // size is zero or no icon URL is set at that moment, no icon is added
                        // later.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                            //noinspection deprecation
                            getViewTreeObserver().removeOnGlobalLayoutListener(this);
                        } else {
                            getViewTreeObserver().removeGlobalOnLayoutListener(this);
                        }
                        int width = getMeasuredWidth();
                        int height = getMeasuredHeight();
                        if (width > 0 && height > 0 && disclosure != null && disclosure.getIconUrl() != null) {
                            addAdsChoicesImageToThisLayout(getContext());
                            setAdsChoicesImage(disclosure.getIconUrl());
                            setAdsChoicesImageClick(disclosure.getClickUrl());
                        }
                    }
                }
        );
    }

    private void addAdsChoicesImageToThisLayout(Context context) {
        adsChoicesImageView = new ImageView(context);
        int ImageSizePixels = (int) convertDpToPixel(ADS_CHOICES_IMAGE_SIZE_DP, context);
        LayoutParams params = new LayoutParams(ImageSizePixels, ImageSizePixels);
        // Top and End pin the icon to the top-right corner in left-to-right layouts and to the
        // top-left in right-to-left ones.
        params.gravity = Gravity.TOP | Gravity.END;
        adsChoicesImageView.setLayoutParams(params);
        int ImagePaddingPixels = (int) convertDpToPixel(ADS_CHOICES_PADDING_DP, context);
        // Padding is larger on the left and bottom. For example, 15 px of padding gives left 15,
        // top 7, right 7 and bottom 15, because of integer division.
        adsChoicesImageView.setPadding(ImagePaddingPixels, ImagePaddingPixels / 2, ImagePaddingPixels / 2, ImagePaddingPixels);
        adsChoicesImageView.setClickable(true);
        addView(adsChoicesImageView);
    }

    private void setAdsChoicesImage(String url) {
        // Picasso loads the URL asynchronously and sets the bitmap on the view when it arrives.
        Picasso.with(adsChoicesImageView.getContext()).load(url).into(adsChoicesImageView);
    }

    private void setAdsChoicesImageClick(final String targetUrl) {
        adsChoicesImageView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener is read at click time, so a later setRecommendation call replaces
                // it. Clicks with no listener are ignored.
                if (adsChoicesClickListener != null) {
                    adsChoicesClickListener.onClick(targetUrl);
                }
            }
        });
    }

    /**
     * Scales by density relative to the 160 dpi baseline. At 480 dpi, 25 dp becomes 25 * 3 = 75
     * px. Callers truncate the result to an int.
     */
    private static float convertDpToPixel(float dp, Context context) {
        Resources resources = context.getResources();
        DisplayMetrics metrics = resources.getDisplayMetrics();
        float px = dp * (metrics.densityDpi / 160f);
        return px;
    }


    /**
     * Receives the disclosure's click URL; opening it is left to the implementer.
     */
    public interface OnAdsChoicesClickListener {
        void onClick(String url);
    }

}
