/*
 * Collects log, report and support files into one zip archive and hands the archive's entries to a
 * callback. build first records sources in a chunk list: a snapshot directory from each log file
 * provider, the reports and voipreports directories if they exist, and then support files. The
 * support files are comments, device information and copies of content-URI attachments, all
 * written before archiving. It then empties the archives directory and builds the zip in memory
 * from the chunk list. It writes that zip through the configured file strategy, deletes files
 * matched by PrefixFilenameFilter(1) in each provider directory, and passes the archive's entries
 * to callback.
 */
package com.dormeren.smartms.lib.logger

import android.content.Context
import android.net.Uri
import android.provider.MediaStore
import com.dormeren.smartms.lib.template.security.SecureFile
import com.dormeren.smartms.lib.template.security.SecureFileUtil
import com.dormeren.smartms.lib.logger.LogDiagnostics
import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileFilter
import java.io.FileNotFoundException
import java.io.IOException
import java.io.InputStream
import java.security.GeneralSecurityException
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * zipFileName becomes the archive name prefix, and an empty value is replaced by
 * "unauthenticated". callback receives the list returned by readEntries on the finished archive.
 */
internal class SupportArchiveBuilder(
    private val context: Context,
    private val comments: String?,
    private val header: String?,
    private val attachments: List<Uri?>?,
    private val zipFileName: String,
    private val callback: (List<Any?>) -> Unit,
) {

    /**
     * The order of steps matters. The support files must exist before the chunk list is zipped,
     * and provider files are deleted only after the archive has been written.
     */
    suspend fun build() {
        val zipFileChunks: MutableList<Any?> = ArrayList()
        // Every source except the voipreports directory, and the archive itself, is read and
        // written with this one strategy.
        val fileStrategy = Logger._loggerConfiguration.ioFileStrategy
        with(zipFileChunks) {
            // Each provider contributes the directory and the optional filter returned by its
            // snapshotLogs call.
            Logger.logFileProviders.forEach { logFileProvider ->
                val (logDir: File, filenameFilter: FileFilter?) = logFileProvider.snapshotLogs()
                add(FilteredDirectoryFileSource(logDir, fileStrategy, filenameFilter))
            }
            val reportsDir = File(Logger.getLogDir("reports"))
            if (reportsDir.exists()) {
                add(
                    FilteredDirectoryFileSource(
                        reportsDir,
                        fileStrategy,
                        SnapshotTempFileFilter(0)
                    )
                )
            }
            val voipReportsDir = File(Logger.getLogDir("voipreports"))
            if (voipReportsDir.exists()) {
                // voipreports uses Logger.defaultFileStrategy instead. When that is null, the
                // directory is left out even if it exists.
                Logger.defaultFileStrategy?.let {
                    add(
                        FilteredDirectoryFileSource(
                            voipReportsDir,
                            it,
                            SnapshotTempFileFilter(0)
                        )
                    )
                }
            }
        }

        with(zipFileChunks) {
            // The support directory path is joined from the configured parent path, the app
            // directory name and "support", with File.separator between the parts.
            val supportDir =
                LogMessageBuilder.buildPath(
                    Logger._loggerConfiguration.appDirectoryParentPath,
                    File.separator,
                    Logger._loggerConfiguration.appDirectoryName,
                    File.separator,
                    "support"
                )

            // An explicit header argument takes precedence. A null header falls back to the
            // configured headerContent, which feeds the device info text.
            val headerContent = header ?: Logger._loggerConfiguration.headerContent

            val content = ArrayList<Any>()
            // A null comments value writes no comments file, but an empty string still produces
            // one.
            comments?.let { commentsText ->
                val commentsFile = SecureFile.createSecureFile(supportDir, "comments.txt")
                writeContent(fileStrategy, commentsFile, commentsText)
                content.add(SingleFileSource(commentsFile, fileStrategy))
            }
            val deviceInfoContent = LogDiagnostics.deviceInfo(headerContent)
            val deviceInfoFile = SecureFile.createSecureFile(supportDir, "DeviceInfo.txt")
            writeContent(fileStrategy, deviceInfoFile, deviceInfoContent)
            content.add(SingleFileSource(deviceInfoFile, fileStrategy))
            // A null attachments list skips this whole step, including the attachment folder. A
            // non-null list, even an empty one, still adds the attachment folder as a source.
            attachments?.let { uris ->
                val attUris = mutableListOf<Uri>()
                uris.filterNotNull().forEach { uri ->
                    attUris.add(uri)
                }
                val copyFilesDestinationDir =
                    File(joinPath(supportDir, File.separator, "attachment"))
                // Files left from an earlier build are deleted first, so the archive carries only
                // this call's attachments.
                if (copyFilesDestinationDir.exists() && copyFilesDestinationDir.isDirectory) {
                    copyFilesDestinationDir.listFiles()?.forEach {
                        it.delete()
                    }
                }

                if (attUris.isNotEmpty()) {
                    val contentResolver = context.contentResolver

                    // The labeled run gives return@copyAttachments a target, so an invalid
                    // destination leaves the whole forEach rather than skipping one URI.
                    run copyAttachments@{
                        // The catch around each URI skips it if the query or openInputStream
                        // throws FileNotFoundException. Any other exception escapes build.
                        attUris.forEach { uri ->
                            try {
                                // Query metadata now
                                var fileName: String? = null
                                val projection = arrayOf(
                                    MediaStore.MediaColumns.DISPLAY_NAME,
                                    MediaStore.MediaColumns.SIZE
                                )
                                // Only the first row's DISPLAY_NAME is read. With no cursor or no
                                // rows, fileName stays null and nothing is copied for that URI.
                                val cursor = contentResolver.query(uri, projection, null, null, null)
                                cursor?.use { cur ->
                                    if (cur.moveToFirst()) {
                                        val nameIdx =
                                            cur.getColumnIndexOrThrow(MediaStore.MediaColumns.DISPLAY_NAME)
                                        fileName = cur.getString(nameIdx)
                                    }
                                }

                                // Open stream and copy
                                val inputStream: InputStream? = contentResolver.openInputStream(uri)
                                inputStream?.use { inStream ->
                                    fileName?.let { displayName ->
                                        val attachmentName = File(displayName).name
                                        // An empty final segment produces no copy, and the loop
                                        // moves on to the next URI.
                                        if (attachmentName.isNotEmpty()) {
                                            val outFile = SecureFile.createSecureFile(
                                                copyFilesDestinationDir.absolutePath,
                                                attachmentName
                                            )
                                            // An IOException thrown during validation is treated
                                            // as an invalid destination, so it also ends the
                                            // copying.
                                            val isValidDestination = try {
                                                SecureFileUtil.validateFilePath(
                                                    context,
                                                    outFile.path,
                                                    true
                                                )
                                            } catch (e: IOException) {
                                                false
                                            }
                                            if (!isValidDestination) {
                                                // an invalid destination stops copying the remaining attachments
                                                return@copyAttachments
                                            }
                                            // A GeneralSecurityException or IOException while
                                            // writing one attachment is caught, and the loop
                                            // continues with the next URI.
                                            try {
                                                fileStrategy.write(
                                                    inStream,
                                                    outFile.absolutePath,
                                                    false
                                                )
                                            } catch (e: GeneralSecurityException) {
                                            } catch (e: IOException) {
                                            }
                                        }
                                    }
                                }
                                try {
                                    inputStream?.close()
                                } catch (_: FileNotFoundException) {
                                }
                            } catch (_: FileNotFoundException) {
                            }

                        }
                    }
                }

                content.add(
                    FilteredDirectoryFileSource(
                        copyFilesDestinationDir,
                        fileStrategy,
                        SnapshotTempFileFilter(0)
                    )
                )
            }
            // The support sources are appended after all provider, reports and voipreports sources
            // in the chunk list.
            addAll(content)
        }

        // Only one archive is kept, because every earlier archive in this directory is deleted
        // before the new one is created.
        val archivesDir = File(Logger.getLogDir("archives"))
        val simpleDateFormat = SimpleDateFormat("yyyyMMdd_HHmmss_SSS", Locale.ENGLISH)

        // remove old archives
        if (archivesDir.exists()) {
            archivesDir.deleteRecursively()
        }
        // create new archives
        archivesDir.mkdirs()
        val now = simpleDateFormat.format(Date())
        val name = zipFileName.ifEmpty { "unauthenticated" }
        val archiveNameNow = LogMessageBuilder.buildFileName(
            fileNamePrefix = name,
            separator = "_",
            fileNameSuffix = now,
            fileExtension = "_log.zip"
        )
        val archiveFile = SecureFile.createSecureFile(archivesDir.absolutePath, archiveNameNow)
        archiveFile.createNewFile()
        // The whole zip is held in memory before it is written. Any exception while zipping or
        // writing is caught, and build still goes on to delete provider files and call callback.
        try {
            ByteArrayOutputStream().use { outputStream ->
                zipFileChunks.toZip(outputStream)
                ByteArrayInputStream(outputStream.toByteArray()).use { inputStream ->
                    fileStrategy.write(inputStream, archiveFile.path, false)
                }
            }
        } catch (_: Exception) {
        }

        // After archiving, each provider directory loses the files accepted by
        // PrefixFilenameFilter(1). The files removed from the attachment folder are handled
        // separately, before copying.
        Logger.logFileProviders.forEach {
            val isOverwrittenDir = it.directory
            val isOverwrittenFilenameFilter = PrefixFilenameFilter(1)
            isOverwrittenDir.listFiles(isOverwrittenFilenameFilter)?.forEach { isOverwrittenFile ->
                isOverwrittenFile.delete()
            }
        }

        // callback runs last, after all deletions, on the coroutine that called build.
        val zipFile = archiveFile.readEntries()
        callback(zipFile)

    }

}
