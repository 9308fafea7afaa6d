/*
 * Applies one typeface to a view through ViewUtils.overrideFonts, the same call
 * UiUtils.applyTypeface makes.
 */
package ui;

import android.graphics.Typeface;
import android.view.View;

import au.com.garvilor.android.weatherzonefreeapp.utils.ViewUtils;

public class FontUtils {

    public static void applyTypeface(View view, Typeface typeface) {
        ViewUtils.overrideFonts(view, typeface);
    }
}
