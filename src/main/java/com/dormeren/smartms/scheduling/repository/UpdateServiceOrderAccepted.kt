/*
 * Passes serverId and the current epoch-millisecond time to serviceOrderDao.markAccepted,
 * returning its result.
 */
package com.dormeren.smartms.scheduling.repository

import app.scheduling.work.ServiceOrderRepository

suspend fun ServiceOrderRepository.updateServiceOrderAccepted(serverId: Long) =
    serviceOrderDao.markAccepted(serverId, System.currentTimeMillis())
