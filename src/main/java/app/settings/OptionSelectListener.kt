/*
 * Applies a choice from one of SettingVoiceFragment's single-choice dialogs, with selectedOption
 * picking which field or action the clicked index feeds. OptionsClickListener creates these
 * listeners with 0, 1, 5 and 6 for item taps. Codes 2, 3 and 4 handle picking, saving and
 * reloading the floor-control sound.
 */
package app.settings

import android.content.DialogInterface
import android.util.Pair
import com.dormeren.smartms.MainApplication
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper
import logging.LogHelper
import preferences.PreferenceHelper
import app.ixnotro.VoiceSettings

class OptionSelectListener(val fragment: SettingVoiceFragment, val selectedOption: Int) : DialogInterface.OnClickListener {

    override fun onClick(di: DialogInterface, which: Int) {

        when (selectedOption) {
            5 -> fragment.selectedAudioLatencyIndex = which
            2 -> {
                LogHelper.logValue("activateFloorControlOptionBtn  option is checked = ", which, STWLoggerHelper.LOGGER,
                        Pair.create("SettingVoiceFragmentKt", "showDialogOfPttPlaySound"), "SETTING")
                fragment.floorControlSoundIndex = which
            }
            3 -> {
                // accessing the view model fails early when it is not initialised yet
                fragment.viewModel
                // Saves floorControlSoundIndex rather than which, so it relies on option 2 having
                // stored the pick first; index 0 selects one label string and any other index
                // selects the second.
                PreferenceHelper.getInstance(MainApplication.context)
                        .putInt("setting_walkie_talkie_floor_control_sounds_name", fragment.floorControlSoundIndex)
                val binding = fragment.binding
                fragment.viewModel
                val label = if (fragment.floorControlSoundIndex == 0) {
                    MainApplication.context.resources.getString(2132019123)
                } else {
                    MainApplication.context.resources.getString(2132019122)
                }
                binding.floorControlSoundsButton.text = label
            }
            1 -> fragment.selectedAudioOutputB = which
            0 -> fragment.selectedAudioOutputD = which
            4 -> {
                fragment.viewModel
                // Reloads the saved index, which discards an unsaved pick, and then closes the
                // dialog.
                fragment.floorControlSoundIndex = VoiceSettings.getFloorControlSoundsIndex()
                di.dismiss()
            }
            else -> fragment.floorControlMode = which
        }
    }

}
