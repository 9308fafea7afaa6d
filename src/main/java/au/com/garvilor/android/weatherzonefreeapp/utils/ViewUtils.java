package au.com.garvilor.android.weatherzonefreeapp.utils;

import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

public class ViewUtils {

    /** Sets the typeface on every TextView in the tree under the view. */
    public static void overrideFonts(View view, Typeface typeface) {
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                overrideFonts(group.getChildAt(i), typeface);
            }
        } else if (view instanceof TextView && typeface != null) {
            ((TextView) view).setTypeface(typeface);
        }
    }

    public static void hide(View view) {
        view.setVisibility(View.GONE);
    }
}
