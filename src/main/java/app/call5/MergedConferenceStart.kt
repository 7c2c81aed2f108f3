package app.call5

import android.content.Context
import app.voip2.AdvancedTelephonyConfig
import app.voip2.CallConfig
import app.voip2.CallConfigBuilder
import app.voip2.StartCall
import com.dormeren.smartms.lib.core.api.call.CallError
import com.dormeren.smartms.lib.core.api.call.CompletionCallback
import com.dormeren.smartms.lib.core.api_ktx.ApiResult
import com.dormeren.smartms.lib.core.api_ktx.contact.model.STWRecipientSingle
import com.dormeren.smartms.lib.core.network.voip.STWVCall
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * The start of the conference that replaces merged calls (CallManager.startMergedConferenceCall,
 * from STWCallManager.mergeCalls), built as the Kotlin CallManager.mergeCalls builds its merged
 * call: a conference config (CallConfigBuilder(6, true)) whose direction carries the merged
 * session ids, the merged free-call participants as participants and the switch-out number of a
 * merged call-out / call-in as external participant; the topic is its display name. The outcome
 * goes to the callback on the main thread.
 */
class MergedConferenceStart(
    private val context: Context,
    private val participantNumbers: Array<String>?,
    private val conferenceTopic: String?,
    private val priority: Int,
    private val mergedSessionIds: String?,
    private val swOutNumber: String?,
    private val callback: CompletionCallback?,
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        val builder = CallConfigBuilder(6, true)
        builder.displayName = conferenceTopic
        builder.direction = AdvancedTelephonyConfig(mergedSessionIds = mergedSessionIds)
        builder.callPriority = priority
        if (!swOutNumber.isNullOrEmpty()) {
            builder.externalParticipants = arrayListOf(STWRecipientSingle(swOutNumber, null))
        }
        val participants = participantNumbers.orEmpty().map { STWRecipientSingle(it, null) }
        if (participants.isNotEmpty()) {
            builder.participants = ArrayList(participants)
        }
        builder.isSecure = app.voip2.CallManager.isSmartRoutingEnabled(context)
        when (val result = StartCall.execute(CallConfig(builder), context)) {
            is ApiResult.Success<*> -> (result.data as STWVCall?)?.let {
                withContext(Dispatchers.Main) { callback?.onCompletion(it) }
            }
            is ApiResult.Error<*> -> result.error?.let {
                withContext(Dispatchers.Main) { callback?.onError(CallError(it.code, it.message)) }
            }
        }
    }
}
