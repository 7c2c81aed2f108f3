package geolocation3

import android.util.Pair
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper
import com.dormeren.smartms.lib.core.api.geolocation.GeolocationError
import com.dormeren.smartms.lib.core.api.geolocation.STWSearchPlaceListener
import com.dormeren.smartms.lib.core.api_ktx.ApiResult
import com.dormeren.smartms.lib.core.data.item.LocationAttachment
import kotlinx.coroutines.CompletableDeferred

/**
 * A listener implementation that can be registered to receive callback event when the places are
 * fetched
 *
 * @param callback the callback to call when the operation completes
 * @see [GeolocationRepositoryImpl.searchForPlace]
 */
class GeolocationPlaceSearchCallback constructor(
    callback: CompletableDeferred<ApiResult<List<LocationAttachment>?>>
) : STWSearchPlaceListener {

    /**
     * Results are wrapped in ApiResult, so success and failure arrive through the same onComplete.
     */
    private val callback: CompletableDeferred<ApiResult<List<LocationAttachment>?>> = callback

    /**
     * calls the callback with parameter the list of fetched places if the invocation of the api was
     * successful.
     *
     * @param poiList  the list which contains the data of the fetched places.
     */
    override fun onComplete(poiList: java.util.ArrayList<LocationAttachment>?) {
        // Logs the whole list, which may be null.
        STWLoggerHelper.LOGGER.d(
                Pair.create("GeolocationRepositoryImpl", "searchForPlace"),
                "GEOLOCATION",
            "onComplete $poiList"
        )
        // A null list becomes an empty Success, and the ArrayList is copied into a read-only List,
        // so later changes to it don't reach the caller.
        val data: ApiResult.Success<List<LocationAttachment>> =
                ApiResult.Success(poiList?.toList() ?: emptyList())
        callback.complete(data)
    }

    /**
     * calls the callback with parameter the error if the invocation of the api was failed.
     *
     * @param error Describes the error that caused the fetching of the place to fail.
     */
    override fun onError(error: GeolocationError) {
        // The error's code and message are carried into ApiResult.Error, so callers can tell
        // failure apart from an empty result.
        callback.complete(
            ApiResult.Error(com.dormeren.smartms.lib.core.api_ktx.Error(error.code, error.message))
        )
    }
}
