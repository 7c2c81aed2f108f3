/*
 * Logs an address and shows it in the container activity's map toolbar, passing an empty string as
 * the second argument.
 */
package app.geolocation.map

import android.util.Pair
import com.dormeren.smartms.geolocation.ui.activity.MapContainerActivity
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper

class ToolbarAddressSetter(private val address: String, private val fragment: ChooseLocationFragment) {
    /**
     * Sets the toolbar address text
     */
    suspend fun setToolbarAddress() {
        STWLoggerHelper.LOGGER.d(Pair.create("ChooseLocationFragment", "setToolBarAddress"), "GEOLOCATION_CHOOSE_LOCATION",
            "Set the toolbar address text with address = $address")

        // Nothing happens without an attached activity listener; any listener that is not a
        // MapContainerActivity makes the cast throw.
        fragment.activityListener?.let {
            (it as MapContainerActivity).binding.mapToolbar.setAddress(address, "")
        }
    }
}
