package media

import android.content.Context
import android.media.MediaMetadataRetriever
import android.net.Uri
import java.util.Locale
import java.util.concurrent.ConcurrentHashMap

/**
 * Duration captions of the conversation media grid ("mm:ss", "h:mm:ss" past an hour), read once
 * per attachment uri with MediaMetadataRetriever and kept until clear().
 */
class AttachmentCache private constructor() {

    private val durations = ConcurrentHashMap<String, String>()

    fun getAudioDuration(context: Context, uri: Uri?): String = getDuration(context, uri)

    fun getVideoDuration(context: Context, uri: Uri?): String = getDuration(context, uri)

    fun clear() {
        durations.clear()
    }

    private fun getDuration(context: Context, uri: Uri?): String {
        if (uri == null) return ""
        return durations.getOrPut(uri.toString()) { format(readDurationMs(context, uri)) }
    }

    private fun readDurationMs(context: Context, uri: Uri): Long {
        val retriever = MediaMetadataRetriever()
        return try {
            retriever.setDataSource(context, uri)
            retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION)?.toLongOrNull() ?: 0L
        } catch (e: RuntimeException) {
            // An unreadable file shows 00:00.
            0L
        } finally {
            retriever.release()
        }
    }

    private fun format(durationMs: Long): String {
        val totalSeconds = durationMs / 1000
        val hours = totalSeconds / 3600
        val minutes = totalSeconds % 3600 / 60
        val seconds = totalSeconds % 60
        return if (hours > 0) String.format(Locale.getDefault(), "%d:%02d:%02d", hours, minutes, seconds)
        else String.format(Locale.getDefault(), "%02d:%02d", minutes, seconds)
    }

    companion object {
        @Volatile
        private var instance: AttachmentCache? = null

        @JvmStatic
        fun getInstance(): AttachmentCache =
            instance ?: synchronized(this) { instance ?: AttachmentCache().also { instance = it } }
    }
}
