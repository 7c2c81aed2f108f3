/*
 * Turns broadcast intents from a device's hardware PTT and SOS buttons into listener callbacks,
 * using the action names and timing settings in the device configuration. consume first tries to
 * read a KeyEvent from the intent. If there is one, key down and key up become pressed and
 * released, filtered by repeat count and by a minimum interval between presses. If there is none,
 * each PTT intent flips between pressed and released. pttMode picks whether key events are read as
 * PTT or SOS, and the return value tells whether the intent was handled.
 */
package bluetooth

import android.content.Context
import android.content.Intent
import android.view.KeyEvent
import com.dormeren.smartms.lib.hardware.api.devices.HardwareEventListener
import com.dormeren.smartms.lib.hardware.api.devices.STWDeviceConfiguration
import com.dormeren.smartms.lib.hardware.logger.Logger
import com.dormeren.smartms.lib.template.serialization.ValidatingIntent
import delegates.BaseIntentDelegate
import java.io.InvalidClassException

/**
 * eventTag is passed unchanged to every listener callback; with a null listener, matching intents
 * are still reported as handled.
 */
internal class PttSosKeyDelegate constructor(
        val configuration: STWDeviceConfiguration,
        val eventTag: Boolean?,
        val pttMode: Boolean,
        val listener: HardwareEventListener?) : BaseIntentDelegate() {

    /**
     * Records whether the last key-less PTT intent reported a press, so the next one reports the
     * release; it lasts as long as this delegate.
     */
    var pttToggled: Boolean = false

    /**
     * The entry point of the delegate.
     * The keyevent contained in the intent is asserted if it belongs to Hardware Button specified by the target device in the device configuration
     *
     * @param context App Context
     * @param intentAction the read intent's action
     * @param intent the read intent, which may carry the {@link KeyEvent} for PTT and SOS KEYCODE
     */
    override fun consume(context: Context, intentAction: String, intent: ValidatingIntent): Boolean {
        Logger.debug(TAG, "consume : $intentAction")
        var returnResult = false
        var keyEvent: KeyEvent? = null
        try {
            // A failed read is only logged and leaves keyEvent null, so the intent falls into the
            // key-less branch below.
            keyEvent = intent.getKeyEvent(Intent.EXTRA_KEY_EVENT)
        } catch (e: InvalidClassException) {
            Logger.error(TAG, "InvalidClassException : " + e.message)
        }

        val stwConfig = configuration.configuration

        if (keyEvent != null) {
            val pttAction = stwConfig?.pttParameters?.pttAction
            val sosParams = stwConfig?.sosParameters
            val pttParams = stwConfig?.pttParameters
            // Either the SOS or the PTT setting turns on the repeat filter for both buttons, so
            // auto-repeat events from a held key are dropped before any callback.
            val checkDeviceConfigForPtt = (sosParams?.ignoreRepeatCount == true || pttParams?.ignoreRepeatCount == true)
            if (checkDeviceConfigForPtt && keyEvent.repeatCount != 0) {
                // ignore repeated key events when configured to
                return false
            }
            Logger.debug(TAG, "keyevent : ${keyEvent.action}")

            // For devices using specific library 2, the configured action is prefixed with the library namespace
            val targetDevice = configuration.device
            // Only the PTT action gets this prefix; the SOS comparison and the key-less PTT branch
            // use the raw configured names.
            val pttActionValue = if (targetDevice != null && targetDevice.specificLibrary == 2) {
                "com.dormeren.smartms.lib.hardware.".plus(pttAction)
            } else {
                pttAction
            }
            if (pttMode) {
                if (intentAction == pttActionValue) {
                    when (keyEvent.action) {
                        KeyEvent.ACTION_DOWN -> {
                            // pttDeltaTime must be configured here, and a value of zero or less
                            // turns the interval check off. The stored time moves only when a
                            // press passes, so a refused press does not restart the wait.
                            val deltaTime = pttParams?.pttDeltaTime!!
                            if (deltaTime > 0) {
                                val timeReady = BaseIntentDelegate.isTimeToPerform(deltaTime.toLong(), lastTimePtt)
                                if (!timeReady) {
                                    return false
                                }
                                lastTimePtt = System.currentTimeMillis()
                            }
                            listener?.onPttButtonPressed(eventTag)
                            returnResult = true
                        }
                        KeyEvent.ACTION_UP -> {
                            listener?.onPttButtonReleased(eventTag)
                            returnResult = true
                        }
                        else -> {
                        }
                    }
                }
            } else {
                val sosActionValue = sosParams?.sosAction
                if (intentAction == sosActionValue && !pttMode) {
                    when (keyEvent.action) {
                        KeyEvent.ACTION_DOWN -> {
                            // This is the same throttle as PTT, but with the SOS interval and its
                            // own timestamp, so presses of one button don't hold back the other.
                            val deltaTime = sosParams?.sosDeltaTime!!
                            if (deltaTime > 0) {
                                val timeReady = BaseIntentDelegate.isTimeToPerform(deltaTime.toLong(), lastTimeSos)
                                if (!timeReady) {
                                    return false
                                }
                                lastTimeSos = System.currentTimeMillis()
                            }
                            listener?.onSosButtonPressed(eventTag)
                            returnResult = true
                        }
                        KeyEvent.ACTION_UP -> {
                            listener?.onSosButtonReleased(eventTag)
                            returnResult = true
                        }
                        else -> {
                        }
                    }
                }
            }
        } else {
            val pttParams = stwConfig?.pttParameters
            val pttActionValue = pttParams?.pttAction
            // Example: two PTT intents without a key event report pressed, then released; a third
            // reports pressed again.
            if (intentAction == pttActionValue && pttMode) {
                returnResult = if (!pttToggled) {
                    pttToggled = true
                    listener?.onPttButtonPressed(eventTag)
                    true
                } else {
                    pttToggled = false
                    listener?.onPttButtonReleased(eventTag)
                    true
                }
            } else {
                // This branch is also reached when pttMode is true but the action is not PTT, so
                // key-less SOS intents are reported in either mode, and only as a press.
                val sosParams = stwConfig?.sosParameters
                val sosActionValue = sosParams?.sosAction
                if (intentAction == sosActionValue) {
                    listener?.onSosButtonPressed(eventTag)
                    returnResult = true
                }
            }
        }

        return returnResult
    }

    companion object {
        private val TAG = "AndroidExtraPttSosDelegate"
    }
}
