/*
 * Handles the two ways the user changes a call-forwarding rule in a CallForwardFragment: toggling
 * a per-reason switch, and returning from a contact or number picker with a phone number. The
 * constructor's _selector decides which switch an instance drives: 0 busy, 2 unanswered, 3
 * unreachable, and any other value the always (unconditional) switch. Toggle changes go through
 * the fragment's bindOption and then updateSaveButtonState. A picker result is written into the
 * fragment's selectedProfile, whose rule and list index the option dialog set before launching the
 * picker. That rule is then stored back into callForwardSettingList and the view is rebuilt with
 * initView.
 */
package app.settings

import android.app.Activity
import android.util.Pair
import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultCallback
import androidx.lifecycle.coroutineScope
import app.dialog.DialogHelper
import app.util.StringUtils
import com.dormeren.smartms.MainApplication
import com.dormeren.smartms.R
import com.dormeren.smartms.lib.core.api.account.settings.STWCallForwardingSettingsProfile
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper
import com.dormeren.smartms.ui.view.SwSwitch
import com.dormeren.smartms.ui.view.SwitchResponseRevertListener
import com.dormeren.smartms.ui.view.ToggleStateListener
import com.dormeren.smartms.ui.view.customfont.CustomFontButton
import kotlinx.coroutines.launch

