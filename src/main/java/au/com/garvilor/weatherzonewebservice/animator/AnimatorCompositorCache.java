/*
 * Looks up composited animator frames on local disk. getCompositedFile turns a frame number into a
 * file name inside the radar cache directory and returns that file only if it already exists;
 * otherwise it returns null. Creating the single instance also queues ClearRadarCacheService to
 * delete cache files older than CACHE_KEEP_TIME_MS, so stale frames are pruned once when the
 * instance is first built.
 */
package au.com.garvilor.weatherzonewebservice.animator;

import android.content.Context;
import android.util.Log;

import au.com.garvilor.weatherzonewebservice.model.animator.Animator;

import java.io.File;

public class AnimatorCompositorCache implements AnimatorCompositor {
    private static final String TAG = "AnimatorCache";
    /**
     * 6 * 60 * 1000 = 360000 ms, so files last modified more than six minutes ago count as old.
     */
    private static final long CACHE_KEEP_TIME_MS = 6 * 60 * 1000;
    private static AnimatorCompositorCache sInstance;
    private final Context mContext;

    private AnimatorCompositorCache(Context context) {
        mContext = context;
        clearOldCachedFiles();
    }

    /**
     * The first Context passed is kept; later calls ignore their argument.
     */
    public static AnimatorCompositorCache getInstance(Context context) {
        if (sInstance == null)
            sInstance = new AnimatorCompositorCache(context);
        return sInstance;
    }

    public void clearOldCachedFiles() {
        ClearRadarCacheService.startActionClearOld(mContext, CACHE_KEEP_TIME_MS);
    }

    @Override
    public File getCompositedFile(Animator animator, int frameNumber) {
        if (animator != null) {
            String fileName = animator.getCompositedFileName(frameNumber);
            if (fileName != null) {
                File compositedFile = new File(AnimatorUtils.getCacheDir(mContext), fileName);
                if (compositedFile.isFile()) {
                    Log.d(TAG, "Returning existing cached file: " + compositedFile.getName());
                    return compositedFile;
                } else {
                    Log.d(TAG, "Existing cached file not found.");
                }
            }
        }
        return null;
    }
}
