package app.media

import android.content.Context
import android.database.sqlite.SQLiteException
import android.net.Uri
import android.os.Build
import android.text.SpannableString
import android.text.TextUtils
import android.util.Pair
import android.webkit.MimeTypeMap
import app.async.FileSizeReporter
import app.storage.SecureFileStorage
import app.storage2.AppStorage
import com.dormeren.smartms.lib.logger.Logger
import com.dormeren.smartms.lib.template.security.SecureFile
import com.dormeren.smartms.lib.template.security.SecureFileUtil
import core.SdkEnvironment
import java.io.Closeable
import java.io.File
import java.io.FileFilter
import java.io.FileInputStream
import java.io.FileNotFoundException
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStream
import java.io.InputStreamReader
import java.io.OutputStream
import java.io.Reader
import java.io.StringWriter
import java.nio.file.Files
import java.nio.file.Paths
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale

object FileUtils {

    val separator: Char

    init {
        // File.separatorChar is the platform separator, which is '/' on Android. removeExtension
        // uses it to tell directory dots from extension dots.
        separator = File.separatorChar
    }

    /** Whether a file or folder stands at this path; a blank path names none. */
    @JvmStatic
    fun exists(path: String?): Boolean {
        if (path == null || StringUtil.isBlank(path)) return false
        return com.dormeren.smartms.lib.template.security.SecureFile.createSecureFile(path).exists()
    }

    @JvmStatic
    fun getFileName(uri: String?): String? {
        if (StringUtil.isBlank(uri)) {
            Logger.w(Pair.create("FileUtil", "getName"), "ATTACHMENT", "uri is null or empty!")
            return null
        }
        try {
            if (!com.dormeren.smartms.lib.template.security.SecureFileUtil.validateFilePath(
                    SdkEnvironment.sdkState.context,
                    uri,
                    true
                )
            ) {
                Logger.w(
                    Pair.create("FileUtil", "getName"),
                    "APPLICATION",
                    "path not valid, symbolic link"
                )
                return null
            }
        } catch (io: IOException) {
            Logger.w(Pair.create("FileUtil", "getName"), "APPLICATION", "IOException occurred")
        }

        var uriAsAString: String? = null
        if (TextUtils.isEmpty(uri)) {
            uriAsAString = null
        } else if (uri!!.startsWith("file://") && uri.length > 7) {
            uriAsAString = Uri.decode(uri.substring(7))
        } else {
            uriAsAString = Uri.decode(uri)
        }
        var retVal: String? = null
        if (uriAsAString != null) {
            val secureFile = SecureFile.createSecureFile(uriAsAString)
            if (secureFile != null) {
                retVal = secureFile.name
            }
        }
        return retVal
    }

    @JvmStatic
    fun getMimeType(path: String?): String? {
        if (StringUtil.isBlank(path)) {
            Logger.d(
                Pair.create("FileUtil", "getMIMEType"),
                "APPLICATION",
                "path is null "
            )
            return null
        }
        Logger.d(
            Pair.create("FileUtil", "getMIMEType"),
            "APPLICATION",
            "getMIMEType for path : $path"
        )
        // The last dot wins: "photo.tar.JPG" gives the extension "jpg" after lowercasing.
        val indexOfExtensionStart = path!!.lastIndexOf(".")
        if (indexOfExtensionStart < 0) {
            // A path with no dot gets the wildcard type rather than null.
            return "*/*"
        }
        val extensionFromFileName = path.substring(indexOfExtensionStart + 1).lowercase(Locale.getDefault())
        var mimeType: String? = null
        if (!StringUtil.isBlank(extensionFromFileName)) {
            mimeType = MimeTypes.getMimeType(extensionFromFileName)
            if (!StringUtil.isBlank(mimeType)) {
                return mimeType
            }
        }
        if (!StringUtil.isBlank(path)) {
            // Fallback for when the text after the last dot is not a known extension, for example
            // when the dot is in a directory name or is followed by a query string.
            mimeType = MimeTypes.getMimeType(
                MimeTypeMap.getFileExtensionFromUrl(path!!)
            )
        }
        return mimeType
    }

    /**
     * get the path extension.
     *
     * @param path
     * @return
     */
    @JvmStatic
    fun getFileExtension(path: String?): String? {
        var fileExtension = ""
        if (StringUtil.isBlank(path)) {
            return ""
        }
        // Returns the text after the last dot: "archive.tar.gz" gives "gz". A trailing dot or no
        // dot at all gives "".
        if (path!!.lastIndexOf(".") != -1) {
            fileExtension = path.substring(path.lastIndexOf(".") + 1, path.length)
        }
        return fileExtension
    }

