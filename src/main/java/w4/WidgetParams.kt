package w4

import android.appwidget.AppWidgetManager
import android.content.Context

/** The medium widget's redraw target: manager, widget id and context. */
data class WidgetParams(val appWidgetManager: AppWidgetManager, val appWidgetId: Int, val context: Context)
