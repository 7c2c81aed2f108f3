/*
 * Event reporting a changed service order with an action code.
 */
package com.dormeren.smartms.schedulingcore.service.events

import com.dormeren.smartms.schedulingcore.domain.api.model.ServiceOrder

/**
 * Data-class equality compares serviceOrder and action, not only type.
 */
data class ServiceOrderUpdatedEvent(

    val serviceOrder: ServiceOrder,

    val action: Int

) : Event(TYPE) {

    companion object {
        const val TYPE = "SERVICE_ORDER_UPDATED"
    }
}
