/*
 * Data record of one delivery report, linking a message id and recipient address to a numeric
 * status, two date strings and optional reasons.
 */
package com.dormeren.smartms.lib.core.api_ktx.messages.model

import com.dormeren.smartms.lib.core.api_ktx.contact.model.STWSingleContact

data class STWDeliveryReport(
    val id: Int?,
    val messageId: Int,
    val recipientAddress: String,
    val recipient: STWSingleContact? = null,
    val serverDate: String,
    val localDate: String,
    val status: Int,
    val failReason: String?,
    val filterReason: String?
)
