package app.settings

import com.dormeren.smartms.contact.activity.InviteExternalUserActivity
import com.dormeren.smartms.lib.core.api.Error
import com.dormeren.smartms.lib.core.api.account.STWAccountManager
import com.dormeren.smartms.lib.core.api.geolocation.STWRequestCountryCodeListener

/**
 * The country of the user's position for the invite screen's phone number field (asked when the
 * SIM gives none): the number input takes the found country, then the number. When the lookup
 * fails, the account's country is used instead when there is one; the number is set either way.
 */
class CountryCodeInputCallback(
    private val activity: InviteExternalUserActivity,
    private val phoneNumber: String?
) : STWRequestCountryCodeListener {

    override fun onComplete(countryCodeISO: String) {
        activity.numberInputView.setCountryCodeIso(countryCodeISO)
        activity.numberInputView.setNumericText(phoneNumber)
    }

    override fun onError(e: Error) {
        val countryIsoCode = STWAccountManager.getInstance().getCountryIsoCode(activity)
        if (countryIsoCode != null) {
            activity.numberInputView.setCountryCodeIso(countryIsoCode)
        }
        activity.numberInputView.setNumericText(phoneNumber)
    }
}