    /**
     * get the stored file path size
     *
     * @param filePath
     * @return
     */
    @JvmStatic
    fun getStoredFileSize(filePath: String?): Long {
        if (filePath == null || filePath.isEmpty()) {
            return 0
        }
        // A size recorded by FileSizeReporter takes precedence. The file on disk is only measured
        // when no record exists.
        var fileInfo =
            FileSizeReporter.getFile(SdkEnvironment.sdkState.context, filePath)
        if (fileInfo != null) {
            return fileInfo.size
        } else {
            return FileUtilImpl.getFileSize(filePath)
        }
    }

    /**
     * remove the file extension from the path
     *
     * @param path
     * @return
     */
    @JvmStatic
    fun removeExtension(path: String?): String? {
        if (path == null || StringUtil.isBlank(path)) {
            return null
        }
        var index = path.lastIndexOf('.')
        val lastSeparator = path.lastIndexOf(separator)
        // A dot before the last separator belongs to a directory name. So "/a.b/c" is returned
        // unchanged, while "/x/file.txt" becomes "/x/file".
        if (lastSeparator > index) {
            index = -1
        }
        return if (index == -1) {
            path
        } else {
            path.substring(0, index)
        }
    }

    @JvmStatic
    fun getFileSize(context: Context, uri: Uri?): Long {
        var size: Long = 0
        if (uri == null) {
            return 0
        }

        // If uri is a file.
        if (uri.toString().startsWith("file://")) {
            return FileUtilImpl.getFileSize(uri.toString())
        }

        // uri is not a file, query the size from the content resolver.
        try {
            val projection = arrayOf(android.provider.MediaStore.MediaColumns.SIZE)
            val cursor = context.getContentResolver().query(uri, projection, null, null, null)
            if (cursor != null) {
                if (cursor.moveToNext()) {
                    size = cursor.getLong(0)
                }
                cursor.close()
            }
        } catch (e: SQLiteException) {
            Logger.w(
                Pair.create("FileUtil", "getFileSize"),
                "APPLICATION",
                "cannot get size from cusor" + e.message
            )
            // Some providers reject the SIZE column. The fallback reads the DATA path and measures
            // that file instead.
            try {
                val projection = arrayOf(android.provider.MediaStore.MediaColumns.DATA)
                val cursor = context.getContentResolver().query(uri, projection, null, null, null)
                if (cursor != null) {
                    if (cursor.moveToNext()) {
                        size = FileUtilImpl.getFileSize(cursor.getString(0))
                    }
                    cursor.close()
                }
            } catch (ex: Exception) {
                Logger.w(
                    Pair.create("FileUtil", "getFileSize"),
                    "APPLICATION",
                    "cannot get size from data " + e.message
                )
            }

        }

        return size
    }

    /**
     * return the crash file for the given date: either the existing file of that day or a new one.
     *
     * @param currentDate
     * @return
     */
    @JvmStatic
    fun getOrCreateCrashFile(currentDate: Date): Pair<Boolean, File>? {
        val filePath = AppStorage.getReportsDir()
        val secureFilePath = SecureFile.createSecureFile(filePath)
        val secureFiles = secureFilePath?.listFiles()
        if (secureFiles == null || secureFiles.isEmpty()) {
            val fileName = "crash-" + DateUtil.formatDate(
                "yyyy-MM-dd",
                currentDate
            ) + ".log"
            Logger.d(
                Pair.create("FileUtil", "getOrCreateCrashFile"), "APPLICATION", "getOrCreateCrashFile : " +
                        "new file : $fileName"
            )
            return Pair.create(
                false, SecureFile.createSecureFile(
                    filePath,
                    fileName
                )
            )
        } else {
            // Only the first listed entry is examined. listFiles gives no order, so the reports
            // directory is expected to hold at most one crash file.
            val currentFile = secureFiles[0]
            if (currentFile != null && currentFile.exists()) {
                var currentFileName = currentFile.name
                Logger.d(
                    Pair.create("FileUtil", "getOrCreateCrashFile"), "APPLICATION", "getOrCreateCrashFile : " +
                            "currentFileName : $currentFileName"
                )
                if (!StringUtil.isBlank(currentFileName)) {
                    // Strips the prefix and suffix to leave the yyyy-MM-dd part. For
                    // "crash-<yyyy-MM-dd>.log" this leaves just the date. replace removes every
                    // occurrence, not only the leading or trailing one.
                    currentFileName = currentFileName.replace("crash-", "")
                    currentFileName = currentFileName.replace(".log", "")
                    Logger.d(
                        Pair.create("FileUtil", "getOrCreateCrashFile"), "APPLICATION", "getOrCreateCrashFile : " +
                                "current date of existing file : $currentFileName"
                    )
                    try {
                        val date = SimpleDateFormat("yyyy-MM-dd", DateUtil.ENGLISH_LOCALE).parse(currentFileName)
                        val calendarCurrentDate = Calendar.getInstance()
                        val calendarCurrentFileDate = Calendar.getInstance()
                        calendarCurrentDate.time = currentDate
                        calendarCurrentFileDate.time = date
                        // Year and day-of-year are compared in the default time zone. Times within
                        // the same calendar day count as the same day.
                        val isSameDay =
                            calendarCurrentDate[Calendar.YEAR] == calendarCurrentFileDate[Calendar.YEAR] && calendarCurrentDate[Calendar.DAY_OF_YEAR] == calendarCurrentFileDate[Calendar.DAY_OF_YEAR]
                        Logger.d(
                            Pair.create("FileUtil", "getOrCreateCrashFile"), "APPLICATION",
                            "getOrCreateCrashFile : isSameDay : $isSameDay"
                        )
                        if (isSameDay) {
                            // The Boolean reports whether the returned file already exists for
                            // today. false means a new file name that has not been written yet.
                            return Pair.create(true, currentFile)
                        } else {
                            // logs belong to previous day. delete and create new one for today.
                            deleteRecursively(currentFile, ArrayList())
                            val fileName =
                                "crash-" + DateUtil.formatDate(
                                    "yyyy-MM-dd",
                                    currentDate
                                ) + ".log"
                            Logger.d(
                                Pair.create("FileUtil", "getOrCreateCrashFile"), "APPLICATION",
                                "getOrCreateCrashFile : new file : $fileName"
                            )
                            return Pair.create(
                                false,
                                SecureFile.createSecureFile(filePath, fileName)
                            )
                        }
                    } catch (e: ParseException) {
                        Logger.e(
                            Pair.create("FileUtil", "getOrCreateCrashFile"),
                            "APPLICATION", e.message, e
                        )
                        // An unparsable name returns null and leaves the existing file untouched.
                        return null
                    }
                }

                return null
            }
            return null
        }
    }

