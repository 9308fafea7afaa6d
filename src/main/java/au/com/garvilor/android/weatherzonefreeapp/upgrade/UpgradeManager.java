package au.com.garvilor.android.weatherzonefreeapp.upgrade;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;

/**
 * Notes the app version the widgets last ran with; checkForUpgrade reports a new install or an
 * update once.
 */
public class UpgradeManager {
    private static final String FILE = "upgrade_prefs";
    private static final String KEY_VERSION = "LastVersionCode";
    private static UpgradeManager sInstance;
    /**
     * The application context, so the singleton holds no activity.
     */
    private final Context context;

    private UpgradeManager(Context context) {
        this.context = context.getApplicationContext();
    }

    public static synchronized UpgradeManager getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new UpgradeManager(context);
        }
        // The context of later calls is ignored.
        return sInstance;
    }

    /** True the first time it runs under a version other than the one it last recorded. */
    public boolean checkForUpgrade() {
        long current;
        try {
            // getLongVersionCode needs API level 28 or later.
            current = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).getLongVersionCode();
        } catch (PackageManager.NameNotFoundException e) {
            // Unreadable package info counts as no upgrade, and nothing is recorded.
            return false;
        }
        SharedPreferences prefs = context.getSharedPreferences(FILE, Context.MODE_PRIVATE);
        // -1 when nothing is stored yet, so a new install reports true once.
        if (prefs.getLong(KEY_VERSION, -1) == current) {
            return false;
        }
        // apply updates memory at once and writes to disk later. A second call in the same process
        // already returns false.
        prefs.edit().putLong(KEY_VERSION, current).apply();
        return true;
    }
}
