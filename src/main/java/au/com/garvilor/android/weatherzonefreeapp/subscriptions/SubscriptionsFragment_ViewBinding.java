/*
 * Binds a SubscriptionsFragment to its layout. Text views for a message, expiry dates, titles and
 * restore texts, plus a restore layout, a scroll view and two buttons, are looked up with Butter
 * Knife's Utils and stored on the target. Four views get DebouncingOnClickListener handlers that
 * forward to restorePurchase, closeActivity, openTermsOfUse and openPrivacyPolicy. References to
 * those four views stay in this binding so unbind can remove the listeners after it nulls the
 * target's fields; unbind works once and throws on any later call.
 */
package au.com.garvilor.android.weatherzonefreeapp.subscriptions;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatImageButton;
import androidx.appcompat.widget.AppCompatTextView;

import au.com.garvilor.android.weatherzonefreeapp.R;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

/**
 * Class used to map view widgets using butterknife
 *
 */
public class SubscriptionsFragment_ViewBinding implements Unbinder {
    private SubscriptionsFragment target;

    /**
     * Each of these four fields holds a view with a listener; two of those views are also target
     * fields, and the other two exist only here.
     */
    private View restoreButtonView;
    private View closeButtonView;
    private View termsOfUseView;
    private View privacyPolicyView;

    @UiThread
    public SubscriptionsFragment_ViewBinding(final SubscriptionsFragment target, View source) {
        this.target = target;

        // Utils.findRequiredViewAsType throws IllegalStateException naming the field if the id is
        // missing from source or the view has another type, so a layout without any of these ids
        // fails here at bind time.
        target.message = Utils.findRequiredViewAsType(source, R.id.message, "field 'message'", AppCompatTextView.class);
        target.adFreeExpiry = Utils.findRequiredViewAsType(source, R.id.ad_free_expiry, "field 'adFreeExpiry'", AppCompatTextView.class);
        target.proExpiry = Utils.findRequiredViewAsType(source, R.id.pro_expiry, "field 'proExpiry'", AppCompatTextView.class);
        target.title = Utils.findRequiredViewAsType(source, R.id.page_header_title, "field 'title'", AppCompatTextView.class);
       // Found once as a plain View and then cast with Utils.castView, so the same instance feeds
       // both the restoreButton field and the click handler.
       View restoreButtonLocal = Utils.findRequiredView(source, R.id.restore_button, "field 'restoreButton' and method 'restorePurchase'");
        target.restoreButton = Utils.castView(restoreButtonLocal, R.id.restore_button, "field 'restoreButton'", AppCompatButton.class);
        this.restoreButtonView = restoreButtonLocal;
        // DebouncingOnClickListener drops further clicks until the current one has been handled
        // and the main thread re-enables it, so a fast double tap starts restorePurchase once; the
        // clicked view is not passed on.
        restoreButtonLocal.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickedView) {
                target.restorePurchase();
            }
        });

        target.restoreLayout = Utils.findRequiredViewAsType(source, R.id.restore_layout, "field 'restoreLayout'", LinearLayout.class);
       target.subscriptionsScrollView = Utils.findRequiredViewAsType(source, R.id.subscriptions_scroll_view, "field 'subscriptionsScrollView'", ScrollView.class);
       View closeButtonLocal = Utils.findRequiredView(source, R.id.btn_close, "field 'closeButton' and method 'closeActivity'");
        target.closeButton = Utils.castView(closeButtonLocal, R.id.btn_close, "field 'closeButton'", AppCompatImageButton.class);
        this.closeButtonView = closeButtonLocal;
        closeButtonLocal.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickedView) {
                // Unlike the other handlers here, closeActivity receives the clicked view.
                target.closeActivity(clickedView);
            }
        });
        target.restoreAccountTitle = Utils.findRequiredViewAsType(source, R.id.title, "field 'restoreAccountTitle'", AppCompatTextView.class);
       target.restoreAccountMessage = Utils.findRequiredViewAsType(source, R.id.restore_message, "field 'restoreAccountMessage'", AppCompatTextView.class);

        View termsOfUseViewLocal = Utils.findRequiredView(source, R.id.terms_of_use_text, "method 'openTermsOfUse'");
        this.termsOfUseView = termsOfUseViewLocal;
        termsOfUseViewLocal.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickedView) {
                target.openTermsOfUse();
            }
        });

        View privacyPolicyViewLocal = Utils.findRequiredView(source, R.id.privacy_policy_text, "method 'openPrivacyPolicy'");
        this.privacyPolicyView = privacyPolicyViewLocal;
        privacyPolicyViewLocal.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickedView) {
                target.openPrivacyPolicy();
            }
        });
    }

    @Override
    @CallSuper
    public void unbind() {
        SubscriptionsFragment target = this.target;
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }

        this.target = null;

        target.message = null;
        target.adFreeExpiry = null;
        target.proExpiry = null;
        target.title = null;
        target.restoreButton = null;
        target.restoreLayout = null;
        target.subscriptionsScrollView = null;
        target.closeButton = null;
        target.restoreAccountTitle = null;
        target.restoreAccountMessage = null;

        // The listeners are removed so the views no longer hold the anonymous classes, which
        // capture the fragment and this binding.
        restoreButtonView.setOnClickListener(null);
        restoreButtonView = null;
        closeButtonView.setOnClickListener(null);
        closeButtonView = null;
        termsOfUseView.setOnClickListener(null);
        termsOfUseView = null;
        privacyPolicyView.setOnClickListener(null);
        privacyPolicyView = null;
    }
}
