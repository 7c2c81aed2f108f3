package com.dormeren.smartms.lib.core.internal_ktx.account.oidc

import android.content.Context
import com.dormeren.smartms.lib.core.api_ktx.account.OpenIDError
import de.SynchronizationHelper

/**
 * Runs the synchronization and passes its outcome through to onSuccess or onFail. The started and
 * finished callbacks are handed on unchanged.
 */
internal fun registrationWorkFlow(
    context: Context,
    onSynchronizationStarted: () -> Unit,
    onSynchronizationFinished: () -> Unit,
    onSuccess: () -> Unit,
    onFail: (error: OpenIDError) -> Unit
) {
    // The false flag is passed positionally to startSynchronization. The success and failure
    // lambdas only forward to the callers' callbacks.
    SynchronizationHelper.startSynchronization(context, false, onSyncSuccess = {
        onSuccess()

    }, onSynchronizationStarted = onSynchronizationStarted,
        onSynchronizationFinished = onSynchronizationFinished,
        onFail = { oidError ->
        onFail(oidError)

    })
}
