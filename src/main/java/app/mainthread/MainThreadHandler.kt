/*
 * Creates a Handler for a Looper that posts asynchronous messages where the platform allows it. On
 * API 28 and above it invokes Handler.createAsync by reflection. Below that, it reflects the
 * (Looper, Callback, boolean) constructor with async set to true. If that constructor is absent,
 * it falls back to a plain Handler.
 */
package app.mainthread

import android.os.Build
import android.os.Handler
import android.os.Looper
import android.view.Choreographer
import kotlinx.coroutines.android.asCoroutineDispatcher

/**
 * Helper object for creating the main thread [Handler] instance.
 */
object MainThreadHandler {

    @JvmStatic
    fun createHandler(looper: Looper): Handler = if (Build.VERSION.SDK_INT >= 28) {
        Handler::class.java.getDeclaredMethod("createAsync", Looper::class.java).invoke(null, looper) as Handler
    } else {
        try {
            Handler::class.java.getDeclaredConstructor(
                Looper::class.java,
                Handler.Callback::class.java,
                java.lang.Boolean.TYPE
            ).newInstance(looper, null, true)
        } catch (e: NoSuchMethodException) {
            Handler(looper)
        }
    }

    @Volatile
    private var choreographer: Choreographer? = null

    init {
        // runCatching keeps any reflection failure on the main looper from escaping object
        // initialisation.
        runCatching { createHandler(Looper.getMainLooper()).asCoroutineDispatcher() }.getOrNull()
    }
}
