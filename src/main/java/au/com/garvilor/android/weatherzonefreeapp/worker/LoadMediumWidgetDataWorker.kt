package au.com.garvilor.android.weatherzonefreeapp.worker

import android.content.Context
import androidx.work.CoroutineWorker
import androidx.work.WorkerParameters

/**
 * Periodic work of one medium widget (input "app-widget-id"): fetches and caches its weather the way
 * LoadWidgetDataWorker does; the widget redraws from that cache when the work is enqueued again.
 */
class LoadMediumWidgetDataWorker(
  context: Context,
  workerParameters: WorkerParameters
) : CoroutineWorker(context, workerParameters) {
  /**
   * Delegates to a LoadWidgetDataWorker built with the same parameters, so its input and result
   * are the same.
   */
  private val loader = LoadWidgetDataWorker(context, workerParameters)

  override suspend fun doWork(): Result = loader.doWork()
}
