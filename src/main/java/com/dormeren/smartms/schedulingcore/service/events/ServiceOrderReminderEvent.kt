/*
 * Event pairing a service order with a reminder period.
 */
package com.dormeren.smartms.schedulingcore.service.events

import com.dormeren.smartms.schedulingcore.domain.api.model.ServiceOrder

/**
 * Data-class equality compares both fields, not only type as Event does.
 */
data class ServiceOrderReminderEvent(

    val serviceOrder: ServiceOrder,

    val period: Long

) : Event(TYPE) {

    companion object {
        const val TYPE = "SERVICE_ORDER_REMINDER"
    }
}
