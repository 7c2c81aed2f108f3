package app.audio3

import app.data.entity.DeliveryApiHolder
import com.dormeren.smartms.lib.core.api_ktx.contact.model.ContactMapper
import com.dormeren.smartms.lib.core.api_ktx.messages.model.STWDeliveryReport
import core.SdkEnvironment

/**
 * Database row conversions.
 */
object DbUtil {

    /**
     * A stored delivery row as the report the API hands out; the recipient is the contact stored
     * for the delivery address, if any. A row without a delivery state reports -1.
     */
    @JvmStatic
    fun toDeliveryReport(holder: DeliveryApiHolder): STWDeliveryReport {
        val delivery = holder.deliveryEntity
        return STWDeliveryReport(
            delivery.deliveryId,
            delivery.refMessageId,
            delivery.address,
            holder.phoneWithContact?.let { ContactMapper.toSingleContact(it, SdkEnvironment.sdkState.context) },
            delivery.deliveryServerDate,
            delivery.deliveryLocalDate,
            delivery.delivery ?: -1,
            delivery.failReason,
            delivery.filterReason
        )
    }
}
