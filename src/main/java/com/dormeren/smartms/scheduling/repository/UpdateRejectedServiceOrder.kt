/*
 * Forwards a service order to the repository's updateServiceOrderState, with the boolean argument
 * always set to true.
 */
package com.dormeren.smartms.scheduling.repository

import app.scheduling.work.ServiceOrderRepository

import com.dormeren.smartms.schedulingcore.domain.api.model.ServiceOrder

suspend fun ServiceOrderRepository.updateRejectedServiceOrder(serviceOrderEntity: ServiceOrder) {
    updateServiceOrderState(serviceOrderEntity, true)
}
