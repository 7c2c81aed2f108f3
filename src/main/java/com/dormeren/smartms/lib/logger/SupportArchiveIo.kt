package com.dormeren.smartms.lib.logger

import com.dormeren.smartms.lib.template.file.IOFileStrategy
import java.io.File
import java.io.OutputStream
import java.util.zip.ZipEntry
import java.util.zip.ZipOutputStream

/**
 * File helpers of [SupportArchiveBuilder]: paths, names, writing the texts and zipping the sources.
 */
internal object LogMessageBuilder {
    fun buildPath(vararg parts: String?): String = parts.joinToString("") { it.orEmpty() }

    fun buildFileName(fileNamePrefix: String, separator: String, fileNameSuffix: String, fileExtension: String): String =
        fileNamePrefix + separator + fileNameSuffix + fileExtension
}

internal fun joinPath(vararg parts: String?): String = LogMessageBuilder.buildPath(*parts)

internal fun writeContent(fileStrategy: IOFileStrategy, file: File, content: String) {
    fileStrategy.write(content, file.absolutePath, false)
}

/**
 * Writes every [SingleFileSource] and every file of each [FilteredDirectoryFileSource] into one zip,
 * read through the source's strategy; directory files go under the directory's name.
 */
internal fun List<Any?>.toZip(outputStream: OutputStream) {
    ZipOutputStream(outputStream).use { zip ->
        fun put(file: File, entryName: String, strategy: IOFileStrategy) {
            zip.putNextEntry(ZipEntry(entryName))
            strategy.read(file.absolutePath).use { it.copyTo(zip) }
            zip.closeEntry()
        }
        forEach { source ->
            when (source) {
                is SingleFileSource -> source.file?.takeIf { it.isFile }?.let { put(it, it.name, source.ioFileStrategy) }
                is FilteredDirectoryFileSource -> source.directory.listFiles(source.filter)?.filter { it.isFile }?.forEach {
                    put(it, source.directory.name + "/" + it.name, source.ioFileStrategy)
                }
            }
        }
    }
}

/**
 * The archive as the list of files its reader uploads (ReportUploadCallback takes the first one as
 * a File); empty when nothing was written. It is written through the file strategy (encrypted), so
 * it is not opened as a zip here.
 */
internal fun File.readEntries(): List<Any?> =
    if (isFile && length() > 0) listOf(this) else emptyList()
