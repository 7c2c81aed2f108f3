/*
 * A runnable step for a channel call view: mode 0 writes a fixed info message to callInfoText, and
 * any other mode runs the view's floor callback if one is set.
 */
package call.channel.actions

import com.dormeren.smartms.call.features.channel.view.VoIPChannelCallView
import com.dormeren.smartms.call.features.view.VoipCallInfoTextView

class CallViewAction(val callView: VoIPChannelCallView, val mode: Int): (()-> Unit){
    override fun invoke() {
        with(callView) {
            when (mode) {
                0 -> (binding.callInfoText as VoipCallInfoTextView).updateMessageInfo(context.getString(2132019490))
                else -> floorCallback?.invoke()
            }
        }
    }
}
