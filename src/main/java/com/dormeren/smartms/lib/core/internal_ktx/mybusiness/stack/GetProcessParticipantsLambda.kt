package com.dormeren.smartms.lib.core.internal_ktx.mybusiness.stack

import android.content.Context
import com.dormeren.smartms.lib.core.data.db.room.provider.mybusiness.ProcessDataProviderKt
import kotlinx.coroutines.CoroutineScope

// Coroutine body that loads the participants of the stack's process
private class GetProcessParticipantsLambda(val context: Context, val processStack: ProcessStackImpl) {
    /**
     * The scope parameter is unused; the result is whatever the provider returns for this stack's
     * process UUID.
     */
    suspend operator fun invoke(scope: CoroutineScope) =
        ProcessDataProviderKt.getParticipants(context, processStack.processUUID)
}
