/*
 * Joins an audio conference that is already running in a stored thread. The thread is loaded by id
 * and rejected with a CallError when it is missing (code 9) or not marked as having a conference
 * in progress (code 15). Otherwise a conference configuration is built, with its secure flag taken
 * from isSmartRoutingEnabled, and handed to StartCall on the IO dispatcher, whose result is
 * returned as-is.
 */
package app.voip2

import android.content.Context
import android.util.Pair
import com.dormeren.smartms.lib.core.api_ktx.ApiResult
import com.dormeren.smartms.lib.core.api_ktx.call.error.CallError
import com.dormeren.smartms.lib.core.network.voip.STWVCall
import com.dormeren.smartms.lib.logger.Logger
import database.DatabaseProvider
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun joinAudioConferenceCall(
    context: Context,
    threadId: Int
): ApiResult<STWVCall> {
    // The lookup runs on the caller's dispatcher; only the StartCall work is moved onto IO.
    val thread = DatabaseProvider.getDatabase(context)
                                 .threadDao()
                                 .findById(threadId)
    // A missing thread ends with code 9, and a thread whose audioConferenceInProgress is anything
    // but exactly 1, including 0, ends with code 15.
    if (thread == null) {
        // thread does not exist
        Logger.w(
                Pair.create("OutgoingCallDelegate", "joinAudioConferenceCall"),
                "VoIP",
                " thread does not exist  "
               )
        return ApiResult.Error(
                               CallError(
                                         9,
                                         "Cannot join the audio conference session : thread not exist"
                                        )
                              )
    } else if (thread.audioConferenceInProgress != 1L) {
        // thread has no audio conference session in progress
        Logger.w(
                Pair.create("OutgoingCallDelegate", "joinAudioConferenceCall"),
                "VoIP",
                " thread has no audio conference in progress  "
               )
        return ApiResult.Error(
                               CallError(
                                         15,
                                         "Cannot join the audio conference : no session in progress"
                                        )
                              )
    } else {
        // The builder is created from 6 and true and then given the thread id, secure flag and
        // conference flag; CallConfig wraps the finished builder.
        val callParameters = CallConfig(
                                        CallConfigBuilder(6, true).apply {
                                            this.threadId = threadId
                                            this.isSecure = CallManager.isSmartRoutingEnabled(context)
                                            this.isConference = true
                                        }
                                       )
        // start call
        return withContext(Dispatchers.IO) { StartCall(callParameters, context)() }
    }
}
