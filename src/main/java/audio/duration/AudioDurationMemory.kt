/*
 * Supplies audio durations for URIs and remembers them in a cache keyed by the URI string. A cache
 * hit invokes the callback synchronously on the caller's thread. A miss launches
 * loadDurationCoroutine on Dispatchers.IO, which fills the cache and then reports the value on the
 * main thread.
 */
package audio.duration

import android.content.Context
import android.net.Uri
import android.util.Pair
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.lifecycleScope
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper
import com.dormeren.smartms.data.provider.cache.SimpleCache
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

object AudioDurationMemory {

    /**
     * Holds the MediaPlayer duration for each URI, or -1 when loading failed, so a failed URI also
     * becomes a later cache hit returning -1.
     */
    val durationCache = SimpleCache<String, Int>(10, 50, 0.75f, true)


    @JvmStatic
    fun getDurationFromUri(
        lifecycleOwner: LifecycleOwner?,
        context: Context,
        uri: Uri,
        callback: ((duration: Int) -> Unit)
    ) {
        val duration = durationCache[uri.toString()]
        if (duration != null) {
            STWLoggerHelper.LOGGER.d(
                Pair.create("AudioDurationMemory", "getDurationFromUri"),
                "ATTACHMENT",
                "retrieve duration from Cache"
            )
            callback.invoke(duration)
        } else {
            // Without an explicit owner, the context itself must be a LifecycleOwner, or the cast
            // throws. The load is cancelled along with that lifecycle's scope.
            STWLoggerHelper.LOGGER.d(
                Pair.create("AudioDurationMemory", "getDurationFromUri"),
                "ATTACHMENT",
                "need retrieve duration  "
            )
            (lifecycleOwner?.lifecycleScope ?: (context as LifecycleOwner).lifecycleScope)
                .launch(Dispatchers.IO) { loadDurationCoroutine(context, uri, callback) }
        }

    }

}