    /**
     * clean directory and delete all files from files list.
     * @param directory
     * directory path
     * @throws IOException
     * in case cleaning is unsuccessful
     */
    @JvmStatic
    @Throws(IOException::class)
    fun cleanDirectory(directory: File) {
        if (!directory.exists()) {
            val message = "$directory does not exist"
            throw IllegalArgumentException(message)
        }

        if (!directory.isDirectory()) {
            val message = "$directory is not a directory"
            throw IllegalArgumentException(message)
        }

        // listFiles returns null when the listing fails, which is turned into an IOException.
        val files = directory.listFiles() ?: // null if security restricted
            throw IOException("Failed to list contents of " + directory.path)
        val listPathAllDelete = ArrayList<String>()
        for (file in files) {
            // Non-empty subdirectories cannot be deleted by File.delete(), so they stay and only a
            // warning is logged.
            if (!file.delete()) {
                Logger.w(
                    Pair.create("FileUtil", "renameThumbnailFile"), "APPLICATION",
                    "an error occurred when trying to delete file"
                )
            } else {
                listPathAllDelete.add(file.absolutePath)
            }
        }
        // Only paths that were actually deleted are reported, so the size bookkeeping stays in
        // line with disk.
        FileSizeReporter.fileDeleted(
            SdkEnvironment.sdkState.context,
            listPathAllDelete
        )
    }

    /**
     * Copies a file. If the destination file's parent directory does not exist, it is (recursively) created.
     *
     * @throws IOException if an error occurs,
     * or the destination directory could not be created
     */
    @JvmStatic
    @Throws(IOException::class)
    fun copyFile(srcFile: File, destFile: File) {
        if (srcFile.isDirectory()) {
            throw IOException("Source '$srcFile' exists but is a directory")
        }
        // Comparing canonical paths stops a copy onto itself. Otherwise opening the output stream
        // would truncate the source before it is read.
        if (srcFile.getCanonicalPath() == destFile.getCanonicalPath()) {
            throw IOException("Source '$srcFile' and destination '$destFile' are the same")
        }
        val parentFile = destFile.getParentFile()
        if (parentFile != null) {
            // mkdirs returns false when the directory already exists, so isDirectory tells that
            // case apart from a real failure.
            if (!parentFile.mkdirs() && !parentFile.isDirectory()) {
                throw IOException("Destination '$parentFile' directory cannot be created")
            }
        }
        // A destination that exists but is read-only is rejected here, before any stream is
        // opened.
        if (destFile.exists() && destFile.canWrite() == false) {
            throw IOException("Destination '$destFile' exists but is read-only")
        }
        doCopyFile(srcFile, destFile)
    }

