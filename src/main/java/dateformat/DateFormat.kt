package dateformat

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * Formats an epoch-millisecond time with the service order's preferred patterns: the date pattern
 * (when given) followed by the time pattern, in the default locale. Without a time pattern the
 * time is shown as "HH:mm".
 */
fun formatDate(timestamp: Long, timeFormat: String?, dateFormat: String?): String {
    val pattern = listOfNotNull(dateFormat, timeFormat ?: "HH:mm").joinToString(" ")
    return SimpleDateFormat(pattern, Locale.getDefault()).format(Date(timestamp))
}
