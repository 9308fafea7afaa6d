/*
 * A single recommendation tile. Each constructor inflates view_outbrain_item into this FrameLayout
 * and caches its thumbnail, description, link and disclosure views. setRecommendation fills those
 * views from an OBRecommendation and keeps its title, click URL and the recommendation itself.
 * Those values are kept for click handlers set up elsewhere, which read them through the getters.
 * Images are loaded through Picasso.
 */
package au.com.garvilor.android.weatherzonefreeapp.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import au.com.garvilor.android.weatherzonefreeapp.R;

import com.fentario.OBSDK.Entities.OBRecommendation;
import com.fentario.OBSDK.Entities.OBThumbnail;
import com.fentario.OBSDK.Outbrain;
import com.squareup.picasso.Picasso;

public class OutbrainItemView extends FrameLayout {

    private TextView mTextDescription, mTextLink;
    private ImageView mThumbnailImageView;
    private ImageView disclosureImageView;
    private String mUrl;
    private String mTitle;
    /**
     * Last recommendation given to setRecommendation; stays null until a non-null one arrives, so
     * callers must check it before use.
     */
    private OBRecommendation mObRecommendation;

    public ImageView getmThumbnailImageView() {
        return mThumbnailImageView;
    }

    public ImageView getDisclosureImageView(){
        return disclosureImageView;
    }

    public OutbrainItemView(Context context) {
        super(context);
        initialize(context);
    }

    public OutbrainItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize(context);
    }

    public OutbrainItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initialize(context);
    }

    /**
     * Shared by all three constructors; inflating with attachToRoot true adds the layout as
     * children of this view, so the findViewById calls search that inflated tree.
     */
    private void initialize(Context context) {
        LayoutInflater inflater = LayoutInflater.from(context);
        inflater.inflate(R.layout.view_outbrain_item, this, true);

        mThumbnailImageView = (ImageView) findViewById(R.id.image_outbrain_thumbnail);
        mTextDescription = (TextView) findViewById(R.id.outbrain_text_description);
        mTextLink = (TextView) findViewById(R.id.outbrain_text_link);
        disclosureImageView = (ImageView) findViewById(R.id.outbrain_rec_disclosure_image_view);
    }

    /**
     * A null recommendation is ignored entirely, leaving the previous text, images, title, URL and
     * stored recommendation in place.
     */
    public void setRecommendation(OBRecommendation recommendation) {
        if (recommendation != null) {
            mTextDescription.setText(recommendation.getContent());
            mTextLink.setText(recommendation.getSourceName());

            mTitle = recommendation.getContent();
            // The click URL comes from Outbrain.getUrl, not from the recommendation's own fields.
            mUrl = Outbrain.getUrl(recommendation);

            mObRecommendation = recommendation;

            loadImage(recommendation.getThumbnail());

            // The disclosure icon appears only when a recommendation is both paid and RTB;
            // otherwise GONE removes it from layout so it takes no space.
            if (recommendation.isPaid() && recommendation.isRTB()) {
                disclosureImageView.setVisibility(View.VISIBLE);
                Picasso.with(disclosureImageView.getContext()).load(recommendation.getDisclosure().getIconUrl()).into(disclosureImageView);
            } else
                disclosureImageView.setVisibility(View.GONE);

        }
    }

    /**
     * Picasso loads the thumbnail URL asynchronously into the thumbnail view; a null thumbnail
     * would throw when getUrl is called.
     */
    private void loadImage(OBThumbnail thumbnail) {
        Picasso.with(mThumbnailImageView.getContext()).load(thumbnail.getUrl()).into(mThumbnailImageView);
    }

    public String getUrl() {
        return mUrl;
    }

    public String getTitle() {
        return mTitle;
    }

    public OBRecommendation getObRecommendation() {
        return mObRecommendation;
    }
}
