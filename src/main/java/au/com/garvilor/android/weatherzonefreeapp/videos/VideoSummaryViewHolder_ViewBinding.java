/*
 * Binds a VideoSummaryViewHolder to a summary row: a thumbnail image and four text views become
 * target fields. The thumbnail and the title text are also click targets, forwarding to
 * onImageClicked and onTitleClicked through DebouncingOnClickListener. Each is kept here as well,
 * so unbind can remove its listener after the matching field is nulled. A second unbind throws
 * IllegalStateException.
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
public class VideoSummaryViewHolder_ViewBinding implements Unbinder {
    private VideoSummaryViewHolder target;

    private View thumbnailView;
    /**
     * Same view as target.textTitle; this copy survives the field being nulled in unbind.
     */
    private View titleView;

    @UiThread
    public VideoSummaryViewHolder_ViewBinding(final VideoSummaryViewHolder target, View source) {
        this.target = target;

       View thumbnailLocal = Utils.findRequiredView(source, R.id.image_thumbnail, "field 'thumbnail' and method 'onImageClicked'");
        target.thumbnail = Utils.castView(thumbnailLocal, R.id.image_thumbnail, "field 'thumbnail'", ImageView.class);
        this.thumbnailView = thumbnailLocal;
        thumbnailLocal.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickedView) {
                target.onImageClicked();
            }
        });

        target.textTime = Utils.findRequiredViewAsType(source, R.id.text_time, "field 'textTime'", TextView.class);
        // Found as a plain View so the same instance can be cast into the textTitle field and
        // receive the click listener; castView throws if it is not a TextView.
        View titleViewLocal = Utils.findRequiredView(source, R.id.text_title, "field 'textTitle' and method 'onTitleClicked'");
        target.textTitle = Utils.castView(titleViewLocal, R.id.text_title, "field 'textTitle'", TextView.class);
        this.titleView = titleViewLocal;
        titleViewLocal.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickedView) {
                target.onTitleClicked();
            }
        });

        target.publishedAt = Utils.findRequiredViewAsType(source, R.id.published_at, "field 'publishedAt'", TextView.class);
        target.description = Utils.findRequiredViewAsType(source, R.id.description, "field 'description'", TextView.class);

    }

    @Override
    @CallSuper
    public void unbind() {
        // Copying to a local lets the method null this.target first and still clear the holder's
        // fields.
        VideoSummaryViewHolder target = this.target;
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }

        this.target = null;

        target.thumbnail = null;
        target.textTime = null;
        target.textTitle = null;
        target.publishedAt = null;
        target.description = null;

        thumbnailView.setOnClickListener(null);
        thumbnailView = null;
        titleView.setOnClickListener(null);
        titleView = null;
    }
}
