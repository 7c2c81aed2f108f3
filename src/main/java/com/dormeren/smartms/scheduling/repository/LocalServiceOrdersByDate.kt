/*
 * Non-suspending read of the service orders for a date from the local data source.
 */
package com.dormeren.smartms.scheduling.repository

import app.scheduling.work.ServiceOrderRepository

fun ServiceOrderRepository.localServiceOrdersByDate(date: Long) =
    localDataSource.getServiceOrdersByDate(date)
