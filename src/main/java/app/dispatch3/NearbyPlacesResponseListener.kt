package app.dispatch3

import logging.LogHelper
import android.content.Context
import android.util.Pair
import app.map2.MapLocation
import com.android.volley.Response
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper
import com.dormeren.smartms.lib.core.api_ktx.ApiResult
import com.dormeren.smartms.lib.googlemap.GoogleLocationParserKt
import com.dormeren.smartms.lib.googlemap.model.GooglePosition
import kotlinx.coroutines.CompletableDeferred
import text.StringFormatter

/**
 * Answer of the Google nearby-places request: the places found within the configured radius
 * complete [differed] as a success list. (Kind 12 of DispatchListener.)
 */
class NearbyPlacesResponseListener(
    @JvmField val context: Context,
    @JvmField val differed: CompletableDeferred<ApiResult<List<MapLocation>>>
) : Response.Listener<String?> {

    override fun onResponse(response: String?) {
        val list = ArrayList<MapLocation>()
        LogHelper.logValue("google near by places api response ", response, STWLoggerHelper.LOGGER,
            Pair.create("GoogleMapRepositoryImpl", "getGoogleNearByPlacesURL"), "GEOLOCATION_GOOGLE")
        // A null or empty response still completes the deferred, with an empty success list.
        if (response != null && response.length != 0) {
            val radius = context.resources.getInteger(2131427441)
            val positions = GoogleLocationParserKt.parseGoogleSearchNear(response, radius)
            list.addAll(positions?.filterNotNull()?.map { position: GooglePosition ->
                MapLocation(
                    position.latitude?.toDoubleOrNull() ?: 0.0,
                    position.longitude?.toDoubleOrNull() ?: 0.0,
                    address = position.address
                )
            } ?: emptyList())
        }
        differed.complete(ApiResult.Success(list))
    }
}
