package app.messaging2

import com.dormeren.smartms.lib.core.api.Error
import com.dormeren.smartms.lib.core.api.geolocation.STWRequestCountryCodeListener
import com.dormeren.smartms.ui.view.phone.NumberInputView

/**
 * Country of the user's position, asked by NumberInputView.populateCountryCode when neither a
 * pending code, the SIM nor the account number gives one: set on the view. An error leaves the
 * country as it is. (Kind 22 of CallbackDispatcher.)
 */
class NumberInputCountryCodeListener(@JvmField val target: NumberInputView) : STWRequestCountryCodeListener {

    override fun onComplete(countryCodeISO: String?) {
        target.setCountryCodeIso(countryCodeISO!!)
    }

    override fun onError(error: Error) {
    }
}
