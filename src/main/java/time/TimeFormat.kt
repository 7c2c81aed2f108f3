package time

import android.content.Context
import com.dormeren.smartms.R
import java.util.Locale

/**
 * A duration in seconds as shown by the settings seek bars: under a minute "15 Seconds",
 * then "mm:ss", and "hh:mm:ss" from one hour up.
 */
fun Int.parseHHMMSS(context: Context): String {
    val hours = this / 3600
    val minutes = this % 3600 / 60
    val seconds = this % 60
    return when {
        this < 60 -> "$this ${context.getString(R.string.seconds)}"
        hours == 0 -> String.format(Locale.getDefault(), "%02d:%02d", minutes, seconds)
        else -> String.format(Locale.getDefault(), "%02d:%02d:%02d", hours, minutes, seconds)
    }
}
