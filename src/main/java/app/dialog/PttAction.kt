package app.dialog

import com.dormeren.smartms.R

/**
 * An action a Bluetooth or hardware button can be set to. actionId is the value stored in the
 * button settings (1 PTT, 2 SOS, 3 emergency PTT, 4 emergency ambient listening, -1 none) and
 * labelResId the string shown in the choice dialog.
 */
enum class PttAction(@JvmField val actionId: Int, @JvmField val labelResId: Int) {
    NONE(-1, R.string.disabled),
    PTT(1, R.string.ptt_action),
    SOS(2, R.string.emergency_message),
    EMERGENCY_PTT(3, R.string.emergency_call),
    EMERGENCY_AMBIENT_LISTENING(4, R.string.ambient_listening_title)
}
