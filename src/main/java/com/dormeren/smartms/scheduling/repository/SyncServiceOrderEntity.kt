/*
 * Extension on ServiceOrderRepository that forwards one ServiceOrder plus its Context unchanged to
 * syncServiceOrder, adding nothing.
 */
package com.dormeren.smartms.scheduling.repository

import app.scheduling.work.ServiceOrderRepository

import android.content.Context
import com.dormeren.smartms.schedulingcore.domain.api.model.ServiceOrder

suspend fun ServiceOrderRepository.syncServiceOrderEntity(
    context: Context,
    serviceOrder: ServiceOrder,
) {
    syncServiceOrder(context, serviceOrder)
}
