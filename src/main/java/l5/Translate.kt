package l5

import android.widget.TextView

/**
 * Texts of the council screens in the user's language. No translation service can be reached
 * here, so the text is handed back as it is.
 */
fun translateText(text: String, targetLang: String, callback: (String) -> Unit) {
    // The callback runs before this returns, with the same text.
    callback(text)
}

fun translateView(view: TextView, lang: String) {
    // The view is updated before translateView returns.
    translateText(view.text.toString(), lang) { translated -> view.text = translated }
}
