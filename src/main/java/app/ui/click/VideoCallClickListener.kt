/*
 * Serves the switch, locate-participants and go-to-conversation buttons of a VoIPVideoCallView
 * with one click listener, and picks the branch by clickType. Every branch logs under VIDEO_CALL,
 * schedules the view's switch-to-fullscreen animation and then runs the supplied action.
 */
package app.ui.click

import android.util.Pair
import android.view.View
import com.dormeren.smartms.call.features.videocall.view.VoIPVideoCallView
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper

class VideoCallClickListener(
    private val callView: VoIPVideoCallView,
    private val onClickAction: (() -> Unit)?,
    private val clickType: Int // 0 = switch, 1 = locate participants, everything else for go to conversation.
) : View.OnClickListener {
    override fun onClick(v: View) {
        when (clickType) {
            0 -> {
                // Switch View Clicked.
                STWLoggerHelper.LOGGER.i(
                    Pair.create("VoIPVideoCallView", "handleSwitchButton"),
                    "VIDEO_CALL",
                    "switch button clicked"
                )
                callView.scheduleSwitchToFullScreenAnimation()
                // For clickType 0 and 1, onClickAction must be non-null. Otherwise the !! throws
                // NullPointerException after the animation has already been scheduled.
                onClickAction!!()
            }

            1 -> {
                // Geolocation button clicked.
                STWLoggerHelper.LOGGER.i(
                    Pair.create("VoIPVideoCallView", "locateParticipants"),
                    "VIDEO_CALL",
                    "geolocation button clicked"
                )
                callView.scheduleSwitchToFullScreenAnimation()
                onClickAction!!()
            }

            else -> {
                // go to Chat.
                STWLoggerHelper.LOGGER.i(
                    Pair.create("VoIPVideoCallView", "goToConversation"),
                    "VIDEO_CALL",
                    "goToConversation button clicked"
                )
                callView.scheduleSwitchToFullScreenAnimation()
                // Only this branch tolerates a null action, and in that case it just schedules the
                // animation.
                onClickAction?.invoke()
            }
        }
    }
}
