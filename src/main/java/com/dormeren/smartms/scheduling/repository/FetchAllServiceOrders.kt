/*
 * Passes only the context to the repository's fetchServiceOrders and returns whatever that call
 * yields.
 */
package com.dormeren.smartms.scheduling.repository

import app.scheduling.work.ServiceOrderRepository

import android.content.Context

suspend fun ServiceOrderRepository.fetchAllServiceOrders(context: Context) =
    fetchServiceOrders(context)
