/*
 * Reports success to an optional operation listener on the main dispatcher, so listener code runs
 * on the main thread.
 */
package com.dormeren.smartms.lib.core.internal_ktx.messaging

import com.dormeren.smartms.lib.core.api_ktx.OperationListener
import com.dormeren.smartms.lib.core.api_ktx.messages.model.MessagingError
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun OperationListener<MessagingError>?.performSuspendOperationCallback() {
    withContext(Dispatchers.Main) {
        // With a null listener nothing is called, though the dispatcher switch still takes place.
        this@performSuspendOperationCallback?.success()
    }
}
