/*
 * Binds a VideoHeroViewHolder to its row: a hero image, four text views and a play icon. The image
 * is both a field and a click target for onImageClicked, while the play icon is held only here and
 * calls onPlayClicked. Both use DebouncingOnClickListener, which ignores repeat clicks until the
 * first has been handled. unbind nulls the five fields, detaches both listeners and throws if
 * called again.
 */
package au.com.garvilor.android.weatherzonefreeapp.videos;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import au.com.garvilor.android.weatherzonefreeapp.R;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import butterknife.Unbinder;

/**
 * Class used to map view widgets using butterknife
 *
 */
public class VideoHeroViewHolder_ViewBinding implements Unbinder {
    private VideoHeroViewHolder target;

    /**
     * Kept so unbind can still reach the image after target.thumbnail has been nulled.
     */
    private View thumbnailView;
    /**
     * The play view is not stored on the target, so this is its only reference for removing the
     * listener.
     */
    private View playButtonView;

    @UiThread
    public VideoHeroViewHolder_ViewBinding(final VideoHeroViewHolder target, View source) {
        this.target = target;

        // One lookup covers both the thumbnail field and onImageClicked; castView then checks that
        // the view is an ImageView.
        View thumbnailLocal = Utils.findRequiredView(source, R.id.image_hero, "field 'thumbnail' and method 'onImageClicked'");
        target.thumbnail = Utils.castView(thumbnailLocal, R.id.image_hero, "field 'thumbnail'", ImageView.class);
        this.thumbnailView = thumbnailLocal;
        thumbnailLocal.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickedView) {
                target.onImageClicked();
            }
        });

        target.textTitle = Utils.findRequiredViewAsType(source, R.id.text_title, "field 'textTitle'", TextView.class);
        target.textTitleSummary = Utils.findRequiredViewAsType(source, R.id.text_title_summary, "field 'textTitleSummary'", TextView.class);
        target.publishedAt = Utils.findRequiredViewAsType(source, R.id.published_at, "field 'publishedAt'", TextView.class);
        target.description = Utils.findRequiredViewAsType(source, R.id.description, "field 'description'", TextView.class);

        View playButtonViewLocal = Utils.findRequiredView(source, R.id.image_play, "method 'onPlayClicked'");
        this.playButtonView = playButtonViewLocal;
        playButtonViewLocal.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickedView) {
                target.onPlayClicked();
            }
        });
    }

    @Override
    @CallSuper
    public void unbind() {
        VideoHeroViewHolder target = this.target;
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }

        this.target = null;

        target.thumbnail = null;
        target.textTitle = null;
        target.textTitleSummary = null;
        target.publishedAt = null;
        target.description = null;

        // Without these calls the views would keep the listeners, and through them the view
        // holder, alive after unbind.
        thumbnailView.setOnClickListener(null);
        thumbnailView = null;
        playButtonView.setOnClickListener(null);
        playButtonView = null;
    }
}
