/*
 * Reacts to a switch change on the lone worker settings screen and tells the switch, through
 * SwitchResponseRevertListener, whether the new state stands. The phone-locked switch saves its
 * value to preferences, calls ValviRoHelper.startValviRoIfEnabled and accepts the change. Turning
 * the main switch on either refuses and offers a start dialog, or marks ValviRoSettings2 enabled
 * and starts STWValviRoManager with ValviRoToggleCallback. Turning it off opens a duration choice
 * dialog whose listeners settle the switch. The fragment's alertDialog field is shared, so the off
 * path builds a dialog only when none is showing.
 */
package app.settings

import android.util.Pair
import alarm.audio.ValviRoHelper
import alarm.audio.ValviRoSnoozeController
import app.channel.ValviRoSettings2
import app.config7.AppConfig
import androidx.appcompat.app.AlertDialog
import app.dispatch3.DialogClickListener
import preferences.PreferenceHelper
import dialogs.DialogHelper
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper
import com.dormeren.smartms.lib.core.api.valviro.STWValviRoManager
import com.dormeren.smartms.ui.view.SwitchResponseRevertListener
import com.dormeren.smartms.ui.view.ToggleStateListener
import form.widget.ValviRoEnableCallback

/**
 * Handles toggle changes for SettingValviRoFragment. Mode 0 is the phone-locked switch, and any
 * other mode is the main lone worker switch.
 */
class ValviRoToggleListener(
    private val fragment: ValviRoSettingFragment,
    private val mode: Int
) : ToggleStateListener {
    /**
     * Mode 0 confirms at once. The enable path confirms false itself only when the device is
     * uncalibrated and access is blocked, and otherwise passes the listener to
     * ValviRoToggleCallback. The disable path passes it to the dialog listeners.
     */
    override fun onToggleChangeState(isEnabled: Boolean, listener: SwitchResponseRevertListener) {
        when (mode) {
            0 -> {
                fragment.viewModel
                val context = fragment.requireContext()
                // Written before ValviRoHelper is called, so any read of this preference during
                // that call already sees the new value.
                PreferenceHelper.getPreferences(context).putBoolean(
                    "setting_lone_worker_phone_locked",
                    isEnabled
                )
                fragment.context?.let { context ->
                    ValviRoHelper.startValviRoIfEnabled(
                        context,
                        true
                    )
                }
                // For the phone-locked switch, the change is always accepted.
                listener.onConfirmed(true)
            }

            else -> {
                if (isEnabled) {
                    STWLoggerHelper.LOGGER.i(
                        Pair.create(
                            "SettingValviRoFragment",
                            "initEvent"
                        ),
                        "SETTINGS|SETTINGS_USER",
                        "mValviRo switched to onstwconver"
                    )
                    if (fragment.alertDialog == null || !fragment.alertDialog!!.isShowing) {
                        STWLoggerHelper.LOGGER.i(
                            Pair.create(
                                "SettingValviRoFragment",
                                "initEvent"
                            ),
                            "SETTINGS|SETTINGS_USER",
                            "Show schedule Lone Worker Dialog"
                        )
                    }

                    fragment.viewModel
                    val isDeviceCalibrated =
                        STWValviRoManager.getInstance().isDeviceCalibrated
                    fragment.viewModel
                    val context = fragment.requireContext()
                    val isPhoneLocked = PreferenceHelper.getPreferences(context).getBoolean(
                        "setting_lone_worker_phone_locked", AppConfig.enableEmoji)
                    // Captured once, so ValviRoToggleCallback and the visibility update below use
                    // the same value.
                    val isDradaVoDetectionAllowed = fragment.viewModel.state.value.isDradaVoDetectionAllowed
                    // Both conditions are needed to refuse. For example, uncalibrated and blocked
                    // gives onConfirmed(false) plus the start dialog, while calibrated but blocked
                    // still takes the start path below.
                    if (!isDeviceCalibrated && fragment.viewModel.state.value.isAccessBlockedToValviRo){
                        listener.onConfirmed(false)
                        fragment.context?.let { dialogContext ->
                            ValviRoHelper.showStartValviRoDialog(
                                dialogContext,
                                fragment.requireContext().getString(2132017553),
                                ValviRoEnableCallback(fragment),
                            )
                        }
                    } else {
                        // The enabled flag is set before startValviRo. The callback receives
                        // the revert listener, so it can undo the switch if the start fails.
                        ValviRoSettings2.setEnabled(true)
                        fragment.context?.let { context ->

                            STWValviRoManager.getInstance().startValviRo(
                                context,
                                true,
                                false,
                                isPhoneLocked,
                                ValviRoToggleCallback(
                                    listener,
                                    fragment,
                                    isDradaVoDetectionAllowed
                                )
                            )
                            // The phone-locked option is shown only when detection is allowed and
                            // ValviRoSettings2 still reports enabled after startValviRo returns.
                            if (!fragment.viewModel.state.value.isAccessBlockedToValviRo) {
                                fragment.viewModel
                                fragment.updatePhoneLockedVisibility(
                                    isDradaVoDetectionAllowed && ValviRoSettings2.isEnabled()
                                )
                            } else {
                                // When access is blocked the running switch keeps no listener
                                // (updateToggleListener) and the phone-locked option is not shown.
                                fragment.updateToggleListener()
                                STWLoggerHelper.LOGGER.d(
                                    Pair.create(
                                        "SettingValviRoFragment",
                                        "initEvent"
                                    ),
                                    "SETTINGS|SETTINGS_USER",
                                    "Block access to LWP is activated no need to make only when phone is locked option visible "
                                )
                            }
                        }
                    }
                } else {
                    STWLoggerHelper.LOGGER.i(
                        Pair.create(
                            "SettingValviRoFragment",
                            "initEvent"
                        ),
                        "SETTINGS|SETTINGS_USER",
                        "mValviRo switched to off"
                    )
                    // The switch is not confirmed here. DialogClickListener and
                    // CancelValviRoDialogListener receive the listener, and cancel also gets the
                    // inactivity duration read before the dialog opened.
                    if (fragment.alertDialog == null || !fragment.alertDialog!!.isShowing) {
                        val inactivityDuration =
                            ValviRoSettings2.getInactivityDuration()
                        STWLoggerHelper.LOGGER.i(
                            Pair.create(
                                "SettingValviRoFragment",
                                "initEvent"
                            ),
                            "SETTINGS|SETTINGS_USER",
                            "Show schedule Lone Worker Dialog"
                        )
                        val titles = ValviRoSnoozeController.getDurationLabels()
                        // The stored inactivity duration picks the preselected row, so the dialog
                        // opens on the current duration.
                        val selection = ValviRoSnoozeController.indexOfDuration(
                            inactivityDuration
                        )
                        var dialog: AlertDialog? = null
                        val activity = fragment.activity
                        // With no activity, dialog stays null and that null is what gets stored in
                        // alertDialog.
                        if (activity != null) {
                            dialog = DialogHelper.createSingleChoiceDialog(
                                activity,
                                fragment.activity?.getString(2132017964),
                                null,
                                titles,
                                selection,
                                2132017766,
                                2132017763,
                                false,
                                DialogButtonClickListener(3),
                                DialogClickListener(12, listener, fragment),
                                CancelValviRoDialogListener(listener, inactivityDuration)
                            )
                        }
                        fragment.alertDialog = dialog
                    }
                }
            }
        }
    }
}
