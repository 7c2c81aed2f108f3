/*
 * Reads a URI's duration through MediaPlayer, stores it in AudioDurationMemory's cache, and then
 * reports it to the callback on the main thread.
 */
package audio.duration

import android.content.Context
import android.media.MediaPlayer
import android.net.Uri
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun loadDurationCoroutine(
    context: Context,
    uri: Uri,
    callback: ((duration: Int) -> Unit)
) {
    val duration = Ref.IntRef()
    // Stays -1 when MediaPlayer.create returns null, and that -1 is cached.
    duration.element = -1
    val mp = MediaPlayer.create(context, uri)
    if (mp != null) {
        duration.element = mp.duration
        mp.release()
    }
    AudioDurationMemory.durationCache.put(uri.toString(), duration.element)
    withContext(Dispatchers.Main) {
        reportDuration(callback, duration)
    }
}
