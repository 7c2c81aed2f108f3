package com.dormeren.smartms.lib.core.internal_ktx.account.oidc

import android.content.Context
import com.dormeren.smartms.lib.core.api_ktx.account.OpenIDError
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Launches on Unconfined and then switches to the main dispatcher, so the callbacks and the
 * details run on the main thread whatever thread calls this.
 */
internal fun registrationWorkFlow(
    context: Context,
    onSynchronizationStarted: () -> Unit,
    onSynchronizationFinished: () -> Unit,
    onSuccess: () -> Unit,
    onFail: (OpenIDError) -> Unit
) = Unconfined.launch {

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
