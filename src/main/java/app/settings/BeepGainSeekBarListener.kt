/*
 * Drives the floor-control beep gain slider on the voice settings screen. While the thumb moves,
 * it turns slider progress into a gain offset from min_beep_gain, stores that under
 * settings_audio_gain_floor_beeps and updates the value label. When the thumb is released, it
 * reads the same key back and plays a sample beep at that gain. The two callbacks share state only
 * through that preference key and the fragment's binding.
 */
package app.settings

import com.dormeren.smartms.R

import android.util.Pair
import android.widget.SeekBar
import app.attachment6.AttachmentAudioPlayer
import logging.LogHelper
import app.ixnotro.WalkieTalkieSettingsViewModel
import preferences.PreferenceHelper
import com.dormeren.smartms.MainApplication
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper
import com.dormeren.smartms.ui.view.customfont.CustomFontTextView
import java.util.Locale

class BeepGainSeekBarListener(val fragment: SettingVoiceFragment) : SeekBar.OnSeekBarChangeListener {
    override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
        LogHelper.logValue(
            "voice gain control floor sound slider  progress =  ", progress, STWLoggerHelper.LOGGER,
            Pair.create("SettingVoiceFragmentKt", "initAudioGainFloorBeeps"), "SETTING"
        )
        val binding = fragment.binding
        // Progress is read from the bound seek bar, not from the progress argument, and fromUser
        // is not checked, so programmatic changes are stored as well.
        val volumeSeekBarProgress = (binding.beepGainSeekBar as SeekBar).progress
        // Slider position 0 maps to min_beep_gain. For example, with a minimum of -10 and progress
        // 4 the stored and displayed gain is -6.
        val beepVolume = MainApplication.context.resources.getInteger(R.integer.min_beep_gain) + volumeSeekBarProgress
        PreferenceHelper.getEditor(MainApplication.context).putInt("settings_audio_gain_floor_beeps", beepVolume)
        // The label shows the computed gain over max_beep_gain, followed by the unit string.
        val dbText = String.format(
            Locale.getDefault(),
            "%d/%d%s",
            beepVolume,
            fragment.resources.getInteger(R.integer.max_beep_gain),
            fragment.resources.getString(R.string.dbm)
        )
        (binding.beepGainValueText as CustomFontTextView).text = dbText
    }

    override fun onStartTrackingTouch(seekBar: SeekBar) {
    }

    override fun onStopTrackingTouch(seekBar: SeekBar) {
        val ringtoneOption = WalkieTalkieSettingsViewModel.getFloorControlSounds()
        LogHelper.logValue(
            " ringtoneOption = ", ringtoneOption, STWLoggerHelper.LOGGER,
            Pair.create("SettingVoiceFragmentKt", "startStackVoipAudioPlayer"), "SETTING"
        )
        val floorTakenSound: String
        // Floor-control sound option 0 picks the normal-volume clip, and any other value picks the
        // low-volume clip.
        floorTakenSound = if (ringtoneOption == 0) {
            "beep_request_release_normal_volume.opus"
        } else {
            "beep_request_release_low_volume.opus"
        }
        // Reads back the gain written during the drag. If the key is missing, 0 is used.
        val beepGainValue = PreferenceHelper.getPreferences(MainApplication.context).getInt("settings_audio_gain_floor_beeps", 0)
        AttachmentAudioPlayer.getInstance().startAudioPlayer(floorTakenSound, beepGainValue)
    }

}
