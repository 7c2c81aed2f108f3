/*
 * Extension on ServiceOrderRepository that hands the Context and ServiceOrder straight to
 * rejectServiceOrder, adding no logic.
 */
package com.dormeren.smartms.scheduling.repository

import app.scheduling.work.ServiceOrderRepository

import android.content.Context
import com.dormeren.smartms.schedulingcore.domain.api.model.ServiceOrder

suspend fun ServiceOrderRepository.rejectServiceOrderEntity(context: Context, serviceOrderEntity: ServiceOrder) {
    rejectServiceOrder(context, serviceOrderEntity)
}
