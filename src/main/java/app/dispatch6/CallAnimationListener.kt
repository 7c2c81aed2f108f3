package app.dispatch6

import android.view.View
import android.view.animation.Animation
import com.dormeren.smartms.call.features.videostreaming.view.VoIPVideoStreamCallView

/**
 * Animation listener of the call views, by kind. Kind 0: the video stream call's reject button
 * widening over the accept button once the call is in progress (VoIPVideoStreamCallView): the
 * accept button is disabled while it runs and hidden at its end, as VoipCallView does. Kind 2: the
 * connection-state header slid up (ConnectionStateHeaderView): the header is hidden at the end.
 */
class CallAnimationListener(private val target: Any, private val kind: Int = 0) : Animation.AnimationListener {

    override fun onAnimationStart(animation: Animation?) {
        if (kind == 0) {
            (target as VoIPVideoStreamCallView).binding.acceptButton.isEnabled = false
        }
    }

    override fun onAnimationEnd(animation: Animation?) {
        when (kind) {
            0 -> (target as VoIPVideoStreamCallView).binding.acceptButton.visibility = View.GONE
            2 -> (target as View).visibility = View.GONE
        }
    }

    override fun onAnimationRepeat(animation: Animation?) {}
}
