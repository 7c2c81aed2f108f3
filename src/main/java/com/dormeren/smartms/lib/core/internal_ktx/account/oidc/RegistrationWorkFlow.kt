/*
 * Starts a synchronization after registration and relays its outcome through the given callbacks
 * on the main thread.
 */
package com.dormeren.smartms.lib.core.internal_ktx.account.oidc

import android.content.Context
import com.dormeren.smartms.lib.core.api_ktx.account.OpenIDError
import de.SynchronizationHelper
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Launches in a new scope on the unconfined dispatcher and switches to Dispatchers.Main, so the
 * details run on the main thread. The returned Job is the only handle for cancelling it.
 */
internal fun registrationWorkFlow(
    context: Context,
    onSynchronizationStarted: () -> Unit,
    onSynchronizationFinished: () -> Unit,
    onSuccess: () -> Unit,
    onFail: (OpenIDError) -> Unit
) = CoroutineScope(Dispatchers.Unconfined).launch {

    withContext(Dispatchers.Main) {

        registrationWorkFlowDetails(
            context,
            onSynchronizationStarted,
            onSynchronizationFinished,
            onSuccess,
            onFail
        )
    }
}

internal fun registrationWorkFlowDetails(
    context: Context,
    onSynchronizationStarted: () -> Unit,
    onSynchronizationFinished: () -> Unit,
    onSuccess: () -> Unit,
    onFail: (error: OpenIDError) -> Unit
) {
    // Sync success and failure are forwarded unchanged to onSuccess and onFail, and the start and
    // finish callbacks are passed straight through.
    SynchronizationHelper.startSynchronization(context, false, onSyncSuccess = {
        onSuccess()

    }, onSynchronizationStarted = onSynchronizationStarted,
        onSynchronizationFinished = onSynchronizationFinished,
        onFail = { oidError ->
        onFail(oidError)

    })
}
