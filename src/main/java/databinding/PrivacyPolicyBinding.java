/*
 * Inflates the privacy policy layout, whose root must be a FrameLayout, and resolves its close
 * button, web view and progress bar once at construction.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import androidx.appcompat.widget.AppCompatImageButton;

import au.com.garvilor.android.weatherzonefreeapp.R;

/**
 * View binding of layout/privacy_policy.
 */
public final class PrivacyPolicyBinding {
    /**
     * The root is exposed both as this public field and through getRoot, and both give the same
     * view.
     */
    public final FrameLayout root;
    public final AppCompatImageButton closeButton;
    public final WebView webView;
    public final ProgressBar progressBar;

    private PrivacyPolicyBinding(FrameLayout root) {
        this.root = root;
        this.closeButton = root.findViewById(R.id.close_button);
        this.webView = root.findViewById(R.id.web_view);
        this.progressBar = root.findViewById(R.id.progress_bar);
    }

    public FrameLayout getRoot() {
        return root;
    }

    public static PrivacyPolicyBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    public static PrivacyPolicyBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        // attachToRoot stays false so this method decides on attaching; a non-null parent still
        // shapes the root's layout params, and attachToParent with a null parent throws at
        // addView.
        View root = inflater.inflate(R.layout.privacy_policy, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return new PrivacyPolicyBinding((FrameLayout) root);
    }
}