    /**
     * Copies a directory to a new location preserving the file dates.
     *
     *
     * This method copies the contents of the source directory into the
     * specified destination directory.
     *
     *
     * The destination directory is created if it does not exist.
     * If the destination directory did exist, then this method merges
     * the source with the destination, with the source taking precedence.
     *
     *
     * <h4>Example: Copy directories only</h4>
     * <pre>
     * // only copy the directory structure
     * FileUtils.copyDirectory(srcDir, destDir, new FileFilter() {
     * public boolean accept(File pathname) {
     * return pathname.isDirectory();
     * }
     * });
    </pre> *
     *
     * <h4>Example: Copy directories and txt files</h4>
     * <pre>
     * // Create a filter for ".txt" files
     * FileFilter txtSuffixFilter = new FileFilter() {
     * public boolean accept(File pathname) {
     * if (pathname.isDirectory()) {
     * return true;
     * }
     * String filename = pathname.getName();
     * return filename.endsWith(".txt");
     * }
     * };
     *
     * // Create a filter for either directories or ".txt" files
     * FileFilter filter = new FileFilter() {
     * public boolean accept(File pathname) {
     * return pathname.isDirectory() || txtSuffixFilter.accept(pathname);
     * }
     * };
     *
     * // Copy using the filter
     * FileUtils.copyDirectory(srcDir, destDir, filter);
    </pre> *
     *
     * @param srcDir       an existing directory to copy, must not be `null`
     * @param destDir      the new directory, must not be `null`
     * @param fileFilter   the file filter to use (null means all files)
     */
    @JvmStatic
    @Throws(IOException::class)
    fun copyDirectory(srcDir: File, destDir: File, fileFilter: FileFilter?) {
        // A missing source is logged and treated as nothing to copy, not as an error.
        if (srcDir.exists() == false) {
            Logger.i(
                Pair.create("FileUtil", "copyDirectory"), "APPLICATION",
                "Source '$srcDir' doesn't exist"
            )
            return
        }
        if (srcDir.isDirectory() == false) {
            throw IOException("Source '$srcDir' exists but is not a directory")
        }
        if (srcDir.getCanonicalPath() == destDir.getCanonicalPath()) {
            throw IOException("Source '$srcDir' and destination '$destDir' are the same")
        }

        // Cater for destination being directory within the source directory
        var exclusionList: ArrayList<String>? = null
        // If the destination lies inside the source, the paths that the top-level entries will be
        // copied to are recorded first. Recursion then skips them, so the new copy is not copied
        // into itself. The test is a prefix match on the canonical path strings.
        if (destDir.getCanonicalPath().startsWith(srcDir.getCanonicalPath())) {
            // The filter is applied here as well, so only entries that will actually be copied are
            // recorded.
            val srcFiles = if (fileFilter == null) srcDir.listFiles() else srcDir.listFiles(fileFilter)
            if (srcFiles != null && srcFiles.size > 0) {
                exclusionList = ArrayList(srcFiles.size)
                for (srcFile in srcFiles) {
                    val copiedFile = File(destDir, srcFile.name)
                    exclusionList.add(copiedFile.getCanonicalPath())
                }
            }
        }
        doCopyDirectory(srcDir, destDir, fileFilter, exclusionList)
    }

    /**
     * Internal copy directory method.
     *
     * @param srcDir         the validated source directory, must not be `null`
     * @param destDir        the validated destination directory, must not be `null`
     * @param filter         the filter to apply, null means copy all directories and files
     * @param exclusionList  List of files and directories to exclude from the copy, may be null
     * @throws IOException if an error occurs
     */
    @JvmStatic
    @Throws(IOException::class)
    fun doCopyDirectory(
        srcDir: File, destDir: File, filter: java.io.FileFilter?,
        exclusionList: ArrayList<String>?
    ) {

        val srcFiles = if (filter == null) srcDir.listFiles() else srcDir.listFiles(filter)

        if (srcFiles == null) { // null if abstract pathname does not denote a directory, or if an I/O error occurs
            throw IOException("Failed to list contents of " + srcDir.getPath())
        }
        if (destDir.exists()) {
            if (destDir.isDirectory() == false) {
                throw IOException("Destination '" + destDir.getPath() + "' exists but is not a directory")
            }
        } else {
            // Same mkdirs pattern as in copyFile: false is only an error if the directory is still
            // absent.
            if (!destDir.mkdirs() && !destDir.isDirectory()) {
                throw IOException("Destination '" + destDir.getPath() + "' directory cannot be created")
            }
        }
        if (destDir.canWrite() == false) {
            throw IOException("Destination '" + destDir.getPath() + "' cannot be written to")
        }

        val srcFilesSize = srcFiles.size
        for (i in 0 until srcFilesSize) {
            val srcFile = srcFiles[i]
            val dstFile = File(destDir, srcFile.name)
            // The exclusion check uses canonical paths, to match the form the entries were stored
            // in by copyDirectory.
            if (exclusionList == null || !exclusionList.contains(srcFile.getCanonicalPath())) {
                if (srcFile.isDirectory()) {
                    doCopyDirectory(srcFile, dstFile, filter, exclusionList)
                } else {
                    doCopyFile(srcFile, dstFile)
                }
            }
        }

        // Do this last, as the above has probably affected directory metadata
        if (destDir.setLastModified(srcDir.lastModified()) == false) {
            Logger.w(
                Pair.create("FileUtil", "doCopyDirectory"), "APPLICATION",
                "Unable to modify the last-modified time of the file or directory"
            )
        }
    }

