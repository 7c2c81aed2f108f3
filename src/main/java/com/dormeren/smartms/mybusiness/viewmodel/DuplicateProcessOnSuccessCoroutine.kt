/*
 * Runs an optional success callback with the captured process, returning null instead of Unit when
 * no callback was supplied.
 */
package com.dormeren.smartms.mybusiness.viewmodel

import com.dormeren.smartms.lib.core.api_ktx.mybusiness.model.process.STWProcess

class DuplicateProcessOnSuccessCoroutine(
    private val onSuccess: Function1<STWProcess, Unit>?,
    private val process: STWProcess
) {
    suspend fun invokeSuspend(): Unit? {
        return onSuccess?.invoke(process)
    }
}
