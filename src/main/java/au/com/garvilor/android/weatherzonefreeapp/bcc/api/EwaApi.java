package au.com.garvilor.android.weatherzonefreeapp.bcc.api;

import android.net.Uri;
import android.text.TextUtils;

import bccapi.LanguageSettings;

/**
 * Links into the council's web portal.
 */
public class EwaApi {
    private static EwaApi instance;

    /**
     * Synchronized, so concurrent first calls create only one instance.
     */
    public static synchronized EwaApi getInstance() {
        if (instance == null) {
            instance = new EwaApi();
        }
        return instance;
    }

    /**
     * The portal address with the user's language, e.g. ".../resetpw/pre?lang=en".
     */
    public String formatPortalUri(String url) {
        String lang = LanguageSettings.getInstance().getLanguage();
        // With no language set (null or empty), the address is returned unchanged.
        if (TextUtils.isEmpty(lang)) {
            return url;
        }
        // This appends rather than replaces, so an address that already has lang gets a second
        // one.
        return Uri.parse(url).buildUpon().appendQueryParameter("lang", lang).build().toString();
    }
}
