package app.geolocation.google

import android.app.Activity
import app.map2.MapLocation
import com.dormeren.smartms.lib.core.api_ktx.ApiResult
import com.dormeren.smartms.lib.template.map.Position
import kotlinx.coroutines.Deferred

/** The Google places lookups of the map screen (the repository MapRepositoryHolder holds). */
interface GeolocationRepository {

    /** The place of a Google place id with its address: Success(MapLocation), or Error (code 6: maps not licensed). */
    fun getGoogleNearbyPlacesDetailsFromId(activity: Activity, placeId: String): Deferred<ApiResult<MapLocation>>

    /** The places around the position (an empty Success list when none are found). */
    suspend fun getNearbyPlaces(activity: Activity, position: Position): ApiResult<List<MapLocation>>
}
