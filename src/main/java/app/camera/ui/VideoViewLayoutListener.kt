package app.camera.ui

import android.view.ViewTreeObserver
import com.dormeren.smartms.lib.pelvara.internal.presentation.widget.CustomVideoView

/**
 * Global layout listener of the preview video view: the media controller's panel appearing or
 * hiding by itself (its timeout) changes the layout, so the view reports the panel state again.
 */
class VideoViewLayoutListener(private val videoView: CustomVideoView) : ViewTreeObserver.OnGlobalLayoutListener {
    override fun onGlobalLayout() {
        videoView.syncPanelState()
    }
}
