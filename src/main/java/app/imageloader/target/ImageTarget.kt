package app.imageloader.target

import android.graphics.drawable.Drawable
import app.imagerequest.ImageLoadCallback

/**
 * An image request's callback built from three lambdas: the loaded drawable on success, the error
 * drawable (if any) on failure, the placeholder (if any) when the request starts.
 */
class ImageTarget(
    private val onSuccessAction: (Drawable) -> Unit,
    private val onErrorAction: (Drawable?) -> Unit,
    private val onStartAction: (Drawable?) -> Unit,
) : ImageLoadCallback {

    override fun onStart(placeholder: Drawable?) = onStartAction(placeholder)

    override fun onSuccess(result: Drawable) = onSuccessAction(result)

    override fun onError(error: Drawable?) = onErrorAction(error)
}
