/*
 * Holds a local date and a group id, either of which may be null.
 */
package app.data.entity

data class LocalDateAndGroupIdOfThreadPending(
    val localDate: String?,
    val groupId: String?,
)
