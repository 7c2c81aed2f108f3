/*
 * Joins a push-to-talk session that is already running in a stored thread. The thread is fetched
 * by id, and a CallError with code 9 or 15 is returned when it is missing or has no call in
 * progress. Otherwise a muted conference configuration is passed to OutgoingCallDelegate.startCall
 * on the IO dispatcher.
 */
package app.voip2

import android.content.Context
import android.util.Pair
import com.dormeren.smartms.lib.core.api_ktx.ApiResult
import com.dormeren.smartms.lib.core.api_ktx.call.error.CallError
import com.dormeren.smartms.lib.logger.Logger
import database.DatabaseProvider
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun joinPTTCall(
    context: Context,
    threadId: Int
): ApiResult<CallError, Unit> {
    // This uses getThread rather than findById, and it runs on the caller's dispatcher before any
    // switch to IO.
    val thread = DatabaseProvider.getDatabase(context)
                                 .threadDao()
                                 .getThread(threadId)
    // Only a callInProgress value of exactly 1 lets the join go on; a null thread gives code 9 and
    // any other flag value gives code 15.
    if (thread == null) {
        // thread does not exist
        Logger.w(
                Pair.create("OutgoingCallDelegate", "joinPTTCall"),
                "VoIP",
                " thread does not exist  "
               )
        return ApiResult.Error(
                               CallError(
                                         9,
                                         "Cannot join the PTT session : thread not exist"
                                        )
                              )
    } else if (thread.callInProgress != 1L) {
        // thread has no ptt call session in progress
        Logger.w(
                Pair.create("OutgoingCallDelegate", "joinPTTCall"),
                "VoIP",
                " thread has no PTT session in progress  "
               )
        return ApiResult.Error(
                               CallError(
                                         15,
                                         "Cannot join the PTT session : no session in progress"
                                        )
                              )
    } else {
        // Unlike the audio conference join, this builder starts from 4 and true and also sets
        // isMuted, so the participant enters the session muted.
        val pttCallConfig = CallConfig(
                                       CallConfigBuilder(4, true).apply {
                                           this.threadId = threadId
                                           // The secure flag comes from CallRoutingHelper here,
                                           // whereas the conference join reads it from
                                           // CallManager.
                                           this.isSecure = CallRoutingHelper.isSmartRoutingEnabled(context)
                                           this.isConference = true
                                           this.isMuted = true
                                       }
                                      )
        // start call
        return withContext(Dispatchers.IO) { OutgoingCallDelegate.startCall(context, pttCallConfig) }
    }
}
