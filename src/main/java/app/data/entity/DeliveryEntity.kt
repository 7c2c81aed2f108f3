package app.data.entity

data class DeliveryEntity(
    val ref_message_id: Int,
    val address: String,
    val delivery_server_date: String,
    val delivery_local_date: String,
    val delivery: Int?,
    val delivery_fallback_uuid: String?,
    val fail_reason: String?,
    val filter_reason: String?
) {
    /**
     * Declared in the body, so equals, hashCode, copy and toString ignore it, and copy() resets it
     * to null.
     */
    var deliveryId: Int? = null
}
