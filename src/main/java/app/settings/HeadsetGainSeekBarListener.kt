/*
 * Drives the headset gain slider on the voice settings screen. Every progress change updates the
 * value label and sends the new gain to the call manager. The first time the value rises above
 * above_max_head_set_gain, it also shows a warning dialog. The fragment's audioSourceEnabled flag
 * records that this warning has been shown, so it is not shown again.
 */
package app.settings

import com.dormeren.smartms.R

import android.util.Pair
import android.widget.SeekBar
import logging.LogHelper
import dialogs.DialogHelper
import com.dormeren.smartms.MainApplication
import com.dormeren.smartms.lib.core.api.call.STWCallManager
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper
import com.dormeren.smartms.ui.view.customfont.CustomFontTextView
import java.util.Locale

class HeadsetGainSeekBarListener(val fragment: SettingVoiceFragment) : SeekBar.OnSeekBarChangeListener {
    override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
        LogHelper.logValue(
            "headset  progress =  ", progress, STWLoggerHelper.LOGGER,
            Pair.create("SettingVoiceFragmentKt", "initHeadsetVolumeGain"), "SETTING"
        )
        val binding = fragment.binding
        // The label shows the raw progress over max_head_set_gain plus the unit string. For
        // example, progress 7 with a maximum of 12 gives 7/12 followed by the unit.
        val dbText = String.format(
            Locale.getDefault(),
            "%d/%d%s",
            progress,
            fragment.resources.getInteger(R.integer.max_head_set_gain),
            fragment.resources.getString(R.string.dbm)
        )
        (binding.headsetGainValueText as CustomFontTextView).text = dbText
        // The test is strictly greater than, so a value equal to above_max_head_set_gain gives no
        // warning. The flag is set before the dialog opens, so later drags past the limit do not
        // open it again.
        if (progress > fragment.resources.getInteger(R.integer.above_max_head_set_gain) && !fragment.audioSourceEnabled) {
            fragment.audioSourceEnabled = true
            DialogHelper.showConfirmDialog(
                fragment.requireContext(),
                R.string.head_set_gain_confirm_dialog,
                R.string.head_set_gain_warning_info,
                R.string.confirm,
                0,
                true,
                DialogButtonClickListener(0), null
            )
        }
        // The gain is applied on every change, including changes not made by the user, and it is
        // applied at once without waiting for the warning to be confirmed.
        STWCallManager.getInstance().setHeadsetAudioPlayGain(MainApplication.context, progress)
    }

    override fun onStartTrackingTouch(seekBar: SeekBar) {}
    override fun onStopTrackingTouch(seekBar: SeekBar) {}
}
