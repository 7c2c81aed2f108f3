package app.eventbus

/**
 * An event of the message event bus: the action code says what happened, and data carries its
 * value (a message, an id, a flag...) or null.
 */
class MessageEvent(@JvmField val action: Int, @JvmField val data: Any?)
