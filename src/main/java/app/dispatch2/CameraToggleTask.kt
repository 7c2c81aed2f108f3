package app.dispatch2

import com.dormeren.smartms.call.features.videocall.activity.VideoCallActivity
import com.dormeren.smartms.lib.core.network.voip.STWFreeCall

/**
 * Switches the camera of the current video call. (Kind 3 of ViewActionTask.)
 */
class CameraToggleTask(@JvmField val activity: VideoCallActivity) : () -> Any? {

    override fun invoke(): Any? = run {
        val activity = activity
        (activity.videoCallViewModel.config.currentCall as STWFreeCall?)?.toggleCamera()
        Unit
    }
}
