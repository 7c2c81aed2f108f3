/*
 * Records each file's MIME type and size by path in a memory cache and a database table, and drops
 * them on deletion. addFile caches the entry at once, then inserts the row on a background IO
 * coroutine and afterwards stores the row id on the cached entry. getFile reads the cache first
 * and falls back to a blocking query. Deletions clear the cache before removing rows, also in the
 * background.
 */
package app.async

import android.content.Context
import android.net.Uri
import android.util.Pair
import android.webkit.MimeTypeMap
import app.data.entity.FileInfoEntity
import database.DatabaseProvider
import app.media.MimeTypes
import com.dormeren.smartms.data.provider.cache.SimpleCache
import com.dormeren.smartms.lib.logger.Logger
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch

object FileSizeReporter {
    /**
     * SupervisorJob keeps one failed task from cancelling the scope for later ones; the handler
     * only logs the failure.
     */
    private val scope = CoroutineScope(
        SupervisorJob() + Dispatchers.IO + CoroutineExceptionHandler { _, throwable ->
            Logger.d(
                Pair.create("FileInfoProvider", "backgroundTask"),
                "FILE",
                "background file task failed: $throwable"
            )
        }
    )
    private val cache = SimpleCache<String, FileInfoEntity>(16, 512, 0.75f, true)

    @JvmStatic
    fun addFile(context: Context, size: Long, path: String) {
        var mimeType = context.contentResolver.getType(Uri.parse(path))

        if (mimeType.isNullOrEmpty()) {
            val fileExtension = MimeTypeMap.getFileExtensionFromUrl(path)
            if (!fileExtension.isNullOrEmpty()) {
                mimeType = MimeTypes.mimeTypeFromExtension(fileExtension)
            }
        }

        mimeType = mimeType ?: "*/*"
        val fileInfo = FileInfoEntity(null, path, null, mimeType, size)

        cache.put(path, fileInfo)

        scope.launch {
            val dbEntity = DatabaseProvider.getInstance(context).fileInfoDao().insertFileBlocking(fileInfo)
            Logger.d(
                Pair.create("FileInfoProvider", "addNewFile"),
                "FILE",
                "result of insert new file $dbEntity"
            )
            // Store the inserted row id on the cached entry
            cache.get(path)?.apply {
                // If the path has left the cache by the time the insert finishes, the id is not
                // kept in memory.
                id = dbEntity.toInt()
            }
        }
    }

    /** The recorded info of [path]: the cached entry, else the stored row, which is then cached. */
    @JvmStatic
    fun getFile(context: Context, path: String): FileInfoEntity? {
        cache.get(path)?.let { return it }
        // Blocks the calling thread, and a path not found in the table isn't cached, so each later
        // call for it queries again.
        val stored = DatabaseProvider.getInstance(context).fileInfoDao().getFileBlocking(path)
        if (stored != null) {
            cache.put(path, stored)
        }
        return stored
    }

    /** Drops the recorded entry of a deleted file, in the background. */
    @JvmStatic
    fun fileDeleted(context: Context, path: String) {
        fileDeleted(context, listOf(path))
    }

    /** Drops the recorded entries of deleted files, in the background. */
    @JvmStatic
    fun fileDeleted(context: Context, paths: List<String>) {
        scope.launch {
            // Copied, so changes the caller makes to its list afterwards don't reach the
            // background task.
            removeFiles(context, ArrayList(paths))
        }
    }

    /**
     * Can also be called directly from a coroutine; cached entries are gone before any row is
     * deleted.
     */
    suspend fun removeFiles(context: Context, fileList: ArrayList<String>) {
        for (entry in fileList) {
            cache.remove(entry)
        }

        val fileInfoDao = DatabaseProvider
            .getInstance(context)
            .fileInfoDao()
        // one delete per path; the result is the number of rows removed in all
        val result = fileList.sumOf { fileInfoDao.deleteFile(it) }

        Logger.d(
            Pair.create("FileInfoProvider", "removeFile"),
            "FILE",
            "result of files deletion : $result"
        )
    }
}
