package au.com.garvilor.android.weatherzonefreeapp.appwidgets.widgets

import android.content.Context
import androidx.work.CoroutineWorker
import androidx.work.ListenableWorker
import androidx.work.WorkerParameters

class DelayedWidgetWorker(appContext: Context, workerParams: WorkerParameters) :
    CoroutineWorker(appContext, workerParams) {

    /**
     * Always reports success, so WorkManager never retries or marks this work as failed.
     */
    override suspend fun doWork(): Result {
        // No widget update is done here; the work completes immediately
        return Result.success()
    }

    companion object
}
