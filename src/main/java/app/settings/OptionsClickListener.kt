/*
 * Opens the single-choice dialog for one of four voice settings when its button in
 * SettingVoiceFragment is tapped, with optionKind choosing which one. Each branch seeds the
 * fragment's selection field from the button's current text, builds the dialog through
 * DialogHelper and keeps it in a fragment field. Each dialog gets an OptionSelectListener that
 * writes the tapped index back to that selection field, an OptionConfirmListener with its own
 * code, and a button or dismiss listener. Kinds 2, 1 and 0 map to voice-message audio output,
 * audio output and latency; any other value opens the floor control dialog.
 */
package app.settings

import com.dormeren.smartms.R

import android.view.View
import app.dialog.DialogHelper
import app.settings.DialogButtonClickListener

class OptionsClickListener(
    val optionKind: Int,
    val fragment: SettingVoiceFragment,
    val optionLabels: List<String>,
) : View.OnClickListener {


    override fun onClick(v: View?) {

        // The kinds are plain ints, so a new setting needs a new branch here plus matching select
        // and confirm codes in the listeners.
        when (optionKind) {
            2 -> {

                // The check holds when the dialog is null or not showing, so repeated taps never
                // stack a second dialog.
                if (fragment.voiceMessageAudioOutputDialog?.isShowing != true) {
                    // lastIndexOf gives the label's position in optionLabels, or -1 when the
                    // button text matches no label. That value becomes the dialog's checked index;
                    // for example, text equal to optionLabels[1] checks item 1.
                    fragment.selectedAudioOutputD = optionLabels.lastIndexOf(fragment.binding.voiceMessageAudioOutputButton.text.toString())
                    // Select code 0 makes taps write selectedAudioOutputD, the field seeded just
                    // above, while confirm code 0 and button code 28 identify this dialog to those
                    // listeners.
                    fragment.voiceMessageAudioOutputDialog =
                            DialogHelper.createSingleChoiceDialog(
                                    fragment.requireContext() ,
                                    fragment.getString(R.string.setting_audio_output_title) ,
                                    null ,
                                    optionLabels ,
                                    fragment.selectedAudioOutputD ,
                                    R.string.dialog_button_ok ,
                                    R.string.dialog_button_cancel ,
                                    true ,
                                    OptionSelectListener(
                                            fragment ,
                                            0
                                    ) ,
                                    OptionConfirmListener(
                                            0 ,
                                            fragment ,
                                            optionLabels
                                    ) ,
                                    DialogButtonClickListener(
                                            28
                                    )
                            )
                }
            }
            1 -> {

                if (fragment.audioOutputDialog?.isShowing != true) {
                    // Same pattern for the audio output button: select code 1 writes
                    // selectedAudioOutputB, with confirm code 1 and button code 29.
                    fragment.selectedAudioOutputB = optionLabels.lastIndexOf(fragment.binding.audioOutputButton.text.toString())
                    fragment.audioOutputDialog =
                            DialogHelper.createSingleChoiceDialog(
                                    fragment.requireContext() ,
                                    fragment.getString(R.string.setting_audio_output_title) ,
                                    null ,
                                    optionLabels ,
                                    fragment.selectedAudioOutputB ,
                                    R.string.dialog_button_ok ,
                                    R.string.dialog_button_cancel ,
                                    true ,
                                    OptionSelectListener(
                                            fragment ,
                                            1
                                    ) ,
                                    OptionConfirmListener(
                                            1 ,
                                            fragment ,
                                            optionLabels
                                    ) ,
                                    DialogButtonClickListener(
                                            29
                                    )
                            )
                }
            }
            0 -> {

                if (fragment.audioLatencyDialog?.isShowing != true) {
                    // Latency uses select code 5, which writes selectedAudioLatencyIndex, and
                    // confirm code 2; its dismissal goes to SettingVoiceDialogListener instead of
                    // DialogButtonClickListener.
                    fragment.selectedAudioLatencyIndex = optionLabels.lastIndexOf(fragment.binding.audioLatencyButton.text.toString())
                    fragment.audioLatencyDialog =
                            DialogHelper.createSingleChoiceDialog(
                                    fragment.requireContext() ,
                                    fragment.getString(
                                            R.string.setting_audio_latency_choice_dialog_title ,
                                    ) ,
                                    null ,
                                    optionLabels ,
                                    fragment.selectedAudioLatencyIndex ,
                                    R.string.dialog_button_ok ,
                                    R.string.dialog_button_cancel,
                                    true,
                                    OptionSelectListener(
                                            fragment,
                                            5
                                    )  ,
                                    OptionConfirmListener(
                                            2 ,
                                            fragment ,
                                            optionLabels
                                    ) ,
                                    SettingVoiceDialogListener(
                                            1
                                    )
                            )
                }
            }
            else -> {

                if (fragment.optionsDialog?.isShowing != true) {
                    // floorControlMode is the field that select code 6 reaches through the else
                    // branch in OptionSelectListener; the confirm code here is 3.
                    fragment.floorControlMode = optionLabels.lastIndexOf(fragment.binding.floorControlButton.text.toString())
                    // The dialog is kept in optionsDialog, which the isShowing check above reads
                    // on the next tap.
                    fragment.optionsDialog =
                            DialogHelper.createSingleChoiceDialog(
                                    fragment.requireContext() ,
                                    fragment.getString(R.string.setting_audio_latency_choice_dialog_title) ,
                                    null ,
                                    optionLabels ,
                                    fragment.floorControlMode ,
                                    R.string.dialog_button_ok ,
                                    R.string.dialog_button_cancel ,
                                    true ,
                                    OptionSelectListener(
                                            fragment ,
                                            6
                                    ) ,
                                    OptionConfirmListener(
                                            3 ,
                                            fragment ,
                                            optionLabels
                                    ),
                                    SettingVoiceDialogListener(
                                            2
                                    )
                            )
                }
            }
        }
    }
}
