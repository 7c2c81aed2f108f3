package app.messaging2

import com.dormeren.smartms.lib.core.api.Error
import com.dormeren.smartms.lib.core.api.geolocation.STWRequestCountryCodeListener
import com.dormeren.smartms.ui.view.phone.InternationalNumberInputView
import phoneinput.CountryLoadTask

/**
 * Country of the user's position, asked by CountryLoadTask when the account has no phone number:
 * set on the task's phone input view. An error leaves the country as it is.
 * (Kind 21 of CallbackDispatcher.)
 */
class CountryLoadCountryCodeListener(@JvmField val target: CountryLoadTask) : STWRequestCountryCodeListener {

    override fun onComplete(countryCodeISO: String?) {
        // The view is held by reference; if it has been cleared, the result is ignored.
        (target.reference.get() as? InternationalNumberInputView)
            ?.setCountryCodeIso(countryCodeISO)
    }

    override fun onError(error: Error) {
    }
}
