/*
 * Holds one delivery record for a referenced message and address.
 */
package app.data.entity

data class DeliveryEntity(
    val refMessageId: Int,
    val address: String,
    val deliveryServerDate: String,
    val deliveryLocalDate: String,
    val delivery: Int?,
    val deliveryFallbackUuid: String?,
    val failReason: String?,
    val filterReason: String?
) {
    /**
     * Declared outside the constructor, so equals and hashCode ignore it and copy resets it to
     * null.
     */
    var deliveryId: Int? = null
}
