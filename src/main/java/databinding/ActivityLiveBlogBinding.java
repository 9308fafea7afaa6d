/*
 * Binds the live blog screen. Inflation yields a FrameLayout root, and the nested
 * ContentLiveBlogBinding resolves the loading indicator, close button, web view and radio group
 * inside the LinearLayout with id content.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioGroup;

import androidx.appcompat.widget.AppCompatImageButton;

import au.com.garvilor.android.weatherzonefreeapp.R;

/**
 * View binding of layout/activity_live_blog; {@link #content} binds the included
 * layout/content_live_blog.
 */
public final class ActivityLiveBlogBinding {
    private final FrameLayout rootView;
    public final ContentLiveBlogBinding content;

    private ActivityLiveBlogBinding(FrameLayout rootView) {
        this.rootView = rootView;
        // The view with id content must be a LinearLayout, or the cast throws ClassCastException;
        // if that view is absent, null reaches the nested constructor and its first lookup throws.
        this.content = new ContentLiveBlogBinding((LinearLayout) rootView.findViewById(R.id.content));
    }

    public FrameLayout getRoot() {
        return rootView;
    }

    public static ActivityLiveBlogBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    public static ActivityLiveBlogBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        // Inflating with attachToRoot false still lets a non-null parent supply layout params; the
        // view is then added by hand only when asked.
        View root = inflater.inflate(R.layout.activity_live_blog, parent, false);
        if (attachToParent) {
            // Asking to attach with a null parent fails here with a NullPointerException.
            parent.addView(root);
        }
        return new ActivityLiveBlogBinding((FrameLayout) root);
    }

    public static final class ContentLiveBlogBinding {
        private final LinearLayout rootView;
        public final ProgressBar loadingIndicator;
        public final AppCompatImageButton closeButton;
        public final WebView webView;
        public final RadioGroup radioGroup;

        /**
         * Any id missing from the included layout leaves its field null.
         */
        ContentLiveBlogBinding(LinearLayout rootView) {
            this.rootView = rootView;
            this.loadingIndicator = rootView.findViewById(R.id.loading_indicator);
            this.closeButton = rootView.findViewById(R.id.close_button);
            this.webView = rootView.findViewById(R.id.web_view);
            this.radioGroup = rootView.findViewById(R.id.radio_group);
        }

        public LinearLayout getRoot() {
            return rootView;
        }
    }
}
