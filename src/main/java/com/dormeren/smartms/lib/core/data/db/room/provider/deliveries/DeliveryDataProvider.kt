/*
 * Builds the delivery-report list for one sent message by merging stored reports with entries made
 * up for recipients that have none. A paged query reads stored reports first. If the message row
 * exists, every unpaged report is read to decide which recipients still lack one.
 */
package com.dormeren.smartms.lib.core.data.db.room.provider.deliveries

import android.content.Context
import androidx.annotation.IntRange
import cd.ConnectivityChecker
import com.dormeren.smartms.lib.core.api_ktx.messages.model.STWDeliveryReport
import app.audio3.DbUtil
import k0.toSingleContact
import database.DatabaseProvider
import sb.QueryFactory

object DeliveryDataProviderKt {

    internal suspend fun Context.getDeliveryListByMessageId(
        messageId: String,
        @IntRange(from = 0L)
        offset: Int?,
        @IntRange(from = 1L)
        limit: Int?,
        isAsc: Boolean
    ): List<STWDeliveryReport>? {
        // Offset and limit may be null, and both stay nullable in the query.
        val query =
            QueryFactory.buildDeliveryQuery(messageId, limit, offset, isAsc)

        val deliveryList = DatabaseProvider
            .getDatabase(this)
            .deliveryReportDao()
            .getDeliveriesByQuery(query)?.map { DbUtil.toDeliveryReport(it) }

        // toInt throws NumberFormatException for a non-numeric messageId.
        DatabaseProvider
            .getDatabase(this)
            .messageDao()
            .getMessageById(messageId.toInt())?.let { sentMessage ->
                val allDeliveries = mutableListOf<STWDeliveryReport>().apply {
                    deliveryList?.let { deliveryReportList ->
                        addAll(deliveryReportList)
                    }
                }
                // Recipients without a stored delivery report get one built from the message itself
                (sentMessage.recipients
                    ?.split(" ")
                    ?.toMutableList() ?: mutableListOf())
                    .let { recipients ->
                        if (recipients.isNotEmpty()) {
                            // The device's own number is dropped so the sender never gets a
                            // synthesized entry.
                            recipients.remove(ConnectivityChecker.getOwnNumber(this))
                            // This query is unpaged so that recipients reported on other pages are
                            // also removed. For example, with recipients "A B C", A on this page
                            // and B on a later one, only C is synthesized.
                            DatabaseProvider.getDatabase(this).deliveryReportDao()
                                .getDeliveriesByQuery(QueryFactory.buildDeliveryQuery(messageId, null, null, isAsc))
                                ?.map { DbUtil.toDeliveryReport(it) }?.map {
                                recipients.remove(it.recipientAddress)
                            }
                            // Synthesized entries take the message's status code, or -1 if it is
                            // null, and use the body when the title is null.
                            recipients.map { recipient ->
                                allDeliveries.add(
                                    STWDeliveryReport(
                                        state = sentMessage.statusCode ?: -1,
                                        recipientAddress = recipient,
                                        contact = getDBContact(this, recipient)
                                            ?.toSingleContact(this@getDeliveryListByMessageId),
                                        messageTitle = sentMessage.title ?: sentMessage.body,
                                        messageBody = sentMessage.body
                                    )
                                )
                            }
                        }
                    }
                // Synthesized entries are appended after the page whatever the offset or limit.
                return allDeliveries
            }
        // Reached only when no message row matches.
        return deliveryList
    }
}
