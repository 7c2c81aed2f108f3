/*
 * Handles the result Intent of a location selection for a LocationWidget. It reads a
 * LocationAttachment from the extras and, when the attachment has a non-empty address, stores that
 * address on the widget's item. It then asks STWGeolocationManager for a detailed address at the
 * selected coordinates, with DetailedAddressCallback reporting back to the same widget.
 */
package com.dormeren.smartms.mybusiness.form.widget

import android.content.Intent
import android.os.Bundle

import com.dormeren.smartms.lib.core.api.geolocation.STWGeolocationManager
import com.dormeren.smartms.lib.core.data.item.LocationAttachment

import widgets.DetailedAddressCallback

class SelectLocationResultListener(private val widget: LocationWidget) : (Intent?) -> Unit {
    override fun invoke(data: Intent?) {

        // A null Intent, missing extras, an empty bundle or an absent "attachment_location"
        // parcelable each end the call with no change.
        data?.run {
            extras
        }
                ?.also { bundle ->

                    if (bundle.size() <= 0) return

                    bundle.getParcelable<LocationAttachment>(
                            "attachment_location"
                    )?.also { locationItemAttachment ->

                        val latitude = locationItemAttachment.latitude!!.toDouble()
                        val longitude = locationItemAttachment.longitude!!.toDouble()
                        locationItemAttachment.address?.also { location ->
                            if (location.isNotEmpty()) {
                                // The item is updated before the detailed-address lookup starts.
                                widget.item.locationAddressItem.updateCurrentValue("${locationItemAttachment.address}")
                            }
                        }
                        STWGeolocationManager.getInstance().getDetailedAddressFromPosition(
                                latitude,
                                longitude,
                                DetailedAddressCallback(widget)
                        )

                    }
                }
    }

}
