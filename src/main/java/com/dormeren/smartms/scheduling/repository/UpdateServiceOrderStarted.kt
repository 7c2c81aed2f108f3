/*
 * Passes serverId and the current epoch-millisecond time to serviceOrderDao.markStarted, returning
 * its result.
 */
package com.dormeren.smartms.scheduling.repository

import app.scheduling.work.ServiceOrderRepository

suspend fun ServiceOrderRepository.updateServiceOrderStarted(serverId: Long) =
    serviceOrderDao.markStarted(serverId, System.currentTimeMillis())
