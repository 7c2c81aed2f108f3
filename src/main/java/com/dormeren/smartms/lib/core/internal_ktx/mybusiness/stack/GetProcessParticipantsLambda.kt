package com.dormeren.smartms.lib.core.internal_ktx.mybusiness.stack

import android.content.Context
import app.flow.ProcessRepository
import kotlinx.coroutines.CoroutineScope

// Coroutine body that loads the participants of the stack's process
private class GetProcessParticipantsLambda(val context: Context, val processStack: ProcessStackImpl) {
    /**
     * The scope parameter is unused; the result is whatever the provider returns for this stack's
     * process UUID.
     */
    suspend operator fun invoke(scope: CoroutineScope) =
        ProcessRepository.getProcessParticipants(context, processStack.processUUID)
}
