/*
 * Saves fetched service orders for a date through the repository's saveServiceOrders.
 */
package com.dormeren.smartms.scheduling.repository

import app.scheduling.work.ServiceOrderRepository

import android.content.Context
import com.dormeren.smartms.schedulingcore.domain.api.model.ServiceOrder

suspend fun ServiceOrderRepository.saveFetchedServiceOrders(
    context: Context,
    date: Long,
    serviceOrders: List<ServiceOrder>
) {
    // The ArrayList copy gives saveServiceOrders its own mutable list, separate from the caller's
    // list.
    saveServiceOrders(
        context, date,
        ArrayList(serviceOrders)
    )
}
