/*
 * Looks up a thread by id and only builds a conference call config and runs StartCall when the
 * thread exists and is marked in progress; either failed check logs a warning and returns an
 * ApiResult.Error carrying a CallError code.
 */
package app.voip2

import android.content.Context
import android.util.Pair
import com.dormeren.smartms.lib.core.api_ktx.ApiResult
import com.dormeren.smartms.lib.core.api_ktx.call.error.CallError
import com.dormeren.smartms.lib.core.network.voip.STWVCall
import com.dormeren.smartms.lib.logger.Logger
import app.conversation.MessageDataProvider
import database.DatabaseProvider

suspend fun joinPttCall(
    context: Context,
    threadId: Int,
    isOnHold: Boolean
): ApiResult<STWVCall> {
    val dao = DatabaseProvider.getDatabase(context).threadDao()
    val thread = dao.findById(threadId)

    // A missing thread fails with code 9 before any call setup is attempted.
    if (thread == null) {
        Logger.w(Pair.create("OutgoingCallDelegate", "joinPTTCall"), "VoIP", " thread does not exist  ")
        return ApiResult.Error(
            CallError(9, "Cannot join the PTT session : thread not exist")
        )
    }

    // Only the exact value 1 counts as in progress, so 0 or any other value fails with code 15.
    if (thread.callInProgress != 1L) {
        Logger.w(Pair.create("OutgoingCallDelegate", "joinPTTCall"), "VoIP", " thread has no PTT session in progress  ")
        return ApiResult.Error(
            CallError(15, "Cannot join the PTT session : no session in progress")
        )
    }

    // The initial mute flag depends on the thread's priority, not on its id.
    val isMuted = MessageDataProvider.isVoipSessionActive(thread.priority)

    // Call type 4 is fixed here, so the dispatch in StartCall always reaches the type 4 branch.
    val callConfig = CallConfig(
        CallConfigBuilder(
            4,
            true
        ).apply {
            this.threadId = threadId
            isSecure = CallManager.isSmartRoutingEnabled(context)
            this.isOnHold = isOnHold
            isConference = true
            this.isMuted = isMuted
        }
    )
    return StartCall(callConfig, context).invoke()
}
