/*
 * UiEvent carrying the updated query input as a plain string.
 */
package app.contacts5

import events.UiEvent

data class QueryInputUpdated(val input: String): UiEvent()
