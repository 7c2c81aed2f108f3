/*
 * Applies a choice from a voice-settings dialog. selector picks which setting is changed, and the
 * dialog's which argument is ignored. The chosen label is read from listItems at the index that
 * the fragment holds in its matching selected field, so the fragment must update that field before
 * this runs. Each branch shows the label on a button in the fragment's binding and maps it to an
 * integer code by comparing it with localized strings. It then logs and persists the code through
 * a manager, an API call or preferences.
 */
package app.settings

import android.content.DialogInterface
import android.util.Pair
import logging.LogHelper
import preferences.PreferenceHelper
import com.dormeren.smartms.MainApplication
import com.dormeren.smartms.R
import com.dormeren.smartms.lib.core.api.call.STWCallManager
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper
import com.dormeren.smartms.lib.core.api.messaging.STWMessagingManager
import com.dormeren.smartms.lib.core.api_ktx.call.STWCallApi
import com.dormeren.smartms.ui.view.customfont.CustomFontButton
import com.dormeren.smartms.voip.service.VoipMainManager

/**
 * listItems must list labels in the same order as the dialog, because the fragment's selected
 * index is used on it directly. An index out of range throws IndexOutOfBoundsException.
 */
class SettingOptionClickListener(
    val selector: Int,
    val fragment: SettingVoiceFragment,
    val listItems: List<String>
) : DialogInterface.OnClickListener {

    override fun onClick(dialog: DialogInterface?, which: Int) {
        when (selector) {
            0 -> {
                // Example: if selectedVoiceMessageOption is 1 and listItems holds the loudspeaker
                // label and then the headphone label, the headphone label is chosen, shown, and
                // stored as 1.
                val voiceMessageOption = listItems[fragment.selectedVoiceMessageOption]
                fragment.binding.let { settingVoiceBinding ->
                    (settingVoiceBinding.voiceMessageOption as CustomFontButton).text = voiceMessageOption
                    // Labels are matched against localized strings, so listItems must be built
                    // from the same resources. Any unmatched label falls back to 0, the same code
                    // as loudspeaker.
                    val newOption: Int = if (voiceMessageOption == fragment.getString(R.string.setting_walkie_talkie_audio_out_put_loudspeaker)) 0
                    else if (voiceMessageOption == fragment.getString(R.string.setting_walkie_talkie_audio_out_put_headphone)) 1
                    else 0
                    LogHelper.logValue(
                        "newOption value :", newOption, STWLoggerHelper.LOGGER,
                        Pair.create("SettingVoiceFragmentKt", "showDialogOfVoiceMessage"), "SETTING"
                    )
                    STWMessagingManager.getInstance().setVoiceMessageAudioSetting(MainApplication.context, newOption)
                }
            }
            1 -> {
                val walkieTalkieAudioOutput = listItems[fragment.selectedAudioOutput]
                fragment.binding.let { settingVoiceBinding ->
                    (settingVoiceBinding.audioOutputOption as CustomFontButton).text =
                        walkieTalkieAudioOutput
                    // Same label-to-code mapping as the voice message branch, but the code is
                    // stored as the PTT default audio output through STWCallManager.
                    val newOption: Int = if (walkieTalkieAudioOutput == fragment.getString(R.string.setting_walkie_talkie_audio_out_put_loudspeaker)) 0
                    else if (walkieTalkieAudioOutput == fragment.getString(R.string.setting_walkie_talkie_audio_out_put_headphone)) 1
                    else 0
                    LogHelper.logValue(
                        "newOption value :", newOption, STWLoggerHelper.LOGGER,
                        Pair.create("SettingVoiceFragmentKt", "showDialogOfWalkieTalkieAudioOutPutOptions"), "SETTING"
                    )
                    STWCallManager.getInstance().setPTTDefaultAudioOutput(MainApplication.context, newOption)
                }
            }
            2 -> {
                val audioLatencyOption = listItems[fragment.selectedAudioLatency]
                fragment.binding.let { settingVoiceBinding ->
                    (settingVoiceBinding.audioLatencyOption as CustomFontButton).text =
                        audioLatencyOption
                    // Only the high-latency label yields 1; every other label yields 0.
                    val newOption: Int = if (audioLatencyOption == fragment.getString(R.string.setting_audio_latency_high)) 1 else 0
                    LogHelper.logValue(
                        "newOption value :", newOption, STWLoggerHelper.LOGGER,
                        Pair.create("SettingVoiceFragmentKt", "showDialogOfAudioLatency"), "SETTING"
                    )
                    STWCallApi.setAudioLowLatencyLibrary(MainApplication.context, newOption)
                    // The library setting is written first, then audio recording registration is
                    // made to match it. Code 1 unregisters recording and code 0 registers it with
                    // the application context.
                    if (newOption == 1) {
                        VoipMainManager.unregisterAudioRecording()
                    } else {
                        VoipMainManager.registerAudioRecording(MainApplication.context)
                    }
                }
            }
            else -> {
                // Any selector other than 0, 1 or 2 is treated as the PTT action mode dialog.
                val actionMode = listItems[fragment.selectedActionMode]
                LogHelper.logValue(
                    " selected action Mode value :", actionMode, STWLoggerHelper.LOGGER,
                    Pair.create("SettingVoiceFragmentKt", "showDialogOfPttActionMode"), "SETTING"
                )
                fragment.binding.let { settingVoiceBinding ->
                    (settingVoiceBinding.pttActionModeOption as CustomFontButton).text = actionMode
                    // The codes are not contiguous. Hold-talk/click-listen gives 6,
                    // toggle-talk/click-listen gives 2 and hold/double-click-listen gives 4. Any
                    // other label gives 0.
                    val newOption: Int = (if (actionMode == fragment.getString(R.string.setting_walkie_talkie_action_mode_hold_talk_click_listen)) 6
                    else if (actionMode == fragment.getString(R.string.setting_walkie_talkie_action_mode_toggle_talk_click_listen)) 2
                    else if (actionMode == fragment.getString(R.string.setting_walkie_talkie_action_mode_hold_double_click_listen)) 4
                    else 0)
                    LogHelper.logValue(
                        "new action Mode value :", newOption, STWLoggerHelper.LOGGER,
                        Pair.create("SettingVoiceFragmentKt", "showDialogOfPttActionMode"), "SETTING"
                    )
                    // Unlike the other branches, this writes straight to preferences under a fixed
                    // key, so anything reading that key must accept 0, 2, 4 and 6.
                    PreferenceHelper.getInstance(MainApplication.context).putInt(
                            "setting_walkie_talkie_action_mode",
                            newOption
                    )
                }
            }
        }
    }

}
