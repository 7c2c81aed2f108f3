/*
 * Ignores the callback argument and gives the image path fixed at construction to the owner's
 * setCroppedPicture. Both kinds do exactly the same.
 */
package form.widget

import android.content.Intent

class ImagePathCallback(
    private val owner: ContactWidget,
    private val imagePath: String,
    private val kind: Int,
) : Function1<Any?, Unit> {
    override fun invoke(data: Any?) {
        when (kind) {
            0 -> run { owner.setCroppedPicture(imagePath) }

            else -> run { owner.setCroppedPicture(imagePath) }
        }

    }

}
