/*
 * Keeps one growing TEMP_ log file and rotates it by size. The constructor, and any later read of
 * an empty current file, reuse the newest TEMP_ file within maxFileSize or create a new one.
 * getCurrentFile archives the file once it passes maxFileSize. snapshotLogs copies the live file
 * into a pre_ file through the service's primary strategy.
 */
package com.dormeren.smartms.lib.logger

import com.dormeren.smartms.lib.core.service.FileStorageService
import com.dormeren.smartms.lib.template.file.IOFileStrategy
import com.dormeren.smartms.lib.template.security.SecureFile
import java.io.File
import java.io.FileFilter
import java.io.IOException
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * Rotating file writer which starts a new file in [directory] when [maxFileSize] is exceeded.
 *
 * @param directory log sink.
 * @param service store and execution for coroutines and files.
 * @param maxFileSize the max size of each file.
 * @param maxBackups passed to the cleanup of archived files.
 * @param encrypted whether a header built from [encryptionKey] is written to the log files.
 * @param encryptionKey key from which the file header is built.
 */
internal class RotatingFileLogger(
    internal val directory: File,
    private val service: FileStorageService,
    private val maxFileSize: Long,
    private val maxBackups: Int,
    internal val encrypted: Boolean,
    var encryptionKey: String?
) {
    /**
     * Read by snapshotLogs and archiveFile; only init and getCurrentFile replace it, the latter
     * under the lock.
     */
    private var currentFile: File
    /**
     * Fixed-width fields make name order follow creation order, which findLatestFile relies on.
     */
    private val dateFormat = SimpleDateFormat("yyyyMMdd_HHmmss_SSS", Locale.ENGLISH)

    companion object {
        internal const val END_REASON = "==========================  APP Closed ==========================\n"

        internal const val TEMP_PREFIX = "TEMP_"

        internal const val PRE_PREFIX = "pre_"

        internal const val ROTATING_PREFIX = "debug_secure_"

        internal const val SNAPSHOT_PREFIX = "snapshot_"

        internal const val EXTENSION = ".log"
    }

    init {
        if (!directory.exists()) {
            directory.mkdirs()
        }
        currentFile = findLatestFile()
    }

    private fun createLogFile(): File {
        val date = dateFormat.format(Date())
        val logFile =
            File(directory, "$TEMP_PREFIX$ROTATING_PREFIX$date$EXTENSION")

        logFile.createNewFile()

        if (encrypted) {
            logFile.appendText(LogDiagnostics.headerLine(encryptionKey))
        }

        return logFile
    }

    internal suspend fun snapshotLogs(): Pair<File, FileFilter> {
        // Clears pre_ and snapshot_ files from an earlier snapshot first.
        directory.listFiles(PrefixFilenameFilter(1))?.forEach {
            it.delete()
        }
        val fingerpintTempFile: File = SecureFile.createSecureFile(
            directory.absolutePath,
            currentFile.name.replace(TEMP_PREFIX, SNAPSHOT_PREFIX)
        )
        try {
            currentFile.copyTo(fingerpintTempFile, true)
            val preRotatingFile = SecureFile.createSecureFile(
                directory.absolutePath,
                fingerpintTempFile.name.replace(SNAPSHOT_PREFIX, PRE_PREFIX)
            )
            // The pre_ file is written from the snapshot copy by the primary strategy, then the
            // copy is deleted; an IOException skips the remaining steps, but the pair is still
            // returned.
            fingerpintTempFile.inputStream().use { input ->
                (service.primary as IOFileStrategy).write(input, preRotatingFile.absolutePath, false)
            }
            fingerpintTempFile.delete()
        } catch (e: IOException) {

        }

        // Mode 1 excludes TEMP_ and snapshot_ names, hiding the live file.
        return Pair(directory, SnapshotTempFileFilter(1))
    }

    private fun archiveFile(file: File) {
        // Runs before currentFile is replaced, so this is the archived file's path without TEMP_.
        val prefix = currentFile.absolutePath.replace(TEMP_PREFIX, "")
        // Passed to service.archive; keeps a copy without TEMP_, then calls deleteOldFiles with
        // maxBackups.
        val callback: () -> Unit = {
            file.copyTo(File(file.absolutePath.replace(TEMP_PREFIX, "")), true)
            file.deleteOldFiles(maxBackups)
        }

        service.archive(file, callback, prefix)
    }

    private fun findLatestFile(): File {
        var latestFile: File? = null
        val files = directory.listFiles(PrefixFilenameFilter(0))

        if (files != null && files.isNotEmpty()) {
            // File compares by path, and names from createLogFile share one prefix, so the
            // greatest has the latest timestamp.
            latestFile = files.max()
        }

        // With maxFileSize 1000, a 1000-byte file is reused and a 1001-byte one gets a new file;
        // an encrypted reused file gains a closing line and a new header.
        return if (latestFile != null && latestFile.length() <= maxFileSize) {
            if (encrypted) {
                latestFile.appendText(END_REASON)
                latestFile.appendText(LogDiagnostics.headerLine(encryptionKey))
            }
            latestFile
        } else {
            createLogFile()
        }
    }

    @Synchronized
    internal fun getCurrentFile(): File {
        val size = currentFile.length()
        if (size > maxFileSize) {
            archiveFile(currentFile) // start old file archiving in background
            currentFile = createLogFile()
        } else if (size == 0L) {
            if (!directory.exists()) {
                directory.mkdirs()
            }
            currentFile = findLatestFile()
        }
        return currentFile
    }
}
