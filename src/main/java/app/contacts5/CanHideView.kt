/*
 * A ContactFilter case that carries only a session id string.
 */
package app.contacts5

data class CanHideView(val sessionId: String): ContactFilter()
