/*
 * Runs an optional error callback, returning null when none was given.
 */
package com.dormeren.smartms.mybusiness.viewmodel

class DuplicateProcessOnErrorCoroutine3(
    private val onError: Function0<Unit>?
) {
    suspend fun invokeSuspend(): Unit? {
        return onError?.invoke()
    }
}
