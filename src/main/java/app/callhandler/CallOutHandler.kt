/*
 * Starts an outgoing call through STWCallApi for the label this repository was given, choosing the
 * call target from the CallOutRecipient's fields.
 */
package app.callhandler

import android.content.Context
import app.callout.CallOutRecipient
import app.callstate.CallLabel
import com.dormeren.smartms.lib.core.api_ktx.ApiResult
import com.dormeren.smartms.lib.core.api_ktx.call.STWCallApi
import com.dormeren.smartms.lib.core.api_ktx.call.error.CallError
import com.dormeren.smartms.lib.core.network.voip.STWVCall
import freecall.FreeCallRepository

internal class CallOutHandler : FreeCallRepository {

    constructor(context: Context, text: String) : super(context, text)

    constructor(context: Context, label: CallLabel) : super(context, label)

    override suspend fun requestCallInfo(context: Context, label: CallLabel): ApiResult<STWVCall> {
        // The label must be a CallOutRecipient, because this cast throws for any other CallLabel.
        val callOutRecipient = label as CallOutRecipient
        val videoCall = callOutRecipient.anonymous
        val contactId = callOutRecipient.threadId
        val recipientSingle = callOutRecipient.recipient
        // A non-null threadId wins over the recipient. The recipient is used only when threadId is
        // null. When both are null, no API call is made and an error result is returned.
        return when {
            contactId != null -> {
                STWCallApi.startCallOut(context, contactId, videoCall)
            }
            recipientSingle != null -> {
                STWCallApi.startCallOut(context, recipientSingle, videoCall)
            }
            else -> ApiResult.Error(CallError(18, ""))
        }
    }
}
