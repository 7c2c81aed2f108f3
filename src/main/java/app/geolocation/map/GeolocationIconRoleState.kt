package app.geolocation.map

/**
 * State of the where-are-you screen's role icon (WhereAreYouFragment.collectRoleStates): hidden,
 * shown disabled, shown as "request role" for a subscriber, or as the dispatcher role.
 */
enum class GeolocationIconRoleState {
    NONE,
    DISABLED,
    SUBSCRIBER,
    DISPATCHER,
}
