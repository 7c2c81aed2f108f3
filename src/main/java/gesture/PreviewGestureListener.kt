package gesture

import android.view.GestureDetector
import android.view.MotionEvent
import com.dormeren.smartms.ui.view.videostreaming.FloatingCameraPreview

/**
 * The floating camera preview's double-tap detector (FloatingPreviewDragListener feeds it every
 * touch of the preview): a double tap toggles full screen, as the preview's full-screen button
 * does. Other gestures are left to the drag listener.
 */
class PreviewGestureListener(private val preview: FloatingCameraPreview, private val kind: Int) :
    GestureDetector.SimpleOnGestureListener() {

    override fun onDoubleTap(e: MotionEvent): Boolean {
        preview.onFullscreenClicked()
        return true
    }
}
