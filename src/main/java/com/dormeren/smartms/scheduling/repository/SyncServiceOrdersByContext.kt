/*
 * Extension that returns whatever syncServiceOrders produces for the given Context.
 */
package com.dormeren.smartms.scheduling.repository

import app.scheduling.work.ServiceOrderRepository

import android.content.Context

suspend fun ServiceOrderRepository.syncServiceOrdersByContext(context: Context) = syncServiceOrders(context)
