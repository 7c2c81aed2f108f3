/*
 * Hands an error to an optional listener on the main dispatcher, so listener code runs on the main
 * thread.
 */
package com.dormeren.smartms.lib.core.internal_ktx.messaging

import com.dormeren.smartms.lib.core.api_ktx.ErrorListener
import com.dormeren.smartms.lib.core.api_ktx.Error
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun <E : Error> ErrorListener<E>?.performSuspendErrorCallback(error: E) {
    withContext(Dispatchers.Main) {
        // A null listener makes this a no-op, but the switch to the main dispatcher still happens.
        this@performSuspendErrorCallback?.error(error)
    }
}
