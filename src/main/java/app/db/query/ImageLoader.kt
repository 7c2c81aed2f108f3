package app.db.query

import com.android.volley.Request
import com.android.volley.RequestQueue
import com.android.volley.toolbox.Volley
import core.SdkEnvironment

/**
 * The app's Volley request queue: one per process, built from the application context on the
 * first request. Each request is tagged with its sender's name (AttachmentRepository,
 * AttachmentManager, DefaultLinkRequester) so the queue can cancel a sender's requests by tag.
 */
class ImageLoader private constructor() {

    private val requestQueue: RequestQueue by lazy {
        Volley.newRequestQueue(SdkEnvironment.sdkState.context.applicationContext)
    }

    fun <T> addToRequestQueue(request: Request<T>, tag: String?) {
        request.tag = tag
        requestQueue.add(request)
    }

    /** Cancels every queued or running request that [filter] accepts. */
    fun cancelRequests(filter: RequestQueue.RequestFilter) {
        requestQueue.cancelAll(filter)
    }

    companion object {
        private var instance: ImageLoader? = null

        @JvmStatic
        @Synchronized
        fun getInstance(): ImageLoader = instance ?: ImageLoader().also { instance = it }
    }
}
