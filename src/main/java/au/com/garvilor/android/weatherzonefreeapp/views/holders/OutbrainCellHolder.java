/*
 * A LocalWeatherViewHolder cell that lists recommendation tiles under a title, logo and
 * attribution text. The constructor finds these views and routes their clicks to an optional
 * OnOutbrainClickedListener. setRecommendations is the entry point. It clears old tiles and
 * registers the title view with the widget id and URL. It then builds one OutbrainItemView per
 * recommendation through createOutbrainItemViews and shows only the paid ones. A null or empty
 * response collapses the parent to zero height and hides it. setData does nothing, so weather data
 * never reaches this cell.
 */
package au.com.garvilor.android.weatherzonefreeapp.views.holders;

import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import au.com.garvilor.android.weatherzonefreeapp.R;
import au.com.garvilor.android.weatherzonefreeapp.GarvilorApplication;
import au.com.garvilor.android.weatherzonefreeapp.views.OutbrainItemView;
import au.com.garvilor.weatherzonewebservice.model.LocalWeather;

import com.fentario.OBSDK.Entities.OBRecommendation;
import com.fentario.OBSDK.Entities.OBRecommendationsResponse;
import com.fentario.OBSDK.Outbrain;
import com.fentario.OBSDK.Viewability.OBTextView;

import java.util.ArrayList;
import java.util.List;

public class OutbrainCellHolder extends LocalWeatherViewHolder {

    // A negative count means the number of item views is not capped
    private static final int OUTBRAIN_ITEM_COUNT = -1;

    /**
     * Tiles in container child order; index i displays recommendation i, so this list and
     * mOutBrainContainer's children are added to and cleared together.
     */
    private List<OutbrainItemView> mOutbrainItemViews;
    private OBTextView obTextView;
    private ImageView mOutbrainImage;
    /**
     * Recommendations now displayed; null after an empty or null response, which makes
     * createOutbrainItemViews clear every tile.
     */
    private ArrayList<OBRecommendation> mRecommendations;
    private LinearLayout mOutBrainContainer;
    private LinearLayout mOutbrainParent;

    /**
     * Click callbacks: the logo, title and tile thumbnails pass a URL to onOutbrainClicked, the
     * attribution text calls onOutbrainAttributionClicked with nothing, and disclosure icons pass
     * the disclosure click URL.
     */
    public interface OnOutbrainClickedListener {

        public void onOutbrainClicked(String url);

        public void onOutbrainAttributionClicked();

        public void onDisclosureClicked(String url);
    }

    /**
     * Optional; every handler checks it for null first, so clicks before a listener is set do
     * nothing.
     */
    private OnOutbrainClickedListener mOnOutbrainClickedListener;

