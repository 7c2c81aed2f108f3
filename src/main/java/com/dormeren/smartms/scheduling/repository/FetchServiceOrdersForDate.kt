/*
 * Same delegation as fetchAllServiceOrders, so it yields exactly what fetchServiceOrders returns
 * for this context.
 */
package com.dormeren.smartms.scheduling.repository

import app.scheduling.work.ServiceOrderRepository

import android.content.Context

suspend fun ServiceOrderRepository.fetchServiceOrdersForDate(context: Context) =
    fetchServiceOrders(context)
