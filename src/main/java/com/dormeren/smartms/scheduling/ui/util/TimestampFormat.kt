package com.dormeren.smartms.scheduling.ui.util

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * Formats this epoch-millisecond timestamp with the given pattern in the default locale
 * (the notification list's "h:mm a" / "H:mm" times).
 */
fun Long.formatTimestamp(format: String): String =
    SimpleDateFormat(format, Locale.getDefault()).format(Date(this))
