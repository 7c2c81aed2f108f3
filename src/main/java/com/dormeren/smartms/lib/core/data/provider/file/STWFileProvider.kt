/*
 * Serves stored files read-only to other apps as a ContentProvider. Each call maps its Uri to a
 * file entry with resolveFileEntry, and query and getType answer from that entry's name, size and
 * MIME type. openFile refuses every mode but "r" and checks the entry and the file on disk. For
 * local paths it reads the file through SecureFileStorage into a MemoryFileCache or DiskFileCache
 * descriptor; any other path is opened straight from SecureFile. Insert, delete and update change
 * nothing.
 */
package com.dormeren.smartms.lib.core.data.provider.file

import android.content.ContentProvider
import android.content.ContentValues
import android.database.Cursor
import android.database.MatrixCursor
import android.net.Uri
import android.os.Build
import android.os.ParcelFileDescriptor
import android.provider.OpenableColumns
import android.util.Pair
import app.storage2.AppStorage
import com.dormeren.smartms.lib.logger.Logger
import com.dormeren.smartms.lib.template.security.SecureFile
import filecache.DiskFileCache
import app.provider.MemoryFileCache
import app.media.CommonUtil
import app.media.FileUtilImpl
import app.media.FileUtils
import resolver.resolveFileEntry
import java.io.FileInputStream
import app.storage.SecureFileStorage
import java.io.FileNotFoundException
import java.io.IOException
import kotlin.math.abs

class STWFileProvider: ContentProvider() {

  override fun onCreate(): Boolean {
    Logger.i(Pair.create("STWFileProvider", "onCreate"), "FILE", "onCreate()")
    return true
  }

  /**
   * Returns null when there is no context, the Uri resolves to no entry, the entry size is zero or
   * less, or the path is null, empty or missing on disk.
   */
  @Throws(FileNotFoundException::class)
  override fun openFile(uri: Uri, mode: String): ParcelFileDescriptor? {
    Logger.d(Pair.create("STWFileProvider", "openFile"), "FILE", "uri : $uri")
    // Only the exact mode "r" passes, so "rw" or "w" raise SecurityException, which is not a
    // FileNotFoundException.
    if ("r" != mode) {
      Logger.w(
          Pair.create("STWFileProvider", "openFile"),
          "FILE",
          "Can only open files for write : mode = $mode")
      throw SecurityException("Read-Only is permitted")
    }
    val context = context ?: return null
    val fileEntry = context.resolveFileEntry(uri) ?: return null
    if (fileEntry.size <= 0) return null
    val filePath = fileEntry.path

    if (filePath == null || filePath.isEmpty()) return null

    if (!FileUtilImpl.isExist(filePath)) {
      Logger.w(Pair.create("STWFileProvider", "getParcelFileDescriptor"), "FILE", "File does not exist")
      return null
    }

    if (AppStorage.isLocalPath(filePath)) {
      val fileSize = FileUtilImpl.getFileSize(filePath).toInt()
      val sdkInt = Build.VERSION.SDK_INT
      // From Android 11 on, a file with a known size goes through the size-aware cache
      val memoryFileCache: MemoryFileCache?
      val diskFileCache: DiskFileCache?
      if (sdkInt >= Build.VERSION_CODES.R && fileSize > 0) {
        memoryFileCache = MemoryFileCache(context)
        diskFileCache = null
      } else {
        diskFileCache = DiskFileCache(context)
        memoryFileCache = null
      }
      return try {
        // use closes the input stream once the descriptor is built, and a null stream from read
        // makes openFile return null.
        SecureFileStorage().read(filePath)?.use { inputStream ->
          val hashCode = filePath.hashCode()
          // The cache name comes from the path hash with its sign dropped, so a hash of -5 gives
          // "5".
          val fileName = (if (hashCode < 0) abs(hashCode) else hashCode).toString()
          if (sdkInt >= Build.VERSION_CODES.R && fileSize > 0) {
            memoryFileCache?.let {
              CommonUtil.obtainMemoryFileDescriptor(it, fileName, ParcelFileDescriptor.MODE_READ_ONLY, inputStream)
            }
          } else {
            diskFileCache?.createParcelFileDescriptor(fileName, inputStream as FileInputStream)
          }
        }
      } catch (e: IOException) {
        Logger.e(Pair.create("ParcelFileDescriptorImpl", "getParcelFileDescriptor"), e, "ATTACHMENT", "IOException when try to open attachment ")
        throw FileNotFoundException("Error opening file")
      }
    } else {
      // Paths that are not local skip the caches and are opened directly as a read-only
      // descriptor.
      return ParcelFileDescriptor.open(SecureFile.createSecureFile(filePath), ParcelFileDescriptor.MODE_READ_ONLY)
    }
  }

  /**
   * Builds a one-row cursor for the resolved entry and returns null if the Uri resolves to
   * nothing. A null or empty projection becomes DISPLAY_NAME and SIZE. Unknown columns stay null,
   * so the projection ["_size","x"] gives the row [size, null].
   */
  override fun query(uri: Uri, projection: Array<String>?, selection: String?, selectionArgs: Array<String>?, sortOrder: String?): Cursor? {
    Logger.d(Pair.create("STWFileProvider", "query"), "FILE", "uri : $uri")
    val context = context
    val fileEntry = context.resolveFileEntry(uri)
    if (fileEntry != null) {
      var projectionTmp = projection?.clone()
      if (projectionTmp == null || projectionTmp.isEmpty()) {
        projectionTmp = arrayOf(OpenableColumns.DISPLAY_NAME, OpenableColumns.SIZE)
      }
      val cursor = MatrixCursor(projectionTmp, 1)
      val resultObject = arrayOfNulls<Any>(projectionTmp.size)
      for (index in projectionTmp.indices) {
        when  {
          OpenableColumns.DISPLAY_NAME == projectionTmp[index] -> resultObject[index] = fileEntry.name
          OpenableColumns.SIZE == projectionTmp[index] -> resultObject[index] = fileEntry.size
          else -> continue
        }
      }
      cursor.addRow(resultObject)
      return cursor
    }
    return null
  }

  /**
   * Gives the entry's MIME type, or null when the Uri resolves to no entry.
   */
  override fun getType(uri: Uri): String? {
    val fileEntry = context.resolveFileEntry(uri)
    return fileEntry?.mimeType
  }

  /**
   * Write operations are no-ops: insert returns null and delete and update report 0 rows.
   */
  override fun insert(uri: Uri, values: ContentValues?): Uri? = null

  override fun delete(uri: Uri, selection: String?, selectionArgs: Array<String>?): Int = 0

  override fun update(uri: Uri, values: ContentValues?, selection: String?, selectionArgs: Array<String>?): Int = 0
}
