/*
 * Handles the HTTP outcome of a place request. A response body is parsed into a position, and its
 * coordinates go to reverse geocoding; AddressResolveListener then completes the same deferred.
 * Errors and unusable bodies complete the deferred at once.
 */
package app.geolocation.google

import android.util.Pair
import kotlinx.coroutines.CompletableDeferred
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper
import com.dormeren.smartms.lib.core.api.geolocation.STWGeolocationManager
import com.dormeren.smartms.lib.core.api_ktx.ApiResult
import com.dormeren.smartms.lib.core.api_ktx.Error
import com.dormeren.smartms.lib.googlemap.GoogleLocationParserKt
import com.dormeren.smartms.service.volley.VolleyError
import logging.LogHelper
import network.ErrorListener2
import network.ResponseListener

class GoogleNearbyPlacesCallback(val callback: CompletableDeferred<ApiResult<Any?>>, val kind: Int) : ErrorListener2,
        ResponseListener<String?> {

    override fun onError(e: VolleyError?) {
        when (kind) {
            // Kind 1 passes the error through unchanged. A null error leaves the deferred
            // uncompleted.
            1 -> {
                if (e != null) {
                    this.callback.complete(ApiResult.Error(Error(e.getErrorCode(), e.message)))
                }
            }
            else -> {
                LogHelper.logValue("google near by places api response error ", e?.message, STWLoggerHelper.LOGGER,
                        Pair.create("GoogleMapRepositoryImpl", "getGoogleNearByPlacesURL"), "GEOLOCATION_GOOGLE")
                // For other kinds, only error code 6 is reported as an Error. Any other code, or a
                // null error, yields Success with an empty list; for example, code 2 gives
                // Success(emptyList()).
                if (e == null || e.getErrorCode() != 6) {
                    this.callback.complete(ApiResult.Success(emptyList<Any>()))
                } else {
                    this.callback.complete(ApiResult.Error(Error(e.getErrorCode(), e.message ?: "")))
                }
            }
        }
    }

    override fun onResponse(s: String?) {
        if (s == null) {
            this.callback.complete(ApiResult.Error(null))
        } else {
            val position = GoogleLocationParserKt.parseGooglePlacesDetails(s)
            // The coordinates arrive as strings. A non-numeric value becomes null and is handled
            // like a missing position.
            val latitude = position?.latitude?.toDoubleOrNull()
            val longitude = position?.longitude?.toDoubleOrNull()
            if (position == null || latitude == null || longitude == null) {
                this.callback.complete(ApiResult.Error(null))
            } else {
                // The deferred is not completed here; AddressResolveListener completes it when the
                // address lookup returns.
                STWGeolocationManager.getInstance().getAddressFromPosition(latitude, longitude, AddressResolveListener(position, this.callback, latitude, longitude))
            }
        }
    }
}
