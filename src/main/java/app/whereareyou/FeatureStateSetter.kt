package app.whereareyou

import app.map2.MapLocation

/**
 * Puts the user's own map entry that UserMapLocationLoader built into the view model's state
 * ([BaseMapViewModel.lastValueFlow], which the map screen's list reads); UserMapLocationCollector
 * applies it on the main thread.
 */
class FeatureStateSetter(private val viewModel: BaseMapViewModel, private val myMapLocation: MapLocation) {

    fun apply() {
        viewModel.lastValueFlow.value = myMapLocation
    }
}
