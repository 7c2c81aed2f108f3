/*
 * Converts a MessageDelivery into a DeliveryEntity and returns null for null input.
 */
package com.dormeren.smartms.lib.core.api_ktx.messages.model

import app.data.entity.DeliveryEntity
import com.dormeren.smartms.lib.core.data.item.MessageDelivery

object DeliveryMapper {

    fun toDeliveryEntity(messageDelivery: MessageDelivery?): DeliveryEntity? {
        return messageDelivery?.let {
            // A null messageId is stored as 0, and a null localDate falls back to serverDate.
            DeliveryEntity(
                messageDelivery.messageId?.toInt() ?: 0,
                messageDelivery.recipientAddress,
                messageDelivery.serverDate,
                messageDelivery.localDate ?: messageDelivery.serverDate,
                messageDelivery.delivery,
                messageDelivery.fallbackUuid,
                messageDelivery.failReason,
                messageDelivery.filterReason
            ).apply {
                // deliveryId is set after construction and only for a non-empty id; otherwise the
                // entity keeps its own default. Non-numeric text makes toInt throw.
                if (messageDelivery.id?.isNotEmpty() == true) {
                    deliveryId = messageDelivery.id?.toInt() ?: 0
                }
            }
        }
    }
}
