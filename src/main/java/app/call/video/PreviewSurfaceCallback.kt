/*
 * When a preview surface is ready, sets it as the preview display of the current call, if there is
 * one.
 */
package app.call.video

import com.dormeren.smartms.lib.core.network.voip.STWFreeCall
import com.dormeren.smartms.lib.core.network.voip.STWSurfaceView
import videostreaming2.SurfaceCallback

class PreviewSurfaceCallback(private val owner: BaseVideoCallActivity, private val type: Int) : SurfaceCallback {
    /**
     * Both branches act the same way, so type only picks a branch. A current call of another class
     * makes the cast throw.
     */
    override fun onSurfaceReady(stwSurfaceView: STWSurfaceView) { when (type) {
        0 -> {
            val service = owner.videoCallViewModel.config.currentCall as STWFreeCall?
            if (service != null) service.setPreviewDisplay(stwSurfaceView)
        }
        else -> {
            val call = owner.videoCallViewModel.config.currentCall as STWFreeCall?
            if (call != null) call.setPreviewDisplay(stwSurfaceView)
        }
    } }
}
