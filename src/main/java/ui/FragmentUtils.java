package ui;

import android.app.Activity;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.text.TextUtils;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import java.util.Locale;

public class FragmentUtils {

    /** Shows the activity's texts in the given language (e.g. "en", "zh"). */
    public static void applyLanguage(Activity activity, String lang) {
        // Null or empty keeps the current language.
        if (TextUtils.isEmpty(lang)) {
            return;
        }
        Locale locale = new Locale(lang);
        // The JVM default is set too, so formatting that reads Locale.getDefault() follows the
        // chosen language.
        Locale.setDefault(locale);
        Resources resources = activity.getResources();
        // This is a copy, so the resources' own configuration isn't changed before
        // updateConfiguration applies it.
        Configuration configuration = new Configuration(resources.getConfiguration());
        configuration.setLocale(locale);
        resources.updateConfiguration(configuration, resources.getDisplayMetrics());
    }

    /** Puts the fragment into the container unless the container already holds one. */
    public static void addFragment(FragmentManager manager, Fragment fragment, int containerId) {
        // A filled container is left alone, e.g. after the activity is recreated with its fragment
        // restored, so no second fragment is stacked on it.
        if (manager.findFragmentById(containerId) == null) {
            manager.beginTransaction().add(containerId, fragment).commit();
        }
    }
}