    /**
     * Internal copy file method.
     * @param srcFile     the validated source file, must not be `null`
     * @param destFile    the validated destination file, must not be `null`
     * @throws IOException if an error occurs
     */
    @JvmStatic
    @Throws(IOException::class)
    fun doCopyFile(srcFile: File, destFile: File) {
        // FileOutputStream on a directory would fail with a less specific error, so this case is
        // reported clearly up front.
        if (destFile.exists() && destFile.isDirectory()) {
            throw IOException("Destination '$destFile' exists but is a directory")
        }

        FileInputStream(srcFile).use { fis ->
            FileOutputStream(destFile).use { fos ->
                val input = fis.channel
                val output = fos.channel
                val size = input.size()
                var pos: Long = 0
                var count: Long = 0
                while (pos < size) {
                    // Each transfer is capped at copyFileBufferSize (30 MiB, 31,457,280 bytes). A
                    // 70 MiB file goes in chunks of 30, 30 and 10 MiB. A zero-byte transfer ends
                    // the loop, so a source that shrinks while being copied cannot make it spin
                    // forever.
                    count = if (size - pos > copyFileBufferSize) copyFileBufferSize else size - pos
                    val transferred = output.transferFrom(input, pos, count)
                    if (transferred == 0L) {
                        break
                    }
                    pos += transferred
                }
            }
        }

        if (destFile.setLastModified(srcFile.lastModified()) == false) {
            Logger.w(
                Pair.create("FileUtil", "doCopyFile"), "APPLICATION",
                "Unable to modify the last-modified time of the file or directory"
            )
        }

        // The length comparison catches a copy cut short by the zero-transfer break above. The
        // destination file is left in place when this throws.
        val srcLen = srcFile.length()
        val dstLen = destFile.length()
        if (srcLen != dstLen) {
            throw IOException("Failed to copy full contents from '$srcFile' to '$destFile' Expected length: $srcLen Actual: $dstLen")
        }
    }

    /**
     * 30 MiB per transferFrom call. It is read only at call time, so declaring it after its use is
     * fine.
     */
    private val copyFileBufferSize = 1024L * 1024 * 30

    /**
     * Closes the given closeable, ignoring any IOException.
     */
    @JvmStatic
    fun closeQuietly(closeable: Closeable?) {
        if (closeable != null) {
            try {
                // Only IOException is swallowed; any other exception from close() still
                // propagates.
                closeable.close()
            } catch (ignored: IOException) {
            }
        }
    }

    /**
     * Deletes a file. If the file is a directory, delete it and all sub-directories.
     *
     *
     * The difference between File.delete() and this method are:
     *
     *  * A directory to be deleted does not have to be empty.
     *  * No exceptions are thrown when a file or directory cannot be deleted.
     *
     * @param file file or directory to delete, can be `null`
     * @return `true` if the file or directory was deleted, otherwise
     * `false`
     *
     */
    @JvmStatic
    fun deleteQuietly(file: File?): Boolean {
        if (file == null) {
            return false
        }
        try {
            // A path that fails validation is never deleted. An IOException during validation is
            // logged and nothing is deleted.
            if (!SecureFileUtil.validateFilePath(
                    SdkEnvironment.sdkState.context, file.getPath(), true
                )
            ) {
                Logger.w(
                    Pair.create("FileUtil", "deleteQuietly"), "APPLICATION",
                    "path not valid, symbolic link"
                )
                return false
            }
        } catch (io: IOException) {
            Logger.w(Pair.create("FileUtil", "deleteQuietly"), "APPLICATION", "IOException occurred")
            return false
        }

        try {
            if (file.isDirectory) {
                // cleanDirectory removes only direct children. A subdirectory that still has
                // entries survives, and then the final delete of this directory fails and returns
                // false.
                cleanDirectory(file)
            }
        } catch (ignored: Exception) {
        }

        try {
            return file.delete()
        } catch (ignored: Exception) {
            return false
        }

    }

