package com.dormeren.smartms.scheduling.repository

/**
 * Local-only read; date is passed through unchanged with no remote fetch.
 */
fun ServiceOrderRepository.localServiceOrdersByDate(date: Long) =
    localDataSource.getServiceOrdersByDate(date)
