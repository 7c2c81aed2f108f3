/*
 * Runs a place search through the activity's view model and moves the map to the first hit. Both
 * outcomes dismiss the progress dialog first. An error result shows a toast and logs at error
 * level, an empty list logs and shows that same toast, and a null list is only logged, with no
 * toast. Otherwise the first location's latitude and longitude are copied into
 * mapLocationToDisplay before updateMapLocation is called.
 */
package app.geolocation.search

import android.util.Pair
import android.widget.Toast
import com.dormeren.smartms.R
import com.dormeren.smartms.geolocation.ui.activity.OSMDisplayLocationActivityKt
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper
import com.dormeren.smartms.lib.core.api_ktx.ApiResult
import app.dialog.ProgressDialogs

internal suspend fun OSMDisplayLocationActivityKt.searchPlaceContinuation(query: String) {
    when (val result = viewModel.searchForPlace(query)) {
        is ApiResult.Error<*> -> {
            ProgressDialogs.dismiss(this)
            Toast.makeText(applicationContext, resources.getString(R.string.geolocation_general_error), Toast.LENGTH_SHORT).show()
            STWLoggerHelper.LOGGER.e(Pair.create("OSMDisplayLocationActivityKt", "searchForPlace"), "GEOLOCATION", "Error occurred when search place!")
        }

        is ApiResult.Success -> {
            ProgressDialogs.dismiss(this)
            val locations = result.data
            if (locations != null) {
                if (locations.isEmpty()) {
                    STWLoggerHelper.LOGGER.d(Pair.create("OSMDisplayLocationActivityKt", "searchForPlace"), "GEOLOCATION", "No result for search places with the given query")
                    Toast.makeText(applicationContext, applicationContext.resources.getString(R.string.geolocation_general_error), Toast.LENGTH_SHORT).show()
                    return
                }
                // Only the first result is used; any further matches are ignored.
                val targetLatLng = locations.first()
                mapLocationToDisplay.latitude = targetLatLng.latitude
                mapLocationToDisplay.longitude = targetLatLng.longitude
                updateMapLocation()
            } else {
                STWLoggerHelper.LOGGER.d(Pair.create("OSMDisplayLocationActivityKt", "searchForPlace"), "GEOLOCATION", "locations is null")
            }
        }
    }
}
