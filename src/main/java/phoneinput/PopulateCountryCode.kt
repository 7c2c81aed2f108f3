/*
 * Fills a NumberInputView's country picker and chooses its starting country. A pending ISO code
 * takes priority, and after that the SIM's country. With neither, the region is parsed from the
 * account's phone number; without a phone number, it is requested from the user's position through
 * NumberInputCountryCodeListener.
 */
package phoneinput

import android.util.Pair
import app.messaging2.NumberInputCountryCodeListener
import app.util.PhoneNumberHelper
import com.google.i18n.phonenumbers.NumberParseException
import com.google.i18n.phonenumbers.PhoneNumberUtil
import com.dormeren.smartms.lib.core.api.account.STWAccountManager
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper
import com.dormeren.smartms.lib.core.api.geolocation.STWGeolocationManager
import com.dormeren.smartms.ui.view.phone.NumberInputView
import app.picker.PickerAdapter

fun NumberInputView.populateCountryCode() {
    // Does nothing until the countries have been loaded.
    val countries = this.countries ?: return


    val pickerAdapter = PickerAdapter(context, countries, 2)
    mBinding.spinner.adapter = pickerAdapter

    val countryCodeInSIM : String = PhoneNumberHelper.getSimCountryCode(context)

    if (pendingCountryCodeIso.isNullOrEmpty()
        && countryCodeInSIM.isEmpty()) {

        val phone = STWAccountManager.getInstance().getAccountPhoneNumber(context)
        if (phone.isNullOrEmpty()) {
            STWGeolocationManager.getInstance().getCountryCodeFromUserPosition(context, NumberInputCountryCodeListener(this))
            return
        }
        val phoneUtil: PhoneNumberUtil  = PhoneNumberUtil.getInstance()
        try {
            // With an empty default region, parsing succeeds only for numbers written in
            // international form with a leading plus. Otherwise NumberParseException is logged and
            // no country is set.
            val phoneNumber = phoneUtil.parse(phone, "");
            setCountryCodeIso(phoneUtil.getRegionCodeForNumber(phoneNumber))
        } catch (e: NumberParseException) {
            STWLoggerHelper.LOGGER.e(Pair.create("NumberInputView", "populateCountryCode"), e, "COUNTRY",
                    "An error occured.")
        }
    } else if (pendingCountryCodeIso != null
            && pendingCountryCodeIso!!.isNotEmpty()) {
        setCountryCodeIso(pendingCountryCodeIso!!)
        // The pending code is cleared once it is applied, so a later call falls back to the SIM or
        // the account.
        pendingCountryCodeIso = null
    } else if (countryCodeInSIM.isNotEmpty()) {
        setCountryCodeIso(countryCodeInSIM)
    }
}
