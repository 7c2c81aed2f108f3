/*
 * Adds internal and external participants to an existing call identified by its session ID. Guard
 * checks run in a fixed order: authentication, a known session, at least one recipient list with
 * entries, an allowed call type, then the status check. Each failure is logged and returned as an
 * ApiResult.Error carrying its own code. When every check passes, the function builds a CallConfig
 * whose type matches the session's and returns whatever the PTTCallHandler's invite method
 * returns.
 */
package app.voip2

import android.content.Context
import account.AccountManager
import android.util.Pair
import call.handler.PTTCallHandler
import com.dormeren.smartms.lib.core.api_ktx.ApiResult
import com.dormeren.smartms.lib.core.api_ktx.call.STWCallApi
import com.dormeren.smartms.lib.core.api_ktx.call.error.CallError
import com.dormeren.smartms.lib.core.api_ktx.contact.model.STWRecipientSingle
import com.dormeren.smartms.lib.core.network.voip.STWPTTCall
import com.dormeren.smartms.lib.core.network.voip.STWVCall
import com.dormeren.smartms.lib.logger.Logger

/** Invite de nouveaux participants à un appel en cours. */
suspend fun inviteNewParticipants(
    context: Context, sessionId: String, participantMsisdnList: List<String>?,
    externalParticipantMsisdnList: List<String>?, visitorId: String?, isAnonymous: Boolean
): ApiResult<STWVCall> {
    // Authentication is checked before the session lookup, so a signed-out user gets code 21 even
    // when the session ID is also unknown.
    if (!AccountManager.isUserAuthenticated(context)) {
        Logger.w(Pair.create("CallManagerKt", "inviteNewParticipants"), "VOIP", " Cannot invite participants to a call, user is not logged in")
        return ApiResult.Error(CallError(21, "Cannot invite participants to a call, user is not logged in"))
    }
    // The session must already exist in the call API; no call is created here.
    val sessionCall = STWCallApi.getCallWithId(sessionId)
    if (sessionCall == null) {
        Logger.w(Pair.create("CallManagerKt", "inviteNewParticipants"), "VOIP", " Cannot invite participants to a call, unknown session ID")
        return ApiResult.Error(CallError(33, "Cannot invite participants to a call, unknown session ID"))
    }
    // The invite proceeds when either list has at least one entry, so a null or empty internal
    // list is accepted if external numbers exist. Type 6 passes the type check outright. Type 4
    // passes only when the call is neither a channel nor a broadcast. The cast to STWPTTCall is
    // evaluated only for type 4, because the `||` chain stops early for other types.
    if (!participantMsisdnList.isNullOrEmpty() || !externalParticipantMsisdnList.isNullOrEmpty()) {
        // Type 4 calls must be plain PTT calls (neither channel nor broadcast)
        if (sessionCall.currentCallType != 6 && (sessionCall.currentCallType != 4
                || (sessionCall as STWPTTCall).isChannel || sessionCall.isBroadcastCall)) {
            Logger.w(Pair.create("CallManagerKt", "inviteNewParticipants"), "VOIP", " Cannot invite participants to a call, incorrect session type")
            return ApiResult.Error(CallError(8, "Cannot invite participants to a call, incorrect session type!"))
        }
        // Only a call whose callStatus equals 3 accepts invitations; any other status returns code
        // 8, the same code as a wrong type.
        if (sessionCall.callStatus != 3) {
            Logger.w(Pair.create("CallManagerKt", "inviteNewParticipants"), "VOIP", " Cannot invite participants to a call, call is not in started status ")
            return ApiResult.Error(CallError(8, "Cannot invite participants to a call, call is not in started status!"))
        }
        // Only types 4 and 6 get past the checks, so the else branch handles type 6.
        return when (sessionCall.currentCallType) {
            4 -> {
                // Null lists map to null participant fields rather than empty lists. Each number
                // becomes an STWRecipientSingle with a null second argument. The smart-routing
                // setting is copied into isSecure.
                val config = CallConfig(CallConfigBuilder(4, sessionCall.isSessionOutgoing).apply {
                    participants = participantMsisdnList?.map { STWRecipientSingle(it, null) }; externalParticipants = externalParticipantMsisdnList?.map { STWRecipientSingle(it, null) }
                    this.visitorId = visitorId; isSecure = CallManager.isSmartRoutingEnabled(context); this.isAnonymous = isAnonymous
                })
                PTTCallHandler(context, config, 0).handleInviteNewParticipant(sessionCall)
            }
            else -> {
                val config = CallConfig(CallConfigBuilder(6, sessionCall.isSessionOutgoing).apply {
                    participants = participantMsisdnList?.map { STWRecipientSingle(it, null) }; externalParticipants = externalParticipantMsisdnList?.map { STWRecipientSingle(it, null) }
                    this.visitorId = visitorId; isSecure = CallManager.isSmartRoutingEnabled(context); this.isAnonymous = isAnonymous
                })
                // The type-6 handler gets 1 as its third argument, whereas the type-4 handler gets
                // 0.
                val callHandler = PTTCallHandler(context, config, 1)
                callHandler.handleInviteNewParticipant(sessionCall)
            }
        }
    } else {
        Logger.w(Pair.create("CallManagerKt", "inviteNewParticipants"), "VOIP", " Cannot invite participants to a call, recipients are empty")
        return ApiResult.Error(CallError(1, "Cannot invite participants to a call, recipients are empty"))
    }
}
