/*
 * ContactUiModel case carrying only a display name string.
 */
package app.contacts5

data class OpenProcessListActivity(val displayName: String) : ContactUiModel()
