package events

/**
 * An event of the SDK's event bus: the action code says what happened, and data carries its value
 * (a network status, an id...) or null.
 */
class BusEvent(@JvmField val action: Int, @JvmField val data: Any?)
