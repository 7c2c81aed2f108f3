package geolocation3

import android.util.Pair
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper
import com.dormeren.smartms.lib.core.api.geolocation.GeolocationError
import com.dormeren.smartms.lib.core.api.geolocation.STWRequestAddressListener
import logging.LogHelper
import kotlinx.coroutines.CompletableDeferred

/**
 * A listener implementation that can be registered to receive callback event when the address is
 * fetched
 *
 * @param callback the callback to call when the operation completes
 * @see [GeolocationRepositoryImpl.getAddressFromPosition]
 */
class GeolocationAddressCallback constructor(callback: CompletableDeferred<String?>) :
        STWRequestAddressListener {

    /**
     * Completed once, with the address or null.
     */
    private val callback: CompletableDeferred<String?> = callback

    /**
     * call the callback  with parameter the fetched address if the invocation of the api was
     * successful
     *
     * @param address The fetched address
     */
    override fun onComplete(address: String?) {
        // Both success and failure log under the same repository and method tag pair.
        STWLoggerHelper.LOGGER.d(
                Pair.create("GeolocationRepositoryImpl", "getAddressFromPosition"),
                "GEOLOCATION",
            "fetched address from the given location : $address"
        )
        // A lookup that found no address (no geocoder answer) passes null.
        callback.complete(address)
    }

    /**
     * Logs the error and calls the callback with null if the invocation of the api was failed.
     *
     * @param error Describes the error that caused the fetching of the address to fail.
     */
    override fun onError(error: GeolocationError) {
        // The error path goes through LogHelper with the same tag pair that onComplete uses.
        val delegate = STWLoggerHelper.LOGGER
        val pair = Pair.create("GeolocationRepositoryImpl", "getAddressFromPosition")
        LogHelper.logValue(
                "cannot get address from given location ",
                error.message,
                delegate,
                pair,
                "GEOLOCATION"
        )
        // Null is the only failure signal, so callers cannot tell an error from a missing address;
        // the error detail is only logged.
        callback.complete(null)
    }
}
