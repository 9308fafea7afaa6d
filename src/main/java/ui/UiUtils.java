/*
 * View helpers: a typeface applied through ViewUtils.overrideFonts, and a dialog telling the user
 * a feature needs an upgrade.
 */
package ui;

import android.app.Activity;
import android.graphics.Typeface;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

import au.com.garvilor.android.weatherzonefreeapp.R;
import au.com.garvilor.android.weatherzonefreeapp.utils.ViewUtils;

public class UiUtils {

    public static void applyTypeface(View view, Typeface typeface) {
        ViewUtils.overrideFonts(view, typeface);
    }

    /** Tells the user that the named feature needs a Pro subscription. */
    public static void showUpgradePrompt(Activity activity, String feature) {
        // The feature name fills the message's format argument, and the OK button has no listener,
        // so tapping it only dismisses the dialog.
        new AlertDialog.Builder(activity)
                .setTitle(R.string.upgrade_prompt_title)
                .setMessage(activity.getString(R.string.upgrade_prompt_message, feature))
                .setPositiveButton(android.R.string.ok, null)
                .show();
    }
}