    /**
     * Moves a file into the given directory. If the destination file exists, an exception is thrown.
     *
     * When the destination file is on another file system or on a network drive,
     * copy and delete is used.
     * @param srcFile     the file to be moved, must not be `null`
     * @param destDir     the destination directory, must not be `null`
     * @throws NullPointerException     if source or destination is `null`
     * @throws IOException              if the destination already exists
     *
     * @throws java.io.FileNotFoundException         if the source file does not exist
     */
    @JvmStatic
    @Throws(IOException::class)
    fun moveFile(srcFile: File?, destDir: File?) {
        if (srcFile == null) {
            throw NullPointerException("Source must not be null")
        }
        if (destDir == null) {
            throw NullPointerException("Destination directory must not be null")
        }
        if (!destDir.exists()) {
            destDir.mkdirs()
        }
        if (!destDir.exists()) {
            throw FileNotFoundException(
                "Destination directory '" + destDir +
                        "' does not exist [createDestDir=true]"
            )
        }
        if (!destDir.isDirectory()) {
            throw IOException("Destination '$destDir' is not a directory")
        }
        val destFile = File(destDir, srcFile.getName())
        if (!srcFile.exists()) {
            throw FileNotFoundException("Source '$srcFile' does not exist")
        }
        if (srcFile.isDirectory()) {
            throw IOException("Source '$srcFile' is a directory")
        }
        if (destFile.exists()) {
            // An existing destination is reported as FileNotFoundException, which callers catching
            // IOException also receive.
            throw FileNotFoundException("Destination '$destFile' already exists")
        }
        // destFile.exists() already threw above, so this only matters if the path appears between
        // the two checks.
        if (destFile.isDirectory) {
            throw IOException("Destination '$destFile' is a directory")
        }
        // A rename is tried first. The copy-and-delete fallback covers cases where rename fails,
        // for example across file systems.
        val rename = srcFile.renameTo(destFile)
        if (!rename) {
            copyFile(srcFile, destFile)
            // If the source cannot be removed, the copy is deleted too, so the file is not left in
            // two places before the exception is raised.
            if (!srcFile.delete()) {
                deleteQuietly(destFile)
                throw IOException(
                    "Failed to delete original file '" + srcFile +
                            "' after copy to '" + destFile + "'"
                )
            }
        }
    }

    /**
     * delete file by its path
     * @param path
     * file path
     * @return Boolean has been deleted by its path or not
     */
    @JvmStatic
    fun deleteFileByPath(path: String?): Boolean {
        val isFileDeleted = FileUtilImpl.deleteFile(
            path
        )
        // Reported only on success, so a failed delete does not reduce the tracked size.
        if (isFileDeleted && path != null) {
            FileSizeReporter.fileDeleted(
                SdkEnvironment.sdkState.context,
                path
            )
        }
        return isFileDeleted
    }

