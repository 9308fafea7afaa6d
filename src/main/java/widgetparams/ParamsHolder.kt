package widgetparams

import android.appwidget.AppWidgetManager
import android.content.Context

/** The small widget's redraw target: manager, widget id and context. */
data class ParamsHolder(val appWidgetManager: AppWidgetManager, val appWidgetId: Int, val context: Context)
