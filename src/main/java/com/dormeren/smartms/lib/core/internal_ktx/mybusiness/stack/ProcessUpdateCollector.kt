/*
 * Applies each emitted value to a ProcessStackImpl: a null emission releases the stack, and a
 * non-null one replaces its process. Each value is cast to STWProcess? whatever T is declared as.
 */
package com.dormeren.smartms.lib.core.internal_ktx.mybusiness.stack

import android.util.Pair
import com.dormeren.smartms.lib.core.api_ktx.mybusiness.model.process.STWProcess
import com.dormeren.smartms.lib.logger.Logger
import kotlinx.coroutines.flow.FlowCollector

internal class ProcessUpdateCollector<T>(private val processStack: ProcessStackImpl) : FlowCollector<T> {
    override suspend fun emit(value: T) {
        val changeProcess = value as STWProcess?
        if (changeProcess == null) {
            Logger.i(Pair.create("ProcessStackImpl", "init"), "MY_BUSINESS_PROCESS", "process deleted from database, release stack")
            processStack.release()
        } else {
            processStack.process = changeProcess
        }
    }
}
