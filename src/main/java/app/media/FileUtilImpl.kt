/*
 * Wraps the app's file access: content URIs for local files, a MediaPlayer fed either by a secure
 * data source or by a plain cache copy, and path checks, size reads and deletes. The path helpers
 * share one pattern: validate the path with SecureFileUtil, then use java.nio.file on API 26 and
 * above, or SecureFile below it. deleteFile calls isExist on older APIs, and deleteFiles loops
 * over deleteFile and passes only the removed paths to FileSizeReporter. An IOException thrown by
 * validation is logged, and the check then goes ahead as if the path had passed.
 */
package app.media

import android.content.Context
import android.media.MediaPlayer
import android.net.Uri
import android.os.Build
import android.text.SpannableString
import android.util.Pair
import androidx.core.content.FileProvider
import app.async.FileSizeReporter
import app.storage.SecureFileStorage
import app.storage2.AppStorage
import logging.LogHelper
import com.dormeren.smartms.lib.logger.Logger
import com.dormeren.smartms.lib.template.security.SecureFile
import com.dormeren.smartms.lib.template.security.SecureFileUtil
import core.SdkEnvironment
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.nio.file.Files
import java.nio.file.Paths

object FileUtilImpl {
    /**
     * Returns null for a null file; otherwise builds a content URI through the FileProvider whose
     * authority is the package name plus ".provider".
     */
    @JvmStatic
    fun getFileUri(context: Context, file: File?): Uri? {
        return file?.let {
            FileProvider.getUriForFile(context, context.packageName + ".provider", it)
        }
    }

    /**
     * Prefers a FileProvider URI for a local file, and parses fileUrl only when file is null.
     */
    @JvmStatic
    fun getUri(context: Context, file: File?, fileUrl: String?): Uri {
        return if (file != null) {
            FileProvider.getUriForFile(context, context.packageName + ".provider", file)
        } else {
            Uri.parse(fileUrl)
        }
    }

    /**
     * Returns the player paired with the path of any temp file it created. A null URI gives a
     * player with no data source and a null path.
     */
    @JvmStatic
    fun prepareMediaPlayer(context: Context, videoUri: Uri?, fileType: String): Pair<MediaPlayer, String?> {
        val mediaPlayer = MediaPlayer()

        if (videoUri == null) {
            return Pair.create(mediaPlayer, null)
        }

        val dottedAppId = AppStorage.getDottedAppId()
        val headers = FileUtils.getFileSize(context, videoUri)
        val mediaDataSource = SecureFileStorage().getMediaDataSource(context, videoUri, headers)
        var tempFile: File? = null

        // When SecureFileStorage gives no data source, the content is copied into a new cache file
        // named with the fileType extension, and the player reads that path.
        if (mediaDataSource != null) {
            mediaPlayer.setDataSource(mediaDataSource)
        } else {
            try {
                val inputStream = context.contentResolver.openInputStream(videoUri)
                if (inputStream != null) {
                    try {
                        tempFile = File.createTempFile("tempFile", ".$fileType", context.cacheDir)
                        FileOutputStream(tempFile.path, false).use { output ->
                            FileUtils.copyStream(inputStream, output)
                        }
                        mediaPlayer.setDataSource(tempFile.path)
                    } finally {
                        // The input stream is closed whether or not copy or setDataSource throws.
                        FileUtils.closeQuietly(inputStream)
                    }
                }
            } catch (e: IOException) {
                // On an IOException the player is still returned, possibly with no data source
                // set.
                Logger.e(Pair.create("FileUtilImpl", "setMediaPlayer"), "APPLICATION", "GeneralSecurityException occurred")
            }
        }

        // tempFile stays null unless the copy branch created one, so the second element is null on
        // the data-source path.
        return Pair.create(mediaPlayer, tempFile?.path)
    }

