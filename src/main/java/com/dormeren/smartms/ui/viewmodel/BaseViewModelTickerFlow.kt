package com.dormeren.smartms.ui.viewmodel

import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow

/**
 * Emits once immediately, then every period milliseconds until the collector is cancelled.
 */
fun tickerFlow(period: Long): Flow<Unit> = flow {
    emit(Unit) // emit first value right away
    while (true) {
        delay(period) // subsequent values occur with the fixed period
        emit(Unit)
    }
}
