/*
 * Cancels any leftover repeating alarm that broadcast the small widget's scheduled-update action,
 * then cancels its PendingIntent as well.
 */
package alarms

import android.app.AlarmManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import au.com.garvilor.android.weatherzonefreeapp.appwidgets.widgets.WeatherWidgetSmall

/** Clean-up of the alarm that sent the small widget's SCHEDULED_UPDATE before WorkManager did its updates. */
object WidgetUtils {
  fun cancelRecurringAlarm(context: Context, requestCode: Int) {
    val intent = Intent(context, WeatherWidgetSmall::class.java)
      .setAction("au.com.garvilor.android.weatherzonefreeapp.WeatherWidgetSmall.SCHEDULED_UPDATE")
    // FLAG_NO_CREATE makes getBroadcast return null rather than create a PendingIntent, so the
    // method returns early when nothing matches. A match needs the same request code, component
    // and action.
    val pendingIntent = PendingIntent.getBroadcast(
      context, requestCode, intent, PendingIntent.FLAG_NO_CREATE or PendingIntent.FLAG_IMMUTABLE
    ) ?: return
    (context.getSystemService(Context.ALARM_SERVICE) as AlarmManager).cancel(pendingIntent)
    pendingIntent.cancel()
  }
}
