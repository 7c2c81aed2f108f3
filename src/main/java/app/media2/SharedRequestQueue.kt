package app.media2

import com.android.volley.Request
import com.android.volley.RequestQueue
import com.android.volley.toolbox.BasicNetwork
import com.android.volley.toolbox.HurlStack
import com.android.volley.toolbox.NoCache

/**
 * The app's shared Volley request queue (the request-queue role, kind 9, of the RecorderHelper R8
 * merge, whose body is Volley's RequestQueue inlined): four network workers on one priority
 * queue, no response cache, results delivered on the main thread. Requests are tagged so a caller
 * can cancel its own requests later.
 */
object SharedRequestQueue {

    private val queue: RequestQueue by lazy {
        RequestQueue(NoCache(), BasicNetwork(HurlStack()), 4).apply { start() }
    }

    @JvmStatic
    fun getSharedInstance(): SharedRequestQueue = this

    /** Adds the request under [tag]; an empty or null tag becomes "d", so every request has one. */
    fun enqueue(request: Request<*>, tag: String?) {
        request.tag = if (tag.isNullOrEmpty()) "d" else tag
        queue.add(request)
    }

    /** Cancels the queued requests whose tag is this very object (Volley compares tags by identity). */
    fun cancelByTag(tag: String?) {
        if (tag.isNullOrEmpty()) return
        queue.cancelAll(tag)
    }
}
