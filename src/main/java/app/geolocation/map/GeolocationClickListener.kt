/*
 * Click handler whose kind picks the action: 0 toggles the markers panel, 1 calls
 * animateToUserLocation, and any other value calls animateCameraToUser. For kind 0, isGpsRequested
 * picks the direction: when set, the panel slides down; otherwise it slides up, the list becomes
 * visible, and its height is set to the summed heights of at most four items.
 */
package app.geolocation.map

import android.util.Pair
import android.view.View
import app.geoloc2.BaseViewHolder
import app.util.ViewHelper
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper

class GeolocationClickListener(val kind: Int, val fragment: GeolocationFragment): View.OnClickListener {
    override fun onClick(v: View) {
        when (kind) {
            0 -> {
                // This handler only reads isGpsRequested and never changes it. Hiding sets
                // startTranslation to the list height, so the animator moves the panel from its
                // current offset to that value.
                if (fragment.isGpsRequested) {
                    fragment.binding.locationIcon.isSelected = false
                    fragment.panelSlider?.run {
                        startTranslation = fragment.binding.markersList.height.toFloat()
                        animator.setFloatValues(view.translationY, startTranslation)
                        animator.start()
                    }

                } else {
                    fragment.binding.locationIcon.isSelected = true

                    // Showing animates from endTranslation back to 0, the panel's resting offset.
                    fragment.panelSlider?.run {
                        startTranslation = 0F
                        animator.setFloatValues(endTranslation, startTranslation)
                        animator.start()
                    }


                    fragment.binding.markersList.visibility = View.VISIBLE

                    // Calculate height and set it to recycleView.
                    var totalHeight: Int = 0

                    // Only the first four items are measured.
                    val numberToCalculate = Math.min(fragment.adapter.items.size, 4)
                    STWLoggerHelper.LOGGER.d(
                        Pair.create("GeolocationFragment", "initView"),
                        "GEOLOCATION",
                        "where are you adapter contains " + fragment.adapter.items.size + " items"
                    )
                    // Each item is bound into a throwaway holder and measured. For example, items
                    // of 120, 120 and 80 pixels give a height of 320, and with ten items only the
                    // first four count.
                    for (i in 0 until numberToCalculate) {
                        val viewType = fragment.adapter.getItemViewType(i)
                        val vh = fragment.adapter.createViewHolder(fragment.binding.markersList,
                            viewType
                        ) as BaseViewHolder
                        fragment.adapter.bindViewHolder(vh, i)

                        val vhSize = ViewHelper.measureViewSize(vh.itemView)
                        // A missing measurement adds 0 instead of failing.
                        totalHeight += (vhSize?.second as Int?) ?: 0
                    }
                    // The layout params are reassigned so that the new height is applied.
                    val params = fragment.binding.markersList.layoutParams
                    params.height = totalHeight
                    fragment.binding.markersList.layoutParams = params
                }
            }
            1 -> {
                fragment.animateToUserLocation()
            }
            else -> {
                fragment.animateCameraToUser()
            }
        }
    }

}
