package app.emergency2

import android.content.Context
import com.dormeren.smartms.messaging.viewmodel.MessageActivityViewModel

/**
 * The conversation screen's slide button: a slide to the right stops the conversation's emergency alert
 * (MessageActivityViewModel.stopOnOffEmergencyAlert) and the button goes away; a slide to the left does nothing.
 */
class EmergencySlideStopListener(
    private val viewModel: MessageActivityViewModel,
    private val context: Context
) : SlideListener {

    override fun onSlideLeft() {
    }

    override fun onSlideRight(): Boolean {
        viewModel.stopOnOffEmergencyAlert(context)
        return false
    }
}
