/*
 * Checks in a fixed order whether a call may be transferred and returns an ApiResult, with the
 * first failing check choosing the CallError code. On success it builds the target address and
 * asks the call to transfer itself. The checks are login, call type, the transfer setting, the
 * reconnecting state, the status, the external permission, the transferor and the call's own allow
 * flag.
 */
package app.voip2

import account.AccountManager
import android.content.Context
import android.util.Pair
import com.dormeren.smartms.lib.core.api_ktx.ApiResult
import com.dormeren.smartms.lib.core.api_ktx.call.error.CallError
import com.dormeren.smartms.lib.core.api_ktx.contact.model.STWRecipientSingle
import com.dormeren.smartms.lib.core.network.voip.STWFreeCall
import com.dormeren.smartms.lib.core.network.voip.STWVCall
import com.dormeren.smartms.lib.logger.Logger
import app.di.PreferenceStore
import app.sip.FallbackServerManager

suspend fun transferCall(transferToExternal: Boolean, context: Context, call: STWVCall, recipient: STWRecipientSingle, transferWithNote: Boolean): ApiResult<STWVCall> {
    val tag = Pair.create("CallManagerKt", "transferCall")
    Logger.i(tag, "VOIP", "Transfer Call - isTransferToExternal = $transferToExternal")
    // Login is checked before anything else, so an unauthenticated user always gets code 21.
    if (!AccountManager.isUserAuthenticated(context)) {
        Logger.w(tag, "VOIP", " Cannot transfer  call : user is not logged in")
        return ApiResult.Error(CallError(21, "Cannot transfer  call : user is not logged in"))
    }
    // Only call types 1 and 2 can be transferred; any other type yields code 8 before preferences
    // are read.
    if (!(call.currentCallType == 1 || call.currentCallType == 2)) {
        Logger.w(tag, "VOIP", " Cannot transfer call : transfer call available only for FreeCall and Video Call")
        return ApiResult.Error(CallError(8, "Cannot transfer call : transfer call available only for FreeCall and Video Call"))
    }
    // The setting is treated as enabled when it is absent; when it is false, every remaining check
    // is skipped and the final code 17 error is returned.
    if (PreferenceStore.getPreferences(context).getBoolean("AllowCallTransfer", true)) {
        if (call.isReconnecting) {
            Logger.w(tag, "VOIP", " Cannot transfer call : session is reconnecting")
            return ApiResult.Error(CallError(17, "Cannot transfer call : session is reconnecting"))
        }
        // Status 5 is the already-transferred state here and is rejected with the same code 17 as
        // reconnecting.
        if (call.callStatus == 5) {
            Logger.w(tag, "VOIP", " Cannot transfer call : call already transferred")
            return ApiResult.Error(CallError(17, "Cannot transfer call : call already transferred"))
        }
        // External transfer needs an explicit opt-in, since "AllowCallOut" defaults to false.
        if (transferToExternal && !PreferenceStore.getPreferences(context).getBoolean("AllowCallOut", false)) {
            Logger.w(tag, "VOIP", " Cannot transfer call : transfer call to external is not allowed")
            return ApiResult.Error(CallError(19, "Cannot transfer call : transfer call to external is not allowed"))
        }
        val callTransferor = call.callTransferor
        // Only the part before "@" is compared, so a transferor "user1@host" passes only when the
        // logged-in user name is "user1".
        if (callTransferor != null && AccountManager.getUserName(context) != callTransferor.split("@")[0]) {
            Logger.w(tag, "VOIP", " Cannot transfer a forwarded or transferred call")
            return ApiResult.Error(CallError(19, "Cannot transfer a forwarded or transferred call"))
        }
        if (!(call as STWFreeCall).isCallTransferAllowed) {
            Logger.w(tag, "VOIP", "Cannot transfer this call because the initiator or transferor has left the call")
            return ApiResult.Error(CallError(19, "Cannot transfer this call because the initiator or transferor has left the call"))
        }
        var internationalNumber = recipient.internationalNumber
        // For an internal transfer without smart routing, a domain is appended: number "+3312"
        // with a null fqdn becomes "+3312@" plus the active fallback fqdn.
        if (!transferToExternal && !CallManager.isSmartRoutingEnabled(context)) internationalNumber += if (recipient.fqdn == null) "@" + FallbackServerManager.getActiveFqdn() else "@" + recipient.fqdn
        val transfered = (call as STWFreeCall).transfer(context, internationalNumber, transferToExternal, transferWithNote)
        Logger.i(tag, "VOIP", "transfer call result = $transfered")
        // On success the same call object is returned; a false result from transfer maps to code
        // 18.
        return if (transfered) ApiResult.Success(call) else ApiResult.Error(CallError(18, "Call could not be transferred"))
    }
    Logger.w(tag, "VOIP", " Cannot transfer call : transfer feature is disabled for the user")
    return ApiResult.Error(CallError(17, "Cannot transfer call : transfer feature is disabled for the user"))
}
