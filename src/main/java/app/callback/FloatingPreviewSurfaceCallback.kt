package app.callback

import com.dormeren.smartms.lib.core.network.voip.STWSurfaceView
import videostreaming2.ShowFloatingDisplayRunnable
import videostreaming2.SurfaceCallback

/**
 * Once the floating preview's surface is ready, hands its preview display to the call (the
 * SurfaceCallback role of the R8-merged ListenerHolder, split out for its creator,
 * ShowFloatingDisplayRunnable).
 */
class FloatingPreviewSurfaceCallback(private val runnable: ShowFloatingDisplayRunnable) : SurfaceCallback {

    override fun onSurfaceReady(stwSurfaceView: STWSurfaceView) {
        runnable.call.setPreviewDisplay(runnable.preview.preview.previewDisplay)
    }
}
