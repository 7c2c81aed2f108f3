/*
 * Finishes choosing a forwarding number for the profile currently selected in
 * CallForwardSettingFragment. It may resolve a contact display name for the number. It then builds
 * a fresh CallForwardingSettingProfile that copies the selected profile's type, reason and status
 * and stores it in the fragment's list at the selected index. Finally it runs CallForwardCoroutine
 * on the main dispatcher.
 */
package app.settings

import android.util.Pair
import com.dormeren.smartms.lib.core.api.account.STWAccountManager
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper
import com.dormeren.smartms.lib.core.api_ktx.contact.STWContactApi
import com.dormeren.smartms.voip.adapter.CallForwardingSettingProfile
import app.util.PhoneNumberHelper
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class CallForwardContactContinuation(val fragment: CallForwardSettingFragment,
                                     val number: String?) {

    suspend fun run() {
        val contextSd = fragment.context
        // getSelectedProfile yields a pair of profile and list index; when nothing is selected the
        // method returns and the list is left unchanged.
        val selectedProfile = fragment.getSelectedProfile() ?: return
        var extra: String? = null
        if (contextSd != null && number != null) {
            // The lookup is skipped only when the account uses phone numbers and the number is not
            // a valid international one; in every other case the contact's display name becomes
            // extra, or extra stays null when no contact matches.
            if (STWAccountManager.getInstance().usePhoneNumbers(contextSd) &&
                    !PhoneNumberHelper.isValidInternationalNumber(number)) {
                STWLoggerHelper.LOGGER.d(Pair.create("CallForwardSettingUtil", "retrieveCallForwardExtra"), "VOIP", "usePhoneNumbers is true no need to set contact Name")
            } else {
                val contact = STWContactApi.getContactByInternationalPhoneNumber(contextSd, number)
                extra = contact?.displayName

            }
        }

            STWLoggerHelper.LOGGER.d(Pair.create("SettingCallForwardFragmentKt", "onActivityResult"), "CONTACT", "extra : $extra")

            val newProfile = CallForwardingSettingProfile()
            newProfile.extra = extra
            newProfile.setType(selectedProfile.first!!.getType())
            newProfile.number = number
            newProfile.reason = selectedProfile.first!!.getReason()
            newProfile.status = selectedProfile.first!!.getStatus()

            // The list update and the save-button refresh run on the caller's dispatcher; only
            // CallForwardCoroutine is forced onto Main.
            fragment.getCallForwardSettingList()[selectedProfile.second] = newProfile
            fragment.updateSaveButtonState()

            withContext(Dispatchers.Main) {
                CallForwardCoroutine(fragment).run()
            }
        }

}
