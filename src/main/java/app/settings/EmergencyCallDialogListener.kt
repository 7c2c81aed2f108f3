package app.settings

import android.content.DialogInterface
import androidx.core.content.edit
import com.dormeren.smartms.MainApplication
import preferences.PreferenceHelper

/**
 * Listener of the emergency call mode chooser: kind 2 a row is chosen, 3 OK keeps the choice,
 * 4 cancel closes the dialog.
 */
class EmergencyCallDialogListener(
    private val fragment: SettingVoiceFragment,
    private val kind: Int
) : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface?, which: Int) {
        when (kind) {
            2 -> fragment.emergencyCallMode = which
            3 -> {
                PreferenceHelper.getSharedPreferences(MainApplication.context)
                    .edit { putInt("setting_walkie_talkie_emergency_call_mode", fragment.emergencyCallMode) }
                dialog?.dismiss()
            }
            else -> dialog?.dismiss()
        }
    }
}
