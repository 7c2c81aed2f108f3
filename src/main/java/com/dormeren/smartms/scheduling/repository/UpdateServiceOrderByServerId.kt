/*
 * Calls mServiceOrderDataSource.updateServiceOrder with serverId and returns its result unchanged.
 */
package com.dormeren.smartms.scheduling.repository

import app.scheduling.work.ServiceOrderRepository

suspend fun ServiceOrderRepository.updateServiceOrderByServerId(serverId: Long) =
    mServiceOrderDataSource.updateServiceOrder(serverId)
