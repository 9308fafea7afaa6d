package t6

import androidx.work.WorkManager
import au.com.garvilor.android.weatherzonefreeapp.worker.LoadMediumWidgetDataWorker

/** Cancels a medium widget's periodic data work (the unique name WeatherWidgetMedium gives it). */
object WorkCanceller {
  fun cancelWidgetWork(workManager: WorkManager, appWidgetId: Int) {
    // The name must equal the one the work was enqueued under, e.g. "<qualified worker
    // name>:widget-id-7", or nothing is cancelled.
    workManager.cancelUniqueWork("${LoadMediumWidgetDataWorker::class.qualifiedName}:widget-id-$appWidgetId")
  }
}
