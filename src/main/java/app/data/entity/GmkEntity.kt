/*
 * Ties a fixed group id to a timestamp and five nullable, mutable strings.
 */
package app.data.entity

data class GmkEntity(
    val groupId: Int,
    var kmsCugTimestamp: Long,
    var gmkIMessage: String?,
    var gmkValue: String?,
    var gmkId: String?,
    var gmkRand: String?,
    var csbId: String?
) {
    var gmkTime: Long? = null
}
