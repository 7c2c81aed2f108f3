/*
 * Reports a start request made from a toggle back to its switch. On success it confirms the switch
 * and redraws the phone locked row with the visibility flag given at construction. On error it
 * reverts the switch and clears the enabled flag in ValviRoSettings2.
 */
package app.settings

import android.util.Pair
import app.channel.ValviRoSettings2
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper
import com.dormeren.smartms.lib.core.api.valviro.ValviRoError
import com.dormeren.smartms.lib.core.api.valviro.ValviRoStartCallback
import com.dormeren.smartms.ui.view.ConfirmationCallback
import com.dormeren.smartms.ui.view.SwitchResponseRevertListener as SwitchConfirmationCallback

class ValviRoToggleCallback(
    switchView: SwitchConfirmationCallback?,
    private val fragment: ValviRoSettingFragment,
    private val visible: Boolean
) : ValviRoStartCallback {

    /**
     * The revert listener is held only as a ConfirmationCallback, since onConfirmed is all this
     * class calls; null means there is no switch to answer.
     */
    private val switchView: ConfirmationCallback? = switchView

    override fun onSuccess() {
        STWLoggerHelper.LOGGER.d(
            Pair.create(
                "SettingValviRoFragment",
                "initEvent"
            ), "SETTINGS|SETTINGS_USER",
            "ValviRo service started successfully"
        )

        // With no switch, success is only logged and the phone locked row keeps its state.
        if (switchView != null) {
            switchView.onConfirmed(true)
            fragment.updatePhoneLockedVisibility(visible)
        }
    }

    /**
     * An error calls onConfirmed with false, so the switch is reverted and the phone locked row is
     * not updated.
     */
    override fun onError(error: ValviRoError) {
        STWLoggerHelper.LOGGER.w(
            Pair.create(
                "SettingValviRoFragment",
                "initEvent"
            ), "SETTINGS|SETTINGS_USER",
            "ValviRo service failed to start :  " + error.message
        )

        switchView?.onConfirmed(false)
        // As ValviRoStartHandler.onError: the flag set before the start is cleared again.
        ValviRoSettings2.setEnabled(false)
    }
}
