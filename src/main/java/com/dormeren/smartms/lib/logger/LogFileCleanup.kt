package com.dormeren.smartms.lib.logger

import java.io.File

/**
 * Keeps only the newest [maxBackups] archived log files beside this file; names carry the time
 * stamp, so the name order is the age order.
 */
internal fun File.deleteOldFiles(maxBackups: Int) {
    val archived = parentFile?.listFiles(PrefixFilenameFilter(2))?.sortedDescending() ?: return
    archived.drop(maxBackups).forEach { it.delete() }
}
