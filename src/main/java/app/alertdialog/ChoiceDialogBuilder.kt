package app.alertdialog

import android.content.Context
import android.content.DialogInterface
import com.dormeren.smartms.R
import com.google.android.material.dialog.MaterialAlertDialogBuilder

/**
 * Builder of the single-choice dialogs of the hardware button settings (the action list and the
 * channel list, as BLEConfigurationDialogUtilKt builds them inline): the options popup title and
 * the global positive / negative labels.
 */
class ChoiceDialogBuilder(context: Context, overrideThemeResId: Int) :
    MaterialAlertDialogBuilder(context, overrideThemeResId) {

    fun setDefaultTitle(): ChoiceDialogBuilder {
        setTitle(R.string.setting_ble_button_action_option_popup_title)
        return this
    }

    fun setPositiveButton(listener: DialogInterface.OnClickListener): ChoiceDialogBuilder {
        setPositiveButton(R.string.global_positive, listener)
        return this
    }

    fun setNegativeButton(listener: DialogInterface.OnClickListener): ChoiceDialogBuilder {
        setNegativeButton(R.string.global_negative, listener)
        return this
    }
}
