/*
 * Receives the result of a reverse geocoding request for a LocationWidget and writes it into the
 * widget's LocationItem. The full address goes into the address sub-item, and all components go
 * into a new Location value. Errors only produce a debug log and leave the item unchanged.
 */
package form.widget

import android.util.Pair
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper
import com.dormeren.smartms.lib.core.api.geolocation.GeolocationError
import com.dormeren.smartms.lib.core.api.geolocation.STWRequestDetailedAddressListener
import com.dormeren.smartms.lib.core.api_ktx.mybusiness.model.form.LocationItem

class LocationGeolocationListener(private val owner: LocationWidget) : STWRequestDetailedAddressListener {

    /**
     * The address sub-item is touched only for a non-empty address, but location is replaced on
     * every call, even when every component is null.
     */
    override fun onComplete(
        completeAddress: String?,
        city: String?,
        state: String?,
        country: String?,
        postCode: String?
    ) {
        // update address item with complete address
        if (completeAddress != null && completeAddress.isNotEmpty()) {
            (owner.item as LocationItem).locationAddressItem.updateCurrentValue(completeAddress)
        }
        // create and update the location item with address components: city, country, ...
        val location = LocationItem.Location(completeAddress, city, state, country, postCode)
        (owner.item as LocationItem).location = location
    }

    override fun onError(error: GeolocationError) {
        STWLoggerHelper.LOGGER.d(Pair.create("LocationWidget", "onLocationReceived"), "MY_BUSINESSWIDGET", "Error on retrieve location attachment from MapActivity")
    }
}
