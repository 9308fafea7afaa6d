package au.com.garvilor.gisservice.utils

import android.widget.TextView
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/** Shows a map frame's time, e.g. "3:40 pm", in the device's time zone. */
fun formatTimeStamp(textView: TextView, date: Date) {
    // Uses a 12-hour clock in the device's default locale and time zone.
    textView.text = SimpleDateFormat("h:mm a", Locale.getDefault()).format(date)
}
