/*
 * Defines geolocation events in two groups. The nested classes at the top extend FeatureEvents
 * rather than GeolocationEvents, so a when over this sealed class does not cover them; each passes
 * its boolean and a fixed key string to the FeatureEvents constructor. The last three extend this
 * class directly and set the inherited type in init.
 */
package com.dormeren.smartms.lib.core.api_ktx.geolocation.events

import com.dormeren.smartms.lib.core.api_ktx.events.FeatureEvents
import com.dormeren.smartms.lib.core.api_ktx.events.STWEvent
import com.dormeren.smartms.lib.core.data.item.GeolocTrackingRulesItem

sealed class GeolocationEvents : STWEvent() {
    /**
     * [FeatureEvents] events
     */
    data class DispatcherManagerChanged(val changed: Boolean): FeatureEvents(changed,"geolocation.feature.is.dispatcher.allowed")
    data class FastTrackingRequestedByDispatcher (val isEnable: Boolean):FeatureEvents(isEnable,"geolocation.fast.tracking.requested.by.dispatcher")
    data class FastTrackingChanged (val isEnable: Boolean):FeatureEvents(isEnable,"geolocation.fast.tracking.changed")
    data class BeaconFeatureChanged(val isEnable: Boolean): FeatureEvents(isEnable, "geolocation.feature.beacon.allowed")
    data class WakeUpDeviceFeatureChanged(val isEnable: Boolean): FeatureEvents(isEnable, "geolocation.feature.wake.up.device.allowed")
    data class GeolocationStatusModificationFeatureChanged(val isEnable: Boolean): FeatureEvents(isEnable, "geolocation.feature.geolocation.status.modification.allowed")
    data class GpsOnlyFeatureChanged(val isEnable: Boolean): FeatureEvents(isEnable, "geolocation.feature.gps.only.allowed")
    /**
     * The rules list is nullable and, as a data class property, counts in equals and copy
     * alongside the flag.
     */
    data class TrackingRulesFeatureChanged(val trackingRulesItems:List<GeolocTrackingRulesItem>?,val isEnable: Boolean): FeatureEvents(isEnable, "geolocation.feature.tracking.rules.allowed")
    data class DistanceBasedLocationFeatureChanged(val isEnable: Boolean): FeatureEvents(isEnable, "geolocation.feature.distance.based.location.allowed")

    /**
     * The type is written in init, after the STWEvent constructor runs, so every instance carries
     * this fixed string whatever its interval and accuracy values.
     */
    data class GeolocationParamChanged (val trackingInterval: Long, val accuracyValue: Long) : GeolocationEvents() {
        init {
            type = "geolocation.feature.param.changed"
        }
    }
    data class GeolocationStatusChanged(val geolocationStatus: Long): GeolocationEvents() {
        init {
            type = "geolocation.status.changed"
        }
    }
    data class MapServerChanged(val changed: Boolean): GeolocationEvents() {
        init {
            type = "geolocation.map.server.configuration.changed"
        }
    }

}
