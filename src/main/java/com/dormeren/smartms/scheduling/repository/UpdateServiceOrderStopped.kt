/*
 * Passes serverId and the current epoch-millisecond time to serviceOrderDao.markStopped, returning
 * its result.
 */
package com.dormeren.smartms.scheduling.repository

import app.scheduling.work.ServiceOrderRepository

suspend fun ServiceOrderRepository.updateServiceOrderStopped(serverId: Long) =
    serviceOrderDao.markStopped(serverId, System.currentTimeMillis())
