/*
 * Handles the two answers of the confirmation dialog shown before the always (unconditional)
 * forwarding option is turned on in CallForwardFragment. Both answers first store the dialog's
 * don't-ask-again choice under the same preference key. Confirming shows the always spinner with
 * the on text, disables the other switches, enables the unconditional profile and refreshes the
 * save button. Cancelling hides the spinner and unchecks the always toggle.
 */
package app.settings

import logging.LogHelper
import text.StringFormatter
import com.dormeren.smartms.R

import android.util.Pair
import android.view.View
import com.dormeren.smartms.ui.view.SwSwitch
import com.dormeren.smartms.lib.core.api.account.settings.STWCallForwardingSettingsProfile
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper
import app.dialog.ConfirmationDialogListener
import preferences.PreferenceHelper

class AlwaysOptionConfirmListener(val fragment: CallForwardFragment):ConfirmationDialogListener{
   override fun onPositiveClick(dontAskAgain:Boolean){
       // The logged value is the inverse of dontAskAgain, so true in the log means the dialog will
       // be asked again.
       LogHelper.logValue("Positive button is clicked, ask again : ",
               !dontAskAgain,
               STWLoggerHelper.LOGGER,
               Pair.create("SettingCallForwardFragmentKt", "showAlwaysOptionConfirmationDialog"),
               "MY_BUSINESS_PROCESS")
       // The preference is written only while the fragment is attached to an activity; a detached
       // fragment skips it but still updates the views below.
       if (fragment.activity != null) {
           fragment.activity?.let {
               context->
                 PreferenceHelper.getInstance(context).putBoolean(
                         "call_forward_prompt_always_dont_show_again", dontAskAgain)
           }
       }

       fragment.binding.settingCallForwardAlwaysSpinner.also {
           it.visibility = View.VISIBLE
       }
       fragment.binding.settingCallForwardAlwaysSpinner.also {
           it.text = fragment.getString(R.string.cf_action_always_state_on)
       }
       // The other switches are disabled before the UNCONDITIONAL reason's value is passed to
       // enabledDisableProfile with true.
       fragment.enableDisableSwitchButtonOtherThanAlways(false )
       val reasonToRemove = STWCallForwardingSettingsProfile.REASON.UNCONDITIONAL
       fragment.enabledDisableProfile(reasonToRemove.value, true)

       // The spinner and the always toggle are passed together with the entry that
       // getProfileByReason finds for the UNCONDITIONAL reason value in callForwardSettingList.
       fragment.binding.settingCallForwardAlwaysSpinner.also {
           fragment.setReasonOptionValue(it,
                   fragment.binding.settingCallForwardAlwaysToggleBtn as SwSwitch,
                   getProfileByReason(fragment.callForwardSettingList, reasonToRemove.value))
       }
       // Runs last, so the save button state is computed after the profile change above.
       fragment.updateSaveButtonState()

   }

    override fun onNegativeClick(dontAskAgain:Boolean){
        LogHelper.logValue("Negative button is clicked, ask again : ",
                !dontAskAgain,
                STWLoggerHelper.LOGGER,
                Pair.create("SettingCallForwardFragmentKt", "showAlwaysOptionConfirmationDialog"),
                "MY_BUSINESS_PROCESS")
        // Cancelling saves the don't-ask-again flag too, so the flag is stored whichever button is
        // pressed.
        fragment.activity!!.let {
            context->
                PreferenceHelper.getInstance(context).putBoolean(
                        "call_forward_prompt_always_dont_show_again", dontAskAgain)
        }
       // Only the views change here: the spinner is hidden and the always toggle is unchecked,
       // while the profile list is left as it was.
       fragment.binding.settingCallForwardAlwaysSpinner.also {
           it.visibility = View.GONE
       }
     fragment.binding.settingCallForwardAlwaysToggleBtn.also {
       it.isChecked = false
     }
    }
}