    /**
     * Returns false for a null or empty path, a path that fails validation, or an nio delete error
     * such as a missing file.
     */
    @JvmStatic
    fun deleteFile(filePath: String?): Boolean {
        if (filePath.isNullOrEmpty()) {
            return false
        }
        try {
            if (!SecureFileUtil.validateFilePath(SdkEnvironment.sdkState.context, filePath, true)) {
                Logger.w(Pair.create("FileUtilImpl", "deleteFile"), "APPLICATION", "path not valid, symbolic link")
                return false
            }
        } catch (e: IOException) {
            Logger.w(Pair.create("FileUtilImpl", "deleteFile"), "APPLICATION", "IOException occurred")
        }

        if (Build.VERSION.SDK_INT >= 26) {
            try {
                val path = SpannableString(filePath).toString()
                Files.delete(Paths.get(path))
            } catch (e: Exception) {
                return false
            }
        } else {
            val file = SecureFile.createSecureFile(filePath)
            if (file != null && isExist(filePath)) {
                return file.delete()
            }
        }
        return true
    }

    /**
     * Returns 0 for null, invalid, missing or non-regular paths, so a directory reports 0.
     */
    @JvmStatic
    fun getFileSize(filePath: String?): Long {
        if (filePath == null) {
            return 0L
        }

        try {
            if (!SecureFileUtil.validateFilePath(SdkEnvironment.sdkState.context, filePath, true)) {
                Logger.w(Pair.create("FileUtilImpl", "getFileSize"), "APPLICATION", "path not valid, symbolic link")
                return 0L
            }
        } catch (e: IOException) {
            Logger.w(Pair.create("FileUtilImpl", "getFileSize"), "APPLICATION", "IOException occurred")
        }

        if (!isExist(filePath)) {
            return 0L
        }

        val isFile = if (Build.VERSION.SDK_INT >= 26) {
            val path = SpannableString(filePath).toString()
            Files.isRegularFile(Paths.get(path))
        } else {
            SecureFile.createSecureFile(filePath)?.isFile ?: false
        }

        if (!isFile) {
            return 0L
        }

        return if (Build.VERSION.SDK_INT >= 26) {
            // If the nio size read throws, the size comes from SecureFile.length instead.
            try {
                val path = SpannableString(filePath).toString()
                Files.size(Paths.get(path))
            } catch (e: Exception) {
                SecureFile.createSecureFile(filePath)?.length() ?: 0L
            }
        } else {
            SecureFile.createSecureFile(filePath)?.length() ?: 0L
        }
    }

    /**
     * An empty path or one that fails validation reports false without touching the file system.
     */
    @JvmStatic
    fun isExist(localSource: String?): Boolean {
        if (localSource.isNullOrEmpty()) {
            return false
        }

        try {
            if (!SecureFileUtil.validateFilePath(SdkEnvironment.sdkState.context, localSource, true)) {
                Logger.w(Pair.create("FileUtilImpl", "isExist"), "APPLICATION", "path not valid, symbolic link")
                return false
            }
        } catch (e: IOException) {
            Logger.w(Pair.create("FileUtilImpl", "isExist"), "APPLICATION", "IOException occurred")
        }

        return if (Build.VERSION.SDK_INT >= 26) {
            val path = SpannableString(localSource).toString()
            Files.exists(Paths.get(path))
        } else {
            val file = SecureFile.createSecureFile(localSource)
            file?.exists() ?: false
        }
    }

    /**
     * Returns false for an empty list, and true only when every listed path was deleted. For
     * example, with three paths and two deleted, the reporter gets two and the call returns false.
     */
    suspend fun deleteFiles(fileNeedToBeDeleted: ArrayList<String>): Boolean {
        if (fileNeedToBeDeleted.isEmpty()) {
            Logger.w(Pair.create("FileUtilImpl", "deleteFiles"), "APPLICATION", "no files to be deleted")
            return false
        }

        val fileNeedToBeDeletedCount = fileNeedToBeDeleted.size
        Logger.i(Pair.create("FileUtilImpl", "deleteFiles"), "APPLICATION", "${LogHelper.withPrefix(fileNeedToBeDeletedCount, "fileNeedToBeDeleted: ")}")

        val fileReallyDeleted = ArrayList<String>()
        // The loop iterates over this copy instead of the caller's list.
        val epiFileToRemove = ArrayList<String>(fileNeedToBeDeleted)

        for (oldSourceFile in epiFileToRemove) {
            if (deleteFile(oldSourceFile)) {
                fileReallyDeleted.add(oldSourceFile)
            }
        }

        if (fileReallyDeleted.isNotEmpty()) {
            FileSizeReporter.fileDeleted(SdkEnvironment.sdkState.context, fileReallyDeleted)
        }

        return fileReallyDeleted.size == fileNeedToBeDeletedCount
    }
}
