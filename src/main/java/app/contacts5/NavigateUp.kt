/*
 * A ContactFilter case holding a single session id string.
 */
package app.contacts5

data class NavigateUp(val sessionId: String): ContactFilter()
