package com.dormeren.smartms.scheduling.repository

import android.content.Context
import model.ServiceOrder

/**
 * Accepts model.ServiceOrder, not entity.ServiceOrder used by rejectServiceOrderEntity.
 */
suspend fun ServiceOrderRepository.syncServiceOrderEntity(
    context: Context,
    serviceOrder: ServiceOrder,
) {
    syncServiceOrder(context, serviceOrder)
}
