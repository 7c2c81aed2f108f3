/*
 * ContactFilter case pairing a list of phone strings with a display name.
 */
package app.contacts5

data class ShowObjectListDialog(
    val phones: List<String>,
    val displayName: String,
) : ContactFilter()
