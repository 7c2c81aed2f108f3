/*
 * Asks the repository's mServiceOrderDataSource, not its localDataSource, for the one service
 * order tied to a process UUID.
 */
package com.dormeren.smartms.scheduling.repository

import app.scheduling.work.ServiceOrderRepository

import android.content.Context

suspend fun ServiceOrderRepository.fetchServiceOrderByProcessUUID(
    context: Context,
    processUUID: String
) =
    mServiceOrderDataSource.getServiceOrderByProcessUUID(context, processUUID)
