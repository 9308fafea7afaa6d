package scheduling

import androidx.work.WorkManager
import au.com.garvilor.android.weatherzonefreeapp.worker.LoadSmallWidgetDataWorker

/** Cancels a small widget's periodic data work (the unique name WeatherWidgetSmall gives it). */
object WidgetWorkScheduler {
  fun cancelWidgetWork(workManager: WorkManager, appWidgetId: Int) {
    // The name must equal the one the work was enqueued under, e.g.
    // "LoadSmallWidgetDataWorker:widget-id-7", or nothing is cancelled.
    workManager.cancelUniqueWork("${LoadSmallWidgetDataWorker::class.simpleName}:widget-id-$appWidgetId")
  }
}
