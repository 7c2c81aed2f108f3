/*
 * Reacts to each non-null list of geolocation feature changes by handling its elements in order
 * and choosing the work by each element's type. Every change is logged. Losing the dispatcher role
 * opens a confirm dialog, and a parameter change updates the refresh button and re-sorts the
 * adapter. The animation field loaded here is the one the contact collector cancels, and both
 * write the refresh button.
 */
package app.geolocation.map

import com.dormeren.smartms.R

import android.util.Pair
import android.view.View
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import app.map2.MapLocation
import app.util.DialogActionListener
import app.dialog.DialogHelper
import app.whereareyou.GeolocationFeatureIsDispatcherChanged
import app.whereareyou.GeolocationFeatureParamChanged
import app.whereareyou.GeolocationFeatureStatusChanged
import com.dormeren.smartms.geolocation.ui.activity.MapContainerActivity
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper.LOGGER
import kotlinx.coroutines.flow.collectLatest

/**
 * Geolocation features collector. Logs each change, shows the expired permission dialog
 * when the dispatcher role is lost, and on a tracking interval change refreshes the
 * location map button and re-sorts the adapter.
 */
internal suspend fun WhereAreYouFragment.collectFeatureStates() {
    // A null list is skipped. Elements whose type matches none of the branches below are ignored,
    // and several changes in one list are applied one after another.
    viewModel.paramsFlow.collectLatest { params ->
        if (params == null) return@collectLatest
        for (param in params) {
            when (param) {
                is GeolocationFeatureIsDispatcherChanged -> {
                    LOGGER.d(
                        Pair.create(TAG, "geolocationFeatureChanged"),
                        FEATURE_GEOLOCATION_WHERE_ARE_YOU
                    ) { "Geolocation feature is dispatcher changed to ${param.isDispatcher}" }
                    // Only a change to false opens the dialog; a change to true is just logged.
                    if (!param.isDispatcher) {
                        DialogHelper.showConfirmDialog(
                            requireContext(),
                            R.string.your_permission_has_expired,
                            R.string.your_permission_has_expired_message,
                            R.string.ok,
                            0,
                            false,
                            DialogActionListener(this@collectFeatureStates, 11),
                            null
                        )
                    }
                }
                is GeolocationFeatureStatusChanged -> {
                    LOGGER.d(
                        Pair.create(TAG, "geolocationFeatureChanged"),
                        FEATURE_GEOLOCATION_WHERE_ARE_YOU
                    ) { "Geolocation feature status changed to ${param.geolocationStatus}" }
                }
                is GeolocationFeatureParamChanged -> {
                    LOGGER.d(
                        Pair.create(TAG, "geolocationFeatureChanged"),
                        FEATURE_GEOLOCATION_WHERE_ARE_YOU
                    ) { "Geolocation feature params changed trackingInterval: ${param.trackingInterval}" }

                    // --- refresh the location map button ---
                    if (animation == null) {
                        // Loaded only while the field is null, so later parameter changes reuse
                        // the same instance. The INFINITE repeat count makes it loop until
                        // cancelled.
                        animation = AnimationUtils.loadAnimation(requireContext(), R.anim.zoom_in_out)
                        animation?.repeatCount = Animation.INFINITE
                    }

                    // activityListener is cast to MapContainerActivity, so any other non-null type
                    // throws here. A toolbarMode of 2 hides the button whatever the interval.
                    if (activityListener != null && (activityListener as MapContainerActivity).binding.mapToolbar.toolbarMode == 2) {
                        animation?.cancel()
                        binding.fragmentWayRefreshBtn.clearAnimation()
                        binding.fragmentWayRefreshBtn.visibility = View.GONE
                    } else {
                        LOGGER.d(
                            Pair.create(TAG, "refreshLocationMapButtonVisibility"),
                            FEATURE_GEOLOCATION_WHERE_ARE_YOU
                        ) { "period = ${param.trackingInterval}" }

                        // A trackingInterval of 1 hides the button and stops the animation. Any
                        // other value, say 5, makes it visible.
                        if (param.trackingInterval == 1L) {
                            animation?.cancel()
                            binding.fragmentWayRefreshBtn.clearAnimation()
                            binding.fragmentWayRefreshBtn.visibility = View.GONE
                        } else {
                            binding.fragmentWayRefreshBtn.visibility = View.VISIBLE
                        }
                    }

                    // --- re-sort the adapter items with the new interval ---
                    adapter.maxLocationAgeMinutes = param.trackingInterval
                    // The interval is stored before sorting. The list from adapter.items is then
                    // cleared and refilled with sortList's result, so adapter.items is never
                    // reassigned.
                    val sortedResult: MutableList<MapLocation> = adapter.items
                    val items = adapter.sortList(sortedResult)
                    sortedResult.clear()
                    sortedResult.addAll(items)
                    // All rows are redrawn because the re-sort can move any item.
                    adapter.notifyDataSetChanged()
                }
            }
        }
    }
}
