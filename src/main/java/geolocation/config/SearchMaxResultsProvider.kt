/*
 * Returns the map server's MAX_RESULTS search parameter and fills MapServerConfigCache on demand.
 * A parsed server already in the cache is reused. Otherwise the JSON comes from the cache or,
 * failing that, from the "map_server" preference, which is then cached too.
 */
package geolocation.config

import com.dormeren.smartms.lib.core.api.mybusiness.JsonHelper
import com.dormeren.smartms.lib.core.api_ktx.geolocation.model.STWMapServerDTO
import com.dormeren.smartms.lib.core.data.provider.ContactMapProvider
import core.SdkEnvironment
import app.di.PreferenceStore
import app.map6.MapServerConfigCache
import java.util.concurrent.TimeUnit

object SearchMaxResultsProvider : ContactMapProvider() {

    private val ONE_DAY_MILLIS = TimeUnit.DAYS.toMillis(1)

    fun getMaxResults(): String? {
        if (MapServerConfigCache.mapServer == null) {
            var mapServerJson = MapServerConfigCache.mapServerJson
            if (mapServerJson == null) {
                mapServerJson =
                    PreferenceStore.getPreferences(SdkEnvironment.sdkState.context).getString("map_server", null).also {
                        MapServerConfigCache.mapServerJson = it
                    }
            }
            // A null or empty JSON leaves mapServer null, so every later call tries the parse
            // again.
            MapServerConfigCache.mapServer = mapServerJson?.takeIf { it.isNotEmpty() }?.let { json ->
                JsonHelper.fromJson(json, STWMapServerDTO::class.java) as STWMapServerDTO
            }
        }

        // Null when any link in the chain is missing or no parameter is named MAX_RESULTS.
        return MapServerConfigCache.mapServer?.search?.parameters?.firstOrNull { it.name == "MAX_RESULTS" }?.value
    }
}
