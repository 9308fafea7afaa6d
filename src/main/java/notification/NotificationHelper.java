package notification;

import android.app.NotificationChannel;

public class NotificationHelper {

    /** A notification channel; the caller registers it with the NotificationManager. */
    public static NotificationChannel createChannel(String id, String name, int importance) {
        // NotificationChannel needs API 26 or higher.
        return new NotificationChannel(id, name, importance);
    }
}
