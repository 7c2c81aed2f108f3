package app.settings

import android.content.Context
import android.util.Pair
import app.config7.AppConfig
import com.dormeren.smartms.lib.core.api.call.STWCallManager
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper.LOGGER
import com.dormeren.smartms.lib.core.api.messaging.STWMessagingManager
import com.dormeren.smartms.lib.core.api_ktx.call.STWCallApi
import com.dormeren.smartms.voip.service.VoipMainManager
import preferences.PreferenceHelper

/**
 * Stored values behind the voice settings pickers (ChecklistViewModel list types): each getter
 * returns the picker index of the stored setting, saveSelectedOption stores a picked index.
 */
object WalkieTalkieSettingsHelper {

    /** 0 speaker, 1 headset. */
    @JvmStatic
    fun getPushToTalkAudioOutputValue(context: Context): Int =
        STWCallManager.getInstance().getPTTDefaultAudioOutput(context)

    /** 0 low, 1 high. */
    @JvmStatic
    fun getPushToTalkLatencyModeValue(context: Context): Int =
        if (STWCallManager.getInstance().getPTTDefaultAudioLatency(context) == 1) 1 else 0

    /** 0 speaker, 1 headset. */
    @JvmStatic
    fun getVoiceMessageAudioOutputValue(context: Context): Int =
        STWMessagingManager.getInstance().getVoiceMessageAudioSettings(context)

    /** The stored action mode bit flags (not an index). */
    @JvmStatic
    fun getWalkieTalkieActionModeValue(context: Context): Int =
        PreferenceHelper.getPreferences(context).getInt("setting_walkie_talkie_action_mode", AppConfig.retryCount)

    /** Stores the index picked in the picker of the given list type; unknown types are ignored. */
    @JvmStatic
    fun saveSelectedOption(context: Context, listType: Int, optionIndex: Int) {
        LOGGER.d(
            Pair.create("WalkieTalkieSettingsHelper", "saveSelectedOption"),
            "SETTING", "list type = $listType / option = $optionIndex"
        )
        when (listType) {
            ChecklistViewModel.PICKER_LIST_TYPE_PUSH_TO_TALK ->
                STWCallManager.getInstance().setPTTDefaultAudioOutput(context, optionIndex)
            ChecklistViewModel.PICKER_LIST_TYPE_PUSH_TO_TALK_LATENCY_MODE -> {
                // Recording is registered again only for the low latency mode, as before.
                STWCallApi.setAudioLowLatencyLibrary(context, optionIndex)
                if (optionIndex == 1) {
                    VoipMainManager.unregisterAudioRecording()
                } else {
                    VoipMainManager.registerAudioRecording(context)
                }
            }
            ChecklistViewModel.PICKER_LIST_TYPE_VOICE_MESSAGE_AUDIO_OUTPUT ->
                STWMessagingManager.getInstance().setVoiceMessageAudioSetting(context, optionIndex)
            ChecklistViewModel.PICKER_LIST_TYPE_ACTION_MODE_KEY ->
                // Back to the bit flags: half duplex 4, full duplex 2, live both.
                PreferenceHelper.getPreferences(context).putInt(
                    "setting_walkie_talkie_action_mode",
                    when (optionIndex) {
                        2 -> 6
                        1 -> 2
                        else -> 4
                    }
                )
        }
    }
}
