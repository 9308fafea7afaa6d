/*
 * Resolves the wz_radar folder under the app's cache directory, which both the cache lookup and
 * the cache-clearing service use.
 */
package au.com.garvilor.weatherzonewebservice.animator;

import android.content.Context;

import java.io.File;

public class AnimatorUtils {

    private static final String CACHE_DIR = "wz_radar/";


    public static File getCacheDir(Context context) {
        File cacheDir = new File(context.getCacheDir(), CACHE_DIR);

        if (cacheDir.exists()) {
            cacheDir.delete();
        }

        cacheDir.mkdirs();
        return cacheDir;
    }
}
