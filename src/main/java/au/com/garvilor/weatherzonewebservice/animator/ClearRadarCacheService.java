package au.com.garvilor.weatherzonewebservice.animator;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import java.io.File;
import java.util.Date;

/**
 * An {@link IntentService} subclass for handling asynchronous task requests in
 * a service on a separate handler thread.
 */
public class ClearRadarCacheService extends IntentService {
    private static final String TAG = "ClrRadarCacheSvc";

    /**
     * onHandleIntent dispatches on these actions, and an intent with any other action does
     * nothing.
     */
    private static final String ACTION_CLEAR_OLD = "au.com.garvilor.android.services.action.CLEAR_OLD";
    private static final String ACTION_CLEAR_ALL = "au.com.garvilor.android.services.action.CLEAR_ALL";

    private static final String EXTRA_CACHE_KEEP_TIME = "au.com.garvilor.android.services.extra.CACHE_KEEP_TIME";

    public ClearRadarCacheService() {
        super("ClearRadarCacheService");
    }

    /**
     * Handle action CLEAR_ALL in the provided background thread.
     */
    private void handleActionClearAll(File rootDir) {
        int removedCount = clearAllCachedFiles(rootDir);

        Log.d(TAG, "Deleted " + removedCount + " cached radar files");
    }

    /**
     * Handle action CLEAR_OLD in the provided background thread with the provided
     * parameters.
     */
    private void handleActionClearOld(File rootDir, long keepTimeMs) {
        int removedCount = removeOldCachedFiles(rootDir, keepTimeMs);

        Log.d(TAG, "Deleted " + removedCount + " cached radar files");
    }

    /**
     * Add an intent to the queue to clear all files in the radar cache
     *
     * @param context
     * @see IntentService
     */
    public static void startActionClearAll(Context context) {
        Intent intent = new Intent(context, ClearRadarCacheService.class);
        intent.setAction(ACTION_CLEAR_ALL);
        context.startService(intent);
    }

    /**
     * Add an intent to the queue to clear any files older than *keepTimeMs* in the radar cache
     *
     * @param context
     * @see IntentService
     */
    public static void startActionClearOld(Context context, long keepTimeMs) {
        Intent intent = new Intent(context, ClearRadarCacheService.class);
        intent.setAction(ACTION_CLEAR_OLD);
        intent.putExtra(EXTRA_CACHE_KEEP_TIME, keepTimeMs);
        context.startService(intent);
    }

    /**
     * Deletes each entry directly inside rootDir and counts only successful deletes. A null
     * rootDir or a failed listing returns 0. File.delete cannot remove a non-empty subdirectory.
     */
    public int clearAllCachedFiles(File rootDir) {
        int removedCount = 0;

        File[] files = rootDir == null ? null : rootDir.listFiles();
        if (files != null) {
            for (File deleteMe : files) {
                if (deleteMe != null && deleteMe.delete()) {
                    removedCount++;
                }
            }
        }

        return removedCount;
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            final String action = intent.getAction();

            File rootDir = AnimatorUtils.getCacheDir(getApplicationContext());

            if (ACTION_CLEAR_OLD.equals(action)) {
                // If the extra is missing the default is 0, so every file modified before now is
                // removed.
                final long keepTimeMs = intent.getLongExtra(EXTRA_CACHE_KEEP_TIME, 0);
                handleActionClearOld(rootDir, keepTimeMs);
            } else if (ACTION_CLEAR_ALL.equals(action)) {
                handleActionClearAll(rootDir);
            }
        }
    }

    /**
     * Remove files older than a specific time in ms from the cache directory
     *
     * @param rootDir
     * @param keepTimeMs maximum time in milliseconds to keep a file
     * @return Number of files deleted
     */
    public int removeOldCachedFiles(File rootDir, long keepTimeMs) {
        int removedCount = 0;

        Date now = new Date();
        // With keepTimeMs 360000 and now at 1,000,000 ms, timeLimit is 640,000, so files last
        // modified before that are deleted.
        long timeLimit = now.getTime() - keepTimeMs;

        File[] files = rootDir == null ? null : rootDir.listFiles();
        if (files == null) return removedCount;

        for (File deleteMe : files) {
            // lastModified returns 0 when the time cannot be read, so such entries always count as
            // old.
            if (deleteMe != null && deleteMe.lastModified() < timeLimit) {
                if (deleteMe.delete()) removedCount++;
            }
        }

        return removedCount;
    }
}
