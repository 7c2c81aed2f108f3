/*
 * Passes a service order and the rejection reason to mServiceOrderDataSource.rejectServiceOrder
 * and returns that call's result unchanged.
 */
package com.dormeren.smartms.scheduling.repository

import app.scheduling.work.ServiceOrderRepository

import com.dormeren.smartms.schedulingcore.domain.api.model.ServiceOrder

suspend fun ServiceOrderRepository.rejectServiceOrderRemotely(
    serviceOrder: ServiceOrder,
    reason: String
) =
    mServiceOrderDataSource.rejectServiceOrder(serviceOrder, reason)
