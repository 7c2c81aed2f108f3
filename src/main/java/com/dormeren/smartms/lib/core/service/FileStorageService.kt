package com.dormeren.smartms.lib.core.service

import com.dormeren.smartms.lib.template.file.IOFileStrategy
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import java.io.File

/**
 * Storage and background execution for the file loggers: [primary] is the strategy through which
 * archived log files are written.
 */
class FileStorageService(@JvmField val primary: IOFileStrategy?) {
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)

    /** Copies [file] through [primary] to [destinationPath] in the background, then runs [callback]. */
    fun archive(file: File, callback: () -> Unit, destinationPath: String) {
        scope.launch {
            try {
                file.inputStream().use { primary?.write(it, destinationPath, false) }
            } catch (e: Exception) {
                // The copy is skipped when the file cannot be read or written.
            }
            callback()
        }
    }
}
