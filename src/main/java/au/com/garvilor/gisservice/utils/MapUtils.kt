package au.com.garvilor.gisservice.utils

import android.text.format.DateFormat
import android.widget.TextView
import java.util.Date

/**
 * Shows the time of a map or radar frame in the label: the day name, then the time in the
 * device's 12- or 24-hour style, e.g. "Mon 3:40 pm".
 */
fun formatTimeStamp(textView: TextView, date: Date) {
    val day = DateFormat.format("EEE", date)
    val time = DateFormat.getTimeFormat(textView.context).format(date)
    textView.text = "$day $time"
}
