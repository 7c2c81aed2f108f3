/*
 * Holds one status record's fields, each nullable, with data-class value equality.
 */
package app.status

data class OperationalStatus(
    val id: Int?,
    val serverId: Long?,
    val code: String?,
    val label: String?,
    val description: String?,
    val color: String?,
    val defaultFilter: Boolean?,
    val allowed: Int?
)
