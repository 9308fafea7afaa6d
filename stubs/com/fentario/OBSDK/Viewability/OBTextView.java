// Stand-in for the recommendations-widget SDK's viewability TextView (renamed package, not
// served): a plain TextView that keeps the widget and page it was registered for.
package com.fentario.OBSDK.Viewability;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

public class OBTextView extends TextView {

    private String widgetId;
    private String url;

    public OBTextView(Context context) {
        super(context);
    }

    public OBTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void register(String widgetId, String url) {
        this.widgetId = widgetId;
        this.url = url;
    }
}
