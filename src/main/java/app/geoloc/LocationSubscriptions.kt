package app.geoloc

import com.dormeren.smartms.lib.core.api_ktx.events.Disposable

/**
 * The application's geolocation subscriptions, set up by MainManager when the main services start
 * and released by DisconnectHandler: the fast tracking events and the two listeners registered
 * with the geolocation manager.
 */
object LocationSubscriptions {
    @JvmField
    var fastTrackingSubscription: Disposable? = null

    @JvmField
    val trackingLocationListener = GeolocationTrackingListener()

    @JvmField
    val geolocationChangesListener = GeolocationFeaturesObserver()
}
