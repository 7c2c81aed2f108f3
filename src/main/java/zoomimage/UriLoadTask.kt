package zoomimage

import android.content.Context
import android.net.Uri
import android.view.View
import androidx.lifecycle.Lifecycle
import com.davemorrissey.labs.subscaleview.ImageSource
import com.dormeren.smartms.ui.view.image.ZoomingImageView

/**
 * The large-image path of ZoomingImageView.setImageUri: run off the main thread, it hands the uri
 * to the subsampling view (which decodes it tile by tile) and shows that view instead of the
 * PhotoView, on the main thread and only while the view is still attached (its own lifecycle is
 * DESTROYED once detached). A null uri loads nothing.
 */
class UriLoadTask(
    private val view: ZoomingImageView,
    private val context: Context,
    private val lifecycle: Lifecycle,
    private val uri: Uri?
) : Runnable {

    override fun run() {
        val imageUri = uri ?: return
        val source = ImageSource.uri(imageUri)
        view.post {
            if (!lifecycle.currentState.isAtLeast(Lifecycle.State.CREATED)) return@post
            view.photoView.visibility = View.GONE
            view.subsamplingImageView.visibility = View.VISIBLE
            view.subsamplingImageView.setImage(source)
        }
    }
}
