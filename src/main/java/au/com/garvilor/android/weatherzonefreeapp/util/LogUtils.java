package au.com.garvilor.android.weatherzonefreeapp.util;

/** Logging of the locations screens; see {@link Logger}. */
public class LogUtils {

    public static void log(int priority, String tag, String msg) {
        Logger.log(priority, tag, msg);
    }

    public static void logException(String tag, String msg, Exception e) {
        Logger.error(tag, msg, e);
    }
}
