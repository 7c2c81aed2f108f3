package com.dormeren.smartms.lib.core.internal_ktx.mybusiness.stack

import android.content.Context
import android.util.Pair
import com.dormeren.smartms.lib.core.api_ktx.mybusiness.model.process.STWProcess
import com.dormeren.smartms.lib.logger.Logger

/**
 * The isAlive predicate is handed to the stack unchanged; this function only adds a log line
 * before construction.
 */
internal fun createProcessStack(context: Context,
                                process: STWProcess,
                                isAlive: (ProcessStackImpl) -> Boolean): ProcessStackImpl {
    Logger.i(Pair.create("ProcessStackImpl", "ProcessStackImpl"), "MY_BUSINESS_PROCESS", "create new ProcessStack")
    return ProcessStackImpl(context, process, isAlive)
}
