/*
 * Forwards ValviRo manager events to a ValviRoSettingFragment. Only the three calibration outcomes
 * and the end of pre-calibration have any effect; every other callback is empty. Calibration
 * events replace the fragment's title text with a matching string. Pre-calibration completion logs
 * a debug line and then calls the fragment's observeVisibility.
 */
package app.settings

import com.dormeren.smartms.R

import android.content.Context
import android.util.Pair
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper
import com.dormeren.smartms.lib.core.api.valviro.STWValviRoManager
import com.dormeren.smartms.lib.core.data.item.BaseMessage
import com.dormeren.smartms.lib.core.data.item.PhoneItem

class ValviRoCallback(private val fragment: ValviRoSettingFragment) : STWValviRoManager.DradaVoCallback {
    override fun onDradaVoLocationReceived(
        context: Context,
        message: BaseMessage,
        sender: PhoneItem
    ) {
    }

    override fun dradaVoMessageReceived(messageId: String) {}
    override fun onDradaVoAlertOffReceived(message: BaseMessage) {}

    override fun dradaVoAlertSent(sendStatus: Int) {}

    override fun dradaVoAlertAcknowledged(threadId: String) {}

    override fun dradaVoDetected(eventType: Int) {}

    override fun dradaVoAlertOffReceived() {}

    override fun dradaVoAlertCanceled() {}
    override fun dradaVoCalibrationStarted() {
        // When the fragment has no context, context?.getString yields null and the title text is
        // cleared.
        fragment.binding.titleText.text =  fragment.context?.getString(R.string.dradaVoCalibrationStarted)
    }

    override fun dradaVoCalibrationFinished() {
        fragment.binding.titleText.text = fragment.context?.getString(R.string.dradaVoCalibrationCompleted)
    }

    override fun dradaVoCalibrationFailed() {
        fragment.binding.titleText.text = fragment.context?.getString(R.string.dradaVoCalibrationFailed)
    }

    override fun dradaVoServiceStopped() {}

    override fun dradaVoServiceResumed() {}

    override fun dradaVoServicePaused() {}
    override fun dradaVoPreCalibrationStarted() {

    }
    /**
     * This is the only callback that calls into the fragment for anything beyond its title text.
     */
    override fun dradaVoPreCalibrationFinished() {
        STWLoggerHelper.LOGGER.d(Pair.create("SettingValviRoFragment", "dradaVoPreCalibrationFinished"),
            "SETTINGS|SETTINGS_USER",
            "dradaVo PreCalibration Finished")

        fragment.observeVisibility()
    }
}
