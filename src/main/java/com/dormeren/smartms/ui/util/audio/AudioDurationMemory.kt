/*
 * Looks up an audio Uri's playback duration in milliseconds and caches it in a process-wide
 * SimpleCache keyed by the Uri string. On a cache hit the callback runs at once on the caller's
 * thread. On a miss a coroutine runs on the IO dispatcher in the owner's lifecycle scope. It
 * measures the duration with a temporary MediaPlayer, stores it and then calls back on the main
 * thread.
 */
package com.dormeren.smartms.ui.util.audio

import android.content.Context
import android.media.MediaPlayer
import android.net.Uri
import android.util.Pair

import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.lifecycleScope

import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper
import com.dormeren.smartms.data.provider.cache.SimpleCache

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

object AudioDurationMemory {

    const val DEFAULT_INITIAL_CAPACITY = 10
    const val DEFAULT_MAX_CAPACITY = 50
    const val DEFAULT_LOAD_FACTOR = 0.75f
    const val DEFAULT_IS_LOCK_FREE = true

    private val durationCache = SimpleCache<String, Int>(
        DEFAULT_INITIAL_CAPACITY,
        DEFAULT_MAX_CAPACITY,
        DEFAULT_LOAD_FACTOR,
        DEFAULT_IS_LOCK_FREE
    )

    @JvmStatic
    fun getDurationFromUri(
        owner: LifecycleOwner?,
        context: Context,
        uri: Uri,
        callback: (Int) -> Unit,
    ) {
        val durationFromCache = durationCache[uri.toString()]
        if (durationFromCache != null) {
            STWLoggerHelper.LOGGER.d(
                Pair.create("AudioDurationMemory", "getDurationFromUri"),
                "ATTACHMENT",
                "retrieve duration from Cache"
            )
            callback(durationFromCache)
        } else {
            STWLoggerHelper.LOGGER.d(
                Pair.create("AudioDurationMemory", "getDurationFromUri"),
                "ATTACHMENT",
                "need retrieve duration  "
            )
            // When owner is null, context must itself be a LifecycleOwner; otherwise this cast
            // throws ClassCastException.
            val lifecycleOwner = owner ?: context as LifecycleOwner
            lifecycleOwner.lifecycleScope.launch(Dispatchers.IO) {
                // Stays -1 when MediaPlayer.create returns null, and that -1 is also cached, so
                // later calls for the same Uri get -1 without retrying.
                var duration =  -1
                val mp = MediaPlayer.create(context, uri)
                if (mp != null) {
                    duration = mp.duration
                    mp.release()
                }
                durationCache.put(uri.toString(), duration)
                withContext(Dispatchers.Main){
                    callback(duration)
                }
            }
        }
    }
}
