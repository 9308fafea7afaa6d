/*
 * Binds the views of a mixed media news screen to fields of a MixedMediaNewsFragment, wires its
 * close button, and undoes both in unbind. The constructor looks up each required view in source
 * through ViewFinder and assigns it to the target, so the target's fields can only be used after
 * construction. unbind clears those fields and the close listener, and may be called only once per
 * binding.
 */
package au.com.garvilor.android.weatherzonefreeapp.mixedmedianews.page;

import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import au.com.garvilor.android.weatherzonefreeapp.R;
import au.com.garvilor.android.weatherzonefreeapp.views.ExtendedRecyclerView;

import viewbinder.ClickListener;
import viewbinder.ViewFinder;

import butterknife.Unbinder;

public class MixedMediaNewsFragment_ViewBinding implements Unbinder {
    private MixedMediaNewsFragment target;
    /**
     * Kept apart from target.closeButton because unbind nulls the target's fields first and still
     * needs this view to remove its listener.
     */
    private View closeButtonView;

    @UiThread
    public MixedMediaNewsFragment_ViewBinding(final MixedMediaNewsFragment target, View source) {
        this.target = target;
        target.newsCategoryDropDownList = ViewFinder.findRequiredViewAsType(source, R.id.mixedmedia_news_feeds_recyclerview, "field 'newsCategoryDropDownList'", RecyclerView.class);
        target.mixedMediaNewsContent = ViewFinder.findRequiredViewAsType(source, R.id.mixedmedianews_content_recyclerview, "field 'mixedMediaNewsContent'", ExtendedRecyclerView.class);
        // One lookup serves both the closeButton field and the closeActivity click handler, so the
        // description string names both.
        View closeButtonLocal = ViewFinder.findRequiredView(source, R.id.btn_close, "field 'closeButton' and method 'closeActivity'");
        target.closeButton = ViewFinder.castView(closeButtonLocal, R.id.btn_close, "field 'closeButton'", ImageButton.class);
        this.closeButtonView = closeButtonLocal;
        // The anonymous listener captures target, so the view keeps the fragment reachable until
        // unbind removes this listener.
        closeButtonLocal.setOnClickListener(new ClickListener() {
            @Override
            public void doClick(View clickedView) {
                target.closeActivity(clickedView);
            }
        });
        target.toolbarTitle = ViewFinder.findRequiredViewAsType(source, R.id.toolbar_title, "field 'toolbarTitle'", TextView.class);
        target.toolbar = ViewFinder.findRequiredViewAsType(source, R.id.activity_action_bar, "field 'toolbar'", RelativeLayout.class);
        target.rootLayout = ViewFinder.findRequiredViewAsType(source, R.id.activity_mixedmedianews, "field 'rootLayout'", RelativeLayout.class);
        target.loadingProgressSpinnerForMixedMediaContent = ViewFinder.findRequiredView(source, R.id.mixedmedianews_progress, "field 'loadingProgressSpinnerForMixedMediaContent'");
    }

    @Override
    @CallSuper
    public void unbind() {
        // Reading into a local before nulling this.target lets the rest of the method clear the
        // fragment's fields, while a second call finds null and throws.
        MixedMediaNewsFragment target = this.target;
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }

        this.target = null;

        target.newsCategoryDropDownList = null;
        target.mixedMediaNewsContent = null;
        target.closeButton = null;
        target.toolbarTitle = null;
        target.toolbar = null;
        target.rootLayout = null;
        target.loadingProgressSpinnerForMixedMediaContent = null;

        closeButtonView.setOnClickListener(null);
        closeButtonView = null;
    }
}