    public OutbrainCellHolder(View itemView) {
        super(itemView);

        obTextView = (OBTextView) itemView.findViewById(R.id.outbrain_text_title);
        mOutbrainImage = (ImageView) itemView.findViewById(R.id.outbrain_image_logo);
        // Logo and title clicks both send the about URL from Outbrain.getOutbrainAboutURL, built
        // from the title view's context.
        mOutbrainImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnOutbrainClickedListener != null) {
                    String url = Outbrain.getOutbrainAboutURL(obTextView.getContext());

                    mOnOutbrainClickedListener.onOutbrainClicked(url);
                }
            }
        });


        obTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnOutbrainClickedListener != null) {
                    String url = Outbrain.getOutbrainAboutURL(obTextView.getContext());
                    mOnOutbrainClickedListener.onOutbrainClicked(url);
                }
            }
        });

        mOutBrainContainer = (LinearLayout) itemView.findViewById(R.id.item_container);
        mOutbrainParent = (LinearLayout) itemView.findViewById(R.id.outbrain_parent);

        TextView attributions = (TextView) itemView.findViewById(R.id.outbrain_attribution);
        attributions.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnOutbrainClickedListener != null)
                    mOnOutbrainClickedListener.onOutbrainAttributionClicked();
            }
        });

        if ("AU".equals("ZA")) {
            obTextView.setTypeface(GarvilorApplication.boldTypeface);
        }

        // mRecommendations is still null here, so this only creates the empty list and clears the
        // container; mOutBrainContainer must already be found above.
        createOutbrainItemViews();
    }

    /**
     * Intentionally empty; content reaches this cell only through setRecommendations.
     */
    @Override
    public void setData(LocalWeather localWeather, int dataPosition) {

    }

    @Override
    public int getType() {
        return 15;
    }

    @Override
    public boolean singleItemOnly() {
        return true;
    }

    /**
     * Replaces any earlier listener; passing null turns off all click callbacks.
     */
    public void setOnOutbrainClickedListener(OnOutbrainClickedListener listener) {
        mOnOutbrainClickedListener = listener;
    }

    /**
     * widgetId and url are used only to register the title view with Outbrain.registerOBTextView,
     * which happens even when the response is empty.
     */
    public void setRecommendations(OBRecommendationsResponse recommendationResponse, String widgetId, String url) {

        // Clearing first leaves zero tiles, so createOutbrainItemViews always builds a fresh tile
        // per recommendation instead of reusing old ones.
        mRecommendations = null;
        clearAllOutbrainItemViews();

        Outbrain.registerOBTextView(obTextView, widgetId, url);
        ArrayList<OBRecommendation> recommendations = new ArrayList<OBRecommendation>();

        // getAll may itself return null, which the check below treats the same as an empty list.
        if (recommendationResponse != null) {
            recommendations = recommendationResponse.getAll();
        }

        if (recommendations != null && recommendations.size() > 0) {
            mRecommendations = recommendations;

            // The shown state gets a top margin of cell_padding; the empty branch instead sets a
            // zero height so the cell takes no space.
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            layoutParams.topMargin = mOutbrainParent.getResources().getDimensionPixelSize(R.dimen.cell_padding);
            mOutbrainParent.setLayoutParams(layoutParams);

            mOutbrainParent.setVisibility(View.VISIBLE);

            createOutbrainItemViews();

            // get(i) cannot run past the end because createOutbrainItemViews just created one tile
            // per recommendation. Example: with 4 recommendations where index 1 is unpaid, 4 tiles
            // exist; tiles 0, 2 and 3 are filled and shown, and tile 1 is set to GONE.
            for (int i = 0; i < mRecommendations.size(); i++) {
                OBRecommendation obRecommendation = mRecommendations.get(i);
                final OutbrainItemView outbrainItemView = mOutbrainItemViews.get(i);
                if (outbrainItemView != null) {
                    // Null or unpaid entries keep their slot in the list but are hidden, so
                    // indices stay aligned with mRecommendations.
                    if (obRecommendation != null && obRecommendation.isPaid()) {
                        outbrainItemView.setRecommendation(mRecommendations.get(i));
                        outbrainItemView.setVisibility(View.VISIBLE);
                    } else {
                        outbrainItemView.setVisibility(View.GONE);
                    }
                }
            }
        } else {
            mOutbrainParent.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0));
            mOutbrainParent.setVisibility(View.GONE);
        }
    }

    /**
     * Makes the tile list and container match mRecommendations. From setRecommendations the list
     * is always empty on entry, so only the last branch runs there.
     */
    private void createOutbrainItemViews() {
        if (mOutbrainItemViews == null)
            mOutbrainItemViews = new ArrayList<OutbrainItemView>();

        if (mRecommendations == null) {
            clearAllOutbrainItemViews();
            return;
        }

        // The cap branch applies only when OUTBRAIN_ITEM_COUNT is zero or more; at its value of -1
        // it is always skipped.
        if (OUTBRAIN_ITEM_COUNT >= 0 && mOutbrainItemViews.size() > OUTBRAIN_ITEM_COUNT) {
            for (int i = mOutbrainItemViews.size() - 1; i > OUTBRAIN_ITEM_COUNT; i--) {
                View view = mOutbrainItemViews.get(i);

                mOutBrainContainer.removeView(view);
                mOutbrainItemViews.remove(i);
            }
        } else if (mOutbrainItemViews.size() > mRecommendations.size()) {
            for (int i = mOutbrainItemViews.size() - 1; i > mRecommendations.size(); i--) {
                View view = mOutbrainItemViews.get(i);
                mOutBrainContainer.removeView(view);
                mOutbrainItemViews.remove(i);
            }
        } else if (mRecommendations.size() > mOutbrainItemViews.size()) {
            // Adds one tile for each missing index, with full width, wrapped height and a bottom
            // margin of cell_padding. Example: 0 tiles and 3 recommendations create tiles for
            // indices 0, 1 and 2.
            for (int i = mOutbrainItemViews.size(); i < mRecommendations.size(); i++) {
                final OutbrainItemView outbrainItemView = new OutbrainItemView(itemView.getContext());
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                layoutParams.bottomMargin = itemView.getResources().getDimensionPixelSize(R.dimen.cell_padding);
                outbrainItemView.setLayoutParams(layoutParams);

                // The handler reads the tile's URL at click time, so it follows whatever
                // recommendation setRecommendation last stored.
                outbrainItemView.getmThumbnailImageView().setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if(mOnOutbrainClickedListener != null) {
                            Log.w("TAG","Item url " + outbrainItemView.getUrl());
                            mOnOutbrainClickedListener.onOutbrainClicked(outbrainItemView.getUrl());
                        }
                    }
                });

                outbrainItemView.getDisclosureImageView().setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        // A tile that has never received a recommendation ignores disclosure
                        // clicks.
                        if(mOnOutbrainClickedListener != null && outbrainItemView.getObRecommendation() != null) {
                            Log.w("TAG","onDisclosureClicked "+outbrainItemView.getObRecommendation().getDisclosure().getClickUrl());
                            mOnOutbrainClickedListener.onDisclosureClicked(outbrainItemView.getObRecommendation().getDisclosure().getClickUrl());
                        }

                    }
                });

                // List and container are added to in the same step, keeping list index equal to
                // child position.
                mOutbrainItemViews.add(outbrainItemView);
                mOutBrainContainer.addView(outbrainItemView);
            }
        }
    }

    /**
     * Empties both the tile list and the container's children; it needs mOutBrainContainer to be
     * non-null, which the constructor assigns before its first call.
     */
    private void clearAllOutbrainItemViews() {
        if (mOutbrainItemViews != null)
            mOutbrainItemViews.clear();

        mOutBrainContainer.removeAllViews();
    }
}
