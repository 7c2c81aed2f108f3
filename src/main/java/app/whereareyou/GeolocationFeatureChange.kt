package app.whereareyou

/**
 * One change of the geolocation feature as the where-are-you screen receives it: the dispatcher
 * right, the tracking interval (ms) or the subscriber geolocation status.
 */
sealed class GeolocationFeatureChange

class GeolocationFeatureIsDispatcherChanged(val isDispatcher: Boolean) : GeolocationFeatureChange()

class GeolocationFeatureParamChanged(val trackingInterval: Long) : GeolocationFeatureChange()

class GeolocationFeatureStatusChanged(val geolocationStatus: Int) : GeolocationFeatureChange()

/** Where the role icons stand on the map: not known yet, shown, hidden, or switched off. */
enum class RoleIconState { None, Active, Inactive, Disabled }
