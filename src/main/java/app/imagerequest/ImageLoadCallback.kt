package app.imagerequest

import android.graphics.drawable.Drawable

/**
 * Told about one image request's progress when the image goes to the callback instead of a view:
 * the placeholder when it starts, the loaded drawable on success, the error drawable on failure.
 */
interface ImageLoadCallback {
    fun onStart(placeholder: Drawable?) {}

    fun onSuccess(result: Drawable) {}

    fun onError(error: Drawable?) {}
}
