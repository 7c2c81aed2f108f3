package listener

import android.util.Pair
import app.concurrent.MainThreadExecutor
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper
import com.dormeren.smartms.lib.core.api_ktx.events.STWEvent
import com.dormeren.smartms.lib.core.api_ktx.events.STWEventListener
import com.dormeren.smartms.ui.view.videostreaming.FloatingCameraPreview

/**
 * Incoming-call listener of the floating camera preview (kind 11, which FloatingCameraPreview
 * subscribes to "incoming.call.received" while its session events are registered): a preview
 * shown full screen goes back to its small window, so the incoming call's screen is not covered.
 * The view is changed on the main thread, as the session listener does.
 */
class IncomingCallListener(private val owner: Any, private val kind: Int) : STWEventListener<STWEvent> {

    override fun onEvent(event: STWEvent) {
        if (kind == 11) {
            val preview = owner as FloatingCameraPreview
            MainThreadExecutor.post {
                if (preview.viewAttached && preview.fullScreenButton.isSelected) {
                    STWLoggerHelper.LOGGER.d(Pair.create("FloatingCameraPreview", "onIncomingCall"),
                        "VIDEO_STREAMING", "incoming call: leave full screen")
                    preview.onFullscreenClicked()
                }
            }
        }
    }
}