internal class CallForwardChangeListener(
    private val _fragment: CallForwardFragment, private val _selector: Int
) : ToggleStateListener,
    ActivityResultCallback<ActivityResult> {
    /**
     * Acts only on RESULT_OK with non-null extras and a non-empty
     * "voipCallForwardSettingPhoneExtra" string; any other result returns silently, so neither the
     * rule list nor the back-press callback changes.
     */
    override fun onActivityResult(result: ActivityResult) {
        if (result.resultCode == Activity.RESULT_OK) {
            val data = result.data
            if (data != null && data.extras != null) {
                val extras = data.extras
                var selectedPhoneNumber: String? = null
                if (extras != null) {
                    selectedPhoneNumber = extras.getString("voipCallForwardSettingPhoneExtra")
                }
                STWLoggerHelper.LOGGER.d(
                    Pair.create("SettingCallForwardFragmentKt", "onActivityResult"),
                    "CONTACT",
                    "selected phone : $selectedPhoneNumber"
                )
                if (selectedPhoneNumber.isNullOrEmpty()) {
                    return
                }
                // The back-press callback is enabled or disabled from the stored
                // "call_forward_save_settings_dont_show_again" flag, which reads as false when it
                // was never saved.
                _fragment.updateOnBackPressCallbackEnable(
                    StringUtils.getUserSharedPreference(
                        _fragment.requireContext()
                    ).getBoolean("call_forward_save_settings_dont_show_again", false)
                )

                // The coroutine lambda captures this immutable copy instead of the var, which
                // cannot be smart-cast once it is captured.
                val finalSelectedPhoneNumber = selectedPhoneNumber
                // Runs on the fragment's lifecycle coroutine scope, so the update is cancelled if
                // the fragment's lifecycle is destroyed first.
                _fragment.lifecycle.coroutineScope.launch {
                    // selectedProfile pairs the rule being edited with its index in
                    // callForwardSettingList; when it is null the picked number is dropped.
                    if (_fragment.selectedProfile != null) {
                        val callForwardingSettingsProfile = _fragment.selectedProfile!!.first!!
                        // Whatever type the dialog gave the rule, it becomes an enabled forward to
                        // an external number, and its extra field is cleared.
                        callForwardingSettingsProfile.status =
                            STWCallForwardingSettingsProfile.STATUS.ENABLED.value
                        callForwardingSettingsProfile.type =
                            STWCallForwardingSettingsProfile.TYPE.EXTERNAL.value
                        callForwardingSettingsProfile.number = finalSelectedPhoneNumber
                        callForwardingSettingsProfile.extra = ""

                        // When no duration has been chosen yet, the fragment's default-duration
                        // routine runs before the value is copied into the rule.
                        if (_fragment.callforwardDuration == null) _fragment.CallforwardMinDuractionDeafualtProcess()
                        callForwardingSettingsProfile.duration =
                            _fragment.callforwardDuration as Int

                        // Writing at the stored index replaces the old rule in place; initView
                        // then redraws every row from the list.
                        _fragment.callForwardSettingList[_fragment.selectedProfile!!.second!!] =
                            callForwardingSettingsProfile
                        _fragment.initView()
                    }
                }
            }
        }
    }

    override fun onToggleChangeState(
        isChecked: Boolean, switchStateListener: SwitchResponseRevertListener
    ) {

        // For example, _selector 2 binds the unanswered row with the UNANSWERED reason, while
        // _selector 1 or 7 falls through to the always branch.
        when (_selector) {
            0 -> {
                STWLoggerHelper.LOGGER.i(
                    Pair.create("SettingCallForwardFragmentKt", "onChecked"),
                    "SETTINGS|SETTINGS_USER",
                    " mSettingBusySwitch is pressed, value : $isChecked"
                )
                // bindOption receives the row's spinner button and switch, the new state, the
                // reason value and the revert listener, so it can confirm or undo the switch; the
                // save button is refreshed afterwards.
                _fragment.bindOption(
                    _fragment.binding.settingCallForwardBusySpinner as CustomFontButton,
                    _fragment.binding.settingCallForwardBusyToggleBtn as SwSwitch,
                    isChecked,
                    STWCallForwardingSettingsProfile.REASON.BUSY.value,
                    switchStateListener
                )
                _fragment.updateSaveButtonState()
            }

            2 -> {
                STWLoggerHelper.LOGGER.i(
                    Pair.create("SettingCallForwardFragmentKt", "onChecked"),
                    "SETTINGS|SETTINGS_USER",
                    " mSettingUnansweredSwitch is pressed, value : $isChecked"
                )
                _fragment.bindOption(
                    _fragment.binding.settingCallForwardUnansweredSpinner as CustomFontButton,
                    _fragment.binding.settingCallForwardUnansweredToggleBtn as SwSwitch,
                    isChecked,
                    STWCallForwardingSettingsProfile.REASON.UNANSWERED.value,
                    switchStateListener
                )
                _fragment.updateSaveButtonState()
            }

            3 -> {
                STWLoggerHelper.LOGGER.i(
                    Pair.create("SettingCallForwardFragmentKt", "onChecked"),
                    "SETTINGS|SETTINGS_USER",
                    " mSettingUnreachableSwitch is pressed, value : $isChecked"
                )
                _fragment.bindOption(
                    _fragment.binding.settingCallForwardUnreachableSpinner as CustomFontButton,
                    _fragment.binding.settingCallForwardUnreachableToggleBtn as SwSwitch,
                    isChecked,
                    STWCallForwardingSettingsProfile.REASON.UNREACHABLE.value,
                    switchStateListener
                )
                _fragment.updateSaveButtonState()
            }

            else -> {
                STWLoggerHelper.LOGGER.i(
                    Pair.create("SettingCallForwardFragmentKt", "onChecked"),
                    "SETTINGS|SETTINGS_USER",
                    " mSettingAlwaysSwitch is pressed, value : $isChecked"
                )
                // The flag is read through the application context instead of the fragment's, and
                // it defaults to false.
                val dontShowAgain = StringUtils.getUserSharedPreference(context = MainApplication.context)
                    .getBoolean("call_forward_prompt_always_dont_show_again", false)
                STWLoggerHelper.LOGGER.i(
                    Pair.create("SettingCallForwardFragmentKt", "onChecked"),
                    "GEOLOC",
                    "dontShowAgain =$dontShowAgain"
                )
                // The dialog is shown only when switching on with the flag set. With
                // isChecked=true and the flag true, the dialog appears and bindOption is skipped;
                // with isChecked=false the else path runs whatever the flag is.
                if (isChecked && dontShowAgain) {
                    val alwaysOptionConfirmListener = AlwaysOptionConfirmListener(_fragment)
                    // If the fragment has no context, no dialog is shown, but the switch is still
                    // confirmed below.
                    _fragment.context?.let { context ->
                        DialogHelper.showAskAgainDialog(
                            context,
                            _fragment.getString(R.string.extension_location_set),
                            _fragment.getString(R.string.ok_1),
                            R.string.always_prompt_alert_title,
                            R.string.always_prompt_alert,
                            R.string.dialog_global_ask_again_message,
                            false,
                            alwaysOptionConfirmListener
                        )
                    }
                    // The switch is kept on without waiting for the dialog; what follows is left
                    // to AlwaysOptionConfirmListener.
                    switchStateListener.onConfirmed(true)
                } else {
                    // Turning always on passes false, which disables the other switches, and
                    // turning it off passes true before the unconditional rule is bound.
                    _fragment.enableDisableSwitchButtonOtherThanAlways(!isChecked)
                    _fragment.bindOption(
                        _fragment.binding.settingCallForwardAlwaysSpinner as CustomFontButton,
                        _fragment.binding.settingCallForwardAlwaysToggleBtn as SwSwitch,
                        isChecked,
                        STWCallForwardingSettingsProfile.REASON.UNCONDITIONAL.value,
                        switchStateListener
                    )
                    _fragment.updateSaveButtonState()
                }
            }
        }
    }
}
