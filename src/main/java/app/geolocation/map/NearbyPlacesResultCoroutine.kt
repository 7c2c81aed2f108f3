/*
 * Extension on ChooseLocationFragment that asks mapPresenter to resolve lastLocation, hides the
 * places progress view, then branches on the ApiResult: a non-empty success list replaces the
 * adapter's items and shows the places list, an error is logged and shown as a short toast, and a
 * null result does nothing.
 */
package app.geolocation.map

import com.dormeren.smartms.R

import android.util.Pair
import android.view.View
import android.widget.Toast

import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper
import com.dormeren.smartms.lib.core.api_ktx.ApiResult
import app.map2.MapLocation

suspend fun ChooseLocationFragment.nearbyPlacesResult() {
    val apiResult = mapPresenter?.resolveLocation(lastLocation)
    // Hidden before the branch, so the spinner goes away for success, error and null alike.
    mapUi.placesProgress()?.visibility = View.GONE
    when (apiResult) {
        is ApiResult.Success<*> -> {
            STWLoggerHelper.LOGGER.d(
                Pair.create(
                    "ChooseLocationFragment",
                    "initObservers"
                ), "GEOLOCATION_CHOOSE_LOCATION",
                "google near by places result $apiResult"
            )
            // A null or empty list leaves the old adapter items and list visibility untouched.
            val list = apiResult.data as List<MapLocation>?
            if (list?.isNotEmpty() == true) {
                adapter?.let { _adapter ->
                    _adapter.items.run {
                        // Clearing first makes addAll replace the earlier results instead of
                        // appending, so the logged size is the new count.
                        clear()
                        addAll(list)
                        STWLoggerHelper.LOGGER.d(
                            Pair.create(
                                "ChooseLocationNearByPlacesAdapter",
                                "setValue"
                            ), "GEOLOCATION",
                            "set nearby places list size $size"
                        )
                    }
                    _adapter.notifyDataSetChanged()
                }
                mapUi.placesList()?.visibility = View.VISIBLE
            }
        }
        is ApiResult.Error<*> -> {
            STWLoggerHelper.LOGGER.e(
                Pair.create(
                    "ChooseLocationFragment",
                    "initObservers"
                ), "GEOLOCATION_CHOOSE_LOCATION",
                apiResult.error?.message.toString()
            )
            Toast.makeText(
                requireContext(),
                getString(R.string.retrieve_location_fail),
                Toast.LENGTH_SHORT
            ).show()
        }
        // Also reached when mapPresenter is null, because the safe call yields null.
        null -> Unit
    }
}
