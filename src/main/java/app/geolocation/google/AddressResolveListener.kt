/*
 * Builds the final result of a place lookup from a reverse-geocoding outcome. The address is
 * written onto the GooglePosition and then read back into a MapLocation, which completes the
 * shared deferred.
 */
package app.geolocation.google

import app.map2.MapLocation
import kotlinx.coroutines.CompletableDeferred
import com.dormeren.smartms.lib.core.api.geolocation.GeolocationError
import com.dormeren.smartms.lib.core.api.geolocation.STWRequestAddressListener
import com.dormeren.smartms.lib.core.api_ktx.ApiResult
import com.dormeren.smartms.lib.googlemap.model.GooglePosition

class AddressResolveListener(val position: GooglePosition, val callback: CompletableDeferred<ApiResult<Any?>>, val latitude: Double, val longitude: Double) : STWRequestAddressListener {

    override fun onComplete(address: String) {
        this.position.address = address
        this.callback.complete(ApiResult.Success(MapLocation(this.latitude, this.longitude, address = this.position.address)))
    }

    /**
     * A geocoding failure still completes with Success and an empty address, so code awaiting the
     * deferred never sees an error from this step.
     */
    override fun onError(error: GeolocationError) {
        this.position.address = ""
        this.callback.complete(ApiResult.Success(MapLocation(this.latitude, this.longitude, address = this.position.address)))
    }
}
