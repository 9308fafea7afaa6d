package o6;

import android.text.Html;
import android.text.TextUtils;
import android.util.Patterns;

public class TextHelper {

    public static boolean isValidEmail(String email) {
        // Null or empty input fails before the pattern is tried.
        return !TextUtils.isEmpty(email) && Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

    /** Text that may carry simple HTML markup and line breaks, ready for a TextView. */
    public static CharSequence formatText(String text) {
        if (text == null) {
            return "";
        }
        // Newlines become <br> because HTML folds them into spaces. FROM_HTML_MODE_LEGACY needs
        // API 24.
        return Html.fromHtml(text.replace("\n", "<br>"), Html.FROM_HTML_MODE_LEGACY);
    }
}
