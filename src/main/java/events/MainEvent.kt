package events

/**
 * An event of the app's main event bus: the action code says what happened, and data carries its
 * value (a flag, an id, a state name...) or null.
 */
class MainEvent(@JvmField val action: Int, @JvmField val data: Any?)
