/*
 * Handles clicks on the voice settings screen, with clickType choosing the action. Type 0 opens
 * SettingActivity on the auto-response settings page. Type 1 shows a dialog with two radio groups
 * for the floor control sound options, preselected from saved preferences and confirmed or
 * dismissed through dialog actions. Any other type shows a single-choice dialog for the emergency
 * call mode, with EmergencyCallDialogListener instances handling its buttons.
 */
package app.settings

import android.content.Intent
import android.util.Pair
import android.view.LayoutInflater
import android.view.View
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper
import com.dormeren.smartms.ui.activity.SettingActivity
import com.dormeren.smartms.R
import app.databinding.RadioGroupBinding
import app.dialog.DialogBuilder
import app.dialog.DialogClickListener2
import dialogs.DialogHelper
import app.actions.DialogConfirmAction
import app.common.DialogDismissAction
import preferences.PreferenceHelper
import com.dormeren.smartms.MainApplication

class VoiceSettingClickListener(
    private val fragment: SettingVoiceFragment,
    private val clickType: Int
) : android.view.View.OnClickListener {

    override fun onClick(v: View?) {
        val b = fragment
        when (clickType) {
            0 -> {
                STWLoggerHelper.LOGGER.i(
                    Pair.create(TAG, "initEvent"),
                    "SETTING",
                    "mAutoAnswerSettingsContainer is pressed"
                )
                b.startActivity(
                    Intent(
                        b.requireContext(),
                        SettingActivity::class.java
                    ).apply {
                        // The string extra names the page that the started activity should open.
                        putExtra("fragment_key", "auto_response_settings_fragment")
                    })
            }

            1 -> {
                STWLoggerHelper.LOGGER.d(
                    Pair.create(TAG, "initEvent"),
                    "SETTING",
                    "activateFloorControlWhen is clicked "
                )
                // Fails early when the view model is not initialized yet
                b.viewModel
                // The stored values are child positions in the radio groups, with 0 and 3 as
                // defaults; for example, a stored 3 selects the fourth radio button. A value must
                // be below the group's child count, since getChildAt returns null otherwise and
                // reading its id throws.
                val playSoundForMeWhen = PreferenceHelper.getPreferences(MainApplication.context).getInt("setting_walkie_talkie_floor_control_play_sound_for_me_when_option", 0)
                val playSoundForOtherWhen = PreferenceHelper.getPreferences(MainApplication.context).getInt("setting_walkie_talkie_floor_control_play_sound_for_others_when_option", 3)

                val context = b.requireContext()
                val dialog = DialogBuilder(context)
                val dialogBinding = RadioGroupBinding.inflate(LayoutInflater.from(context))
                dialog.dialogHelper = dialogBinding
                dialog.setView(dialogBinding.root)
                val playSoundForMeGroup = dialogBinding.firstGroup
                playSoundForMeGroup.check(playSoundForMeGroup.getChildAt(playSoundForMeWhen).id)
                val playSoundForOthersGroup = dialogBinding.secondGroup
                playSoundForOthersGroup.check(playSoundForOthersGroup.getChildAt(playSoundForOtherWhen).id)
                // The confirm action gets the dialog and the fragment; OK wraps it with index 1,
                // while Cancel wraps a dismiss action with index 4 behind a wrapper with index 0.
                val confirmAction = DialogConfirmAction(1, dialog, b)
                dialog.setPositiveButton(
                    dialog.context.getString(R.string.ok),
                    DialogClickListener2(confirmAction, 1)
                )
                val dismissAction = DialogDismissAction(4)
                dialog.setNegativeButton(
                    dialog.context.getString(R.string.cancel),
                    DialogClickListener2(dismissAction, 0)
                )
                // The dialog does not write the preferences itself; any change goes through the
                // confirm action.
                dialog.show()
            }

            else -> {
                // The options are listed as call first and PTT second, and the fragment's current
                // emergencyCallMode is passed along with them.
                val listOf = listOf(
                    b.getString(R.string.setting_walkie_talkie_emergency_call_call),
                    b.getString(R.string.setting_walkie_talkie_emergency_call_ptt)
                )
                DialogHelper.showSingleChoiceDialog(
                    b.requireContext(),
                    b.getString(2132019059),
                    null,
                    listOf,
                    b.emergencyCallMode,
                    R.string.ok,
                    R.string.cancel,
                    true,
                    EmergencyCallDialogListener(b, 2),
                    EmergencyCallDialogListener(b, 3),
                    EmergencyCallDialogListener(b, 4)
                )
            }
        }
    }


    companion object {
        private const val TAG: String = "SettingVoiceFragmentKt"
    }
}
