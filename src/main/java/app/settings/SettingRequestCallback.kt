/*
 * Handles the result of a request that switches the voip ACM call setting to a requested value. On
 * success it records the value in the fragment, sets the fragment's switch to match and confirms
 * true to the switch listener. On error it only logs and confirms false.
 */
package app.settings

import android.util.Pair
import com.dormeren.smartms.lib.core.api.call.CallError
import com.dormeren.smartms.lib.core.api.call.STWCallSettingRequestCallback
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper
import com.dormeren.smartms.ui.view.ConfirmationCallback
import com.dormeren.smartms.ui.view.SwSwitch
import com.dormeren.smartms.ui.view.SwitchResponseToggleListener

/**
 * enabled is the value that was requested, and it is applied only once the request succeeds.
 */
class SettingRequestCallback(
    private val fragment: SettingVoiceFragment,
    private val enabled: Boolean,

    resultCallback: SwitchResponseToggleListener
) : STWCallSettingRequestCallback {
    private val resultCallback: ConfirmationCallback = resultCallback

    override fun onError(error: CallError) {
        STWLoggerHelper.LOGGER.v(
            Pair.create(TAG, "callSettingRequestCallback"), "SETTING",
            "SmartMSSettingsCallBack callback : error : " + error.message
        )
        // The fragment's state and its switch are left unchanged on error.
        resultCallback.onConfirmed(false)
    }

    override fun onSuccess() {
        STWLoggerHelper.LOGGER.i(
            Pair.create(TAG, "callSettingRequestCallback"),
            "SETTING",
            "SmartMSSettingsCallBack callback : onSuccess "
        )
        val b = fragment
        // The stored value is updated before the switch is changed, and the listener is told about
        // success only after both.
        b.voipAcmEnabled = enabled

        (b.binding.voipAcmSwitch as SwSwitch).isChecked = enabled
        resultCallback.onConfirmed(true)
    }

    companion object {

        private const val TAG: String = "SettingVoiceFragmentKt"
    }
}
