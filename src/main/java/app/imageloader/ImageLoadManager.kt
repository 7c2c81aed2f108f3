package app.imageloader

import app.imagerequest.ImageLoadRequest
import coil.request.Disposable

/** Hands image requests to the image loader. */
object ImageLoadManager {

    /** Enqueues the request; the returned handle disposes of it. */
    @JvmStatic
    fun enqueue(request: ImageLoadRequest): Disposable = ImageRequestConverter.load(request)
}
