/*
 * Fetches the call record for an audio conference. A thread id, when present, joins or starts a
 * conference on that thread. Without one, a new conference is started from the recipients and
 * conversation name. Missing recipients and a null start result both become error results instead
 * of exceptions, and media setup does nothing.
 */
package app.db.coroutine

import android.content.Context
import app.callstate.CallLabel
import app.voip.onetoone.GroupCallRepositoryImp
import outgoingcall.OutgoingCallParams
import com.dormeren.smartms.lib.core.api_ktx.ApiResult
import com.dormeren.smartms.lib.core.api_ktx.call.STWCallApi
import com.dormeren.smartms.lib.core.api_ktx.call.error.CallError
import com.dormeren.smartms.lib.core.network.voip.STWVCall

class ConferenceInteractor : GroupCallRepositoryImp {
    constructor(context: Context, sessionId: String) : super(context, sessionId)
    constructor(context: Context, callLabel: CallLabel) : super(context, callLabel)

    override suspend fun requestCallInfo(
        context: Context,
        callLabel: CallLabel
    ): ApiResult<STWVCall> {
        // The label must be an OutgoingCallParams; any other CallLabel type throws
        // ClassCastException here.
        val callParams = callLabel as OutgoingCallParams
        val address = callParams.threadId
        // A non-null thread id takes precedence, so recipients are read only when it is null.
        if (address != null) {
            return if (callParams.forJoin) {
                STWCallApi.joinAudioConferenceCall(context, address)
            } else {
                STWCallApi.startAudioConferenceCall(
                    context,
                    address,
                    callParams.onlyAvailableRecipient,
                    callParams.priority
                )
            }
        }

        // With no thread id and no recipients, this returns error code 18 with an empty message.
        val address2 = callParams.recipients ?: return ApiResult.Error(
            CallError(18, "")
        )
        val result = STWCallApi.startAudioConferenceCall(
            context,
            address2,
            callParams.conversationName,
            callParams.onlyAvailableRecipient,
            callParams.priority
        )
        // A null result from the recipient-based start is turned into error code 1.
        return result ?: ApiResult.Error(CallError(1, ""))
    }

    override fun initMedia(context: Context) {
        // No setup needed.
    }
}
