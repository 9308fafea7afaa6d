/*
 * Inflates the council alert screen's layout and looks up its toolbar and the shared web content
 * views once, so an activity can use them as fields.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;

import androidx.appcompat.widget.Toolbar;

import au.com.garvilor.android.weatherzonefreeapp.R;

/**
 * View binding of layout activity_bcc_alert (written by hand: no binding generator runs here).
 */
public final class ActivityBccAlertBinding {
    private final View rootView;
    public final Toolbar toolbar;
    public final ContentBccWebBinding content;

    private ActivityBccAlertBinding(View root) {
        rootView = root;
        toolbar = root.findViewById(R.id.toolbar);
        content = new ContentBccWebBinding(root.findViewById(R.id.content));
    }

    public View getRoot() {
        return rootView;
    }

    public static ActivityBccAlertBinding inflate(LayoutInflater inflater) {
        // Inflated without a parent, so the root gets no layout params from one and is not
        // attached anywhere.
        return new ActivityBccAlertBinding(inflater.inflate(R.layout.activity_bcc_alert, null, false));
    }
}
