/*
 * Turns a Boolean callback into resuming a suspended coroutine with that result.
 */
package com.dormeren.smartms.messaging.viewmodel

import kotlin.coroutines.Continuation
import kotlin.coroutines.resume

internal class DeleteConversationsCallback(private val continuation: Continuation<Boolean>) :
    (Boolean) -> Unit {
    override fun invoke(success: Boolean) {
        // A continuation may be resumed only once, so this must fire once.
        continuation.resume(success)
    }
}
