package app.actions

import android.content.DialogInterface
import android.widget.RadioGroup
import androidx.core.content.edit
import app.dialog.DialogBuilder
import app.settings.SettingVoiceFragment
import com.dormeren.smartms.MainApplication
import preferences.PreferenceHelper

/**
 * Positive-button action of the floor-control sound dialog (kind 1): stores the checked row of each
 * radio group as the child index the dialog was opened with.
 */
class DialogConfirmAction(
    val kind: Int,
    val dialog: DialogBuilder,
    val fragment: SettingVoiceFragment
) : DialogInterface.OnClickListener {
    override fun onClick(dialogInterface: DialogInterface?, which: Int) {
        val binding = dialog.dialogHelper ?: return
        PreferenceHelper.getSharedPreferences(MainApplication.context).edit {
            putInt("setting_walkie_talkie_floor_control_play_sound_for_me_when_option", checkedIndex(binding.firstGroup))
            putInt("setting_walkie_talkie_floor_control_play_sound_for_others_when_option", checkedIndex(binding.secondGroup))
        }
        dialogInterface?.dismiss()
    }

    private fun checkedIndex(group: RadioGroup) = group.indexOfChild(group.findViewById(group.checkedRadioButtonId))
}
