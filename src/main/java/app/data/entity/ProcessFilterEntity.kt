/*
 * Immutable record tying a filter type and optional data string to a process tab, compared by
 * value across all four fields.
 */
package app.data.entity

data class ProcessFilterEntity(
    val _id : Int?,
    val processTab : Long,
    val type : Long,
    val data : String?
)