    /**
     * delete quietly file by its path
     * @param path
     * file path
     */
    @JvmStatic
    fun deleteQuietlyByPath(path: String?) {
        var isFileDeleted = false
        if (path == null || path.length == 0) {
            Logger.w(
                Pair.create("FileUtilImpl", "deleteQuietly"),
                "APPLICATION", "Path is empty!"
            )
        } else {
            try {
                if (!SecureFileUtil.validateFilePath(
                        SdkEnvironment.sdkState.context, path,
                        true
                    )
                ) {
                    Logger.w(
                        Pair.create("FileUtilImpl", "deleteQuietly"),
                        "APPLICATION",
                        "path not valid, symbolic link"
                    )
                    return
                }
            } catch (io: IOException) {
                Logger.w(
                    Pair.create("FileUtilImpl", "deleteQuietly"), "APPLICATION",
                    "IOException occurred"
                )
                return
            }

            // On API 26+ Files.delete throws for a missing file or a non-empty directory. The
            // exception is swallowed, and the deletion is then neither reported nor retried.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                try {
                    val spannableStringBuilder = SpannableString(
                        path
                    )
                    val spannableString = spannableStringBuilder.toString()
                    Files.delete(Paths.get(spannableString))
                    isFileDeleted = true
                } catch (ignored: Exception) {
                }

            } else {
                // Below API 26 the deletion goes through deleteQuietly, which validates the path
                // again and empties a directory first.
                val file =
                    SecureFile.createSecureFile(path)
                if (file != null) {
                    isFileDeleted = deleteQuietly(file)
                }
            }
        }
        // Size bookkeeping is updated only when the file was really removed.
        if (isFileDeleted && path != null) {
            FileSizeReporter.fileDeleted(
                SdkEnvironment.sdkState.context,
                path
            )
        }
    }

    /**
     * return a thumnailFile for a given id
     *
     * @param id
     * @return a thumnail file object for the given id
     */
    @JvmStatic
    fun getThumbnailFile(id: String?): File? {
        val fileName = id + THUMB_EXTENSION
        var thumbnailFile: File? = SecureFile.createSecureFile(
            AppStorage.getThumbnailsDir() + File.separator + fileName
        )
        // Need to verify that the file really exist.
        if (thumbnailFile == null || !thumbnailFile!!.exists()) {
            thumbnailFile = null
        }

        // Even when the thumbnail is missing, a File for the expected path is returned, so a
        // non-null result does not mean the file exists.
        if (thumbnailFile == null) {
            // Even if the id doesn't have THUMB_EXTENSION
            // Need to verify that file not exist. so create same file name
            thumbnailFile = SecureFile.createSecureFile(
                AppStorage.getThumbnailsDir() +
                        File.separator +
                        id +
                        THUMB_EXTENSION
            )
        }
        return thumbnailFile
    }

    /**
     * Returns the secure file for the given path, creating its parent directories if needed
     * @param nomediaFilePath
     * the file path
     * @return the file, or null if the path is not valid or the parent directory cannot be created
     */
    @JvmStatic
    fun createFileIfNotExist(nomediaFilePath: String?): File? {
        if (StringUtil.isBlank(nomediaFilePath)) {
            return null
        }
        try {
            if (!SecureFileUtil.validateFilePath(
                    SdkEnvironment.sdkState.context, nomediaFilePath,
                    true
                )
            ) {
                Logger.w(
                    Pair.create("FileUtil", "createParentFileIfNotExist"),
                    "APPLICATION", "path not valid, symbolic link"
                )
                return null
            }
        } catch (io: IOException) {
            Logger.w(
                Pair.create("FileUtil", "createParentFileIfNotExist"), "APPLICATION",
                "IOException occurred"
            )
        }

        val nomediaFile = SecureFile.createSecureFile(nomediaFilePath)
        if (nomediaFile == null) {
            Logger.w(
                Pair.create("FileUtil", "createNomediaFileIfNotExist"),
                "APPLICATION", "secure file is null"
            )
            return null
        }
        // An existing file is returned as is, without touching its parent directories.
        if (nomediaFile.exists()) {
            return nomediaFile
        }
        // DIRs
        val parent = nomediaFile.parentFile
        // Only the parent directories are created. The file itself is not, so callers must create
        // it.
        if (parent != null) {
            if (!parent.mkdirs() && !parent.isDirectory) {
                Logger.w(
                    Pair.create("FileUtil", "createNomediaFileIfNotExist"), "APPLICATION",
                    "Destination '$parent' directory cannot be created"
                )
                return null
            }
        }
        return nomediaFile
    }

    /**
     * copy the src file to dist file after decryption.
     *
     * @param srcFile  Source file
     * @param destPath Destination file path
     */
    @JvmStatic
    fun copyDecrypted(srcFile: File, destPath: String?) {
        if (!srcFile.exists()) {
            return
        }
        if (srcFile.isFile) {
            if (StringUtil.isBlank(destPath)) {
                return
            }
            Logger.d(
                Pair.create("FileUtil", "doCopyWithDecryption"),
                "APPLICATION",
                "FROM:" + srcFile.absolutePath + ", TO : " + destPath
            )
            try {
                val secure = SecureFileStorage()
                // When SecureFileStorage yields no stream, the copy is skipped silently.
                val stream: InputStream = secure.read(srcFile.path) ?: return
                stream.use {
                    // Parent directories of the destination are created before the output stream is
                    // opened, which would otherwise fail.
                    val parentDir = File(destPath).parentFile
                    if (parentDir != null) {
                        if (!parentDir.mkdirs() && !parentDir.isDirectory) {
                            throw IOException("Destination '$parentDir' directory cannot be created")
                        }
                    }
                    FileOutputStream(destPath).use { output ->
                        copyStream(
                            stream, output
                        )
                    }
                }
            } catch (e: IOException) {
                Logger.e(
                    Pair.create("FileUtil", "doCopyWithDecryption"),
                    "APPLICATION",
                    "IOException occurred : " + e.message
                )
            }

        } else {
            val listFiles = srcFile.listFiles()
            if (listFiles.isNullOrEmpty()) {
                return
            } else {
                for (nextFile in listFiles) {
                    // Directories are walked recursively, and each child's destination is built as
                    // destPath + separator + child name, mirroring the source tree.
                    val dstPath = StringBuilder(destPath).append(File.separator)
                        .append(nextFile.name).toString()
                    copyDecrypted(nextFile, dstPath)
                }
            }
        }
    }

    /**
     * delete files and folders from root file recursively.
     * @param file
     * the root file
     * @param exclusionList
     * list of files and foders that we shouldn't delete
     */
    @JvmStatic
    fun deleteRecursively(file: File?, exclusionList: List<File>?) {
        if (file == null) {
            return
        }
        if (file.isFile) {
            file.delete()
            return
        }
        if (file.isDirectory) {
            val childFileList = file.listFiles()
            if (exclusionList != null && !exclusionList.isEmpty()) {
                for (pathfileAcc in exclusionList) {
                    // Exclusion matches by name only. Any directory anywhere in the tree with the
                    // same name as an excluded entry is kept along with everything under it. Plain
                    // files are never excluded.
                    if (file.name == pathfileAcc.name) {
                        return
                    }
                }
            }
            if (childFileList == null || childFileList.isEmpty()) {
                file.delete()
            } else {
                for (i in childFileList.indices) {
                    deleteRecursively(childFileList[i], exclusionList)
                }
                // If an excluded child was kept, this delete fails and is only logged.
                if (!file.delete()) {
                    Logger.w(
                        Pair.create("FileUtil", "renameThumbnailFile"),
                        "APPLICATION", "an error occurred when trying to delete file"
                    )
                }
            }
        }
    }

    /**
     * Delete a folder recuresively
     * @param folder
     * the folder to be deleted
     */
    @JvmStatic
    fun deleteDirectory(folder: File) {
        if (folder.exists()) {
            when (val listFiles = folder.listFiles()) {
                null, emptyArray<File>() -> {}
                else -> for (file in listFiles) {
                    if (file.isDirectory) {
                        // Children are removed depth-first, so each directory is empty by the time
                        // its own delete runs. Failures are not reported.
                        deleteDirectory(file)
                    } else {
                        val isDeleted = file.delete()
                        if (isDeleted) {
                            Logger.i(
                                Pair.create("FileUtil", "deleteDirectory"),
                                "File",
                                "isDeleted = successfully"
                            )
                        }
                    }
                }
            }
        }
        // Runs even when the folder did not exist; delete() then simply returns false.
        folder.delete()
    }

    /**
     * Reads the whole content of the given input stream into a String
     */
    @JvmStatic
    @Throws(IOException::class)
    fun readToString(input: InputStream): String {
        val writer = StringWriter()
        // No charset is given, so the platform default decodes the bytes. The input stream is not
        // closed here.
        val reader: Reader = InputStreamReader(input)
        val buffer = CharArray(DEFAULT_BUFFER_SIZE)
        var n: Int
        while (-1 != reader.read(buffer).also { n = it }) {
            writer.write(buffer, 0, n)
        }
        return writer.toString()
    }

    /**
     * Copies a file to a directory preserving the file date.
     *
     *
     * If the destination directory does not exist, it is created when the file is copied.
     * If the directory creation fails an IOException is thrown.
     *
     * @param srcFile     an existing file to copy, must not be `null`
     * @param destDir     the directory to place the copy in, must not be `null`
     *
     * @throws NullPointerException     if destination is null
     * @throws IllegalArgumentException if destination exists but is not a directory
     * @throws IOException              if an IO error occurs during copying
     * @see .copyFile
     */
    @JvmStatic
    @Throws(IOException::class)
    fun copyFileToDirectory(srcFile: File, destDir: File?) {
        if (destDir == null) {
            throw NullPointerException("Destination must not be null")
        }
        // A destination that does not exist yet is accepted, because copyFile creates it as the
        // parent of the target file.
        if (destDir.exists() && destDir.isDirectory() == false) {
            throw IllegalArgumentException("Destination '$destDir' is not a directory")
        }
        val destFile = File(destDir, srcFile.name)
        copyFile(srcFile, destFile)
    }

    /**
     * thumbnail extension
     */
    private val THUMB_EXTENSION = "_thumb.jpg"

    /**
     * Copies all bytes from the input stream to the output stream.
     */
    @JvmStatic
    @Throws(IOException::class)
    fun copyStream(`in`: InputStream, out: OutputStream) {
        val buffer = ByteArray(8192)
        var c: Int
        // Copies until end of stream. Neither stream is flushed or closed here; that is left to
        // the caller.
        while (-1 != `in`.read(buffer).also { c = it }) {
            out.write(buffer, 0, c)
        }
    }

    /** Reads the whole stream into a String in the given charset; the stream is not closed. */
    @JvmStatic
    @JvmOverloads
    @Throws(IOException::class)
    fun readStreamToString(input: InputStream, charset: java.nio.charset.Charset? = null): String {
        if (charset == null) return readToString(input)
        return InputStreamReader(input, charset).readText()
    }

    /** The secure file for this path. */
    @JvmStatic
    fun getFile(path: String?): File = SecureFile.createSecureFile(path)

    /** The secure file for this path, its parent folders made (see [createFileIfNotExist]). */
    @JvmStatic
    fun createFile(path: String?): File = createFileIfNotExist(path) ?: SecureFile.createSecureFile(path)

    /** A file of this name in the application's cache folder. */
    @JvmStatic
    fun createCacheFile(name: String): File =
        SecureFile.createSecureFile(SdkEnvironment.sdkState.context.cacheDir.path + File.separator + name)

    /** Throws an IOException when the path is not a valid file path of the application (a symbolic link ...). */
    @JvmStatic
    @Throws(IOException::class)
    fun checkPath(path: String?) {
        if (!SecureFileUtil.validateFilePath(SdkEnvironment.sdkState.context, path, true)) {
            throw IOException("path not valid, symbolic link")
        }
    }

    /**
     * Whether the path is a valid file path of the application: the checkPath rule as a boolean,
     * false when the check fails or throws (a missing path, a symbolic link ...).
     */
    @JvmStatic
    fun isValidPath(path: String?): Boolean =
        try {
            SecureFileUtil.validateFilePath(SdkEnvironment.sdkState.context, path, true)
        } catch (e: IOException) {
            false
        } catch (e: NullPointerException) {
            false
        }

    /** Makes the parent folders of the file at this path and removes a file left there before. */
    @JvmStatic
    fun prepareFile(path: String?): File? {
        val file = createFileIfNotExist(path) ?: return null
        if (file.exists()) deleteQuietly(file)
        return file
    }

}
