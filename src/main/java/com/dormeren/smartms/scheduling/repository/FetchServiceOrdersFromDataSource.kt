/*
 * Reads the service orders for a date from mServiceOrderDataSource rather than localDataSource and
 * returns them unchanged.
 */
package com.dormeren.smartms.scheduling.repository

import app.scheduling.work.ServiceOrderRepository

import android.content.Context

suspend fun ServiceOrderRepository.fetchServiceOrdersFromDataSource(
    context: Context,
    date: Long
) =
    mServiceOrderDataSource.getServiceOrders(context, date)
