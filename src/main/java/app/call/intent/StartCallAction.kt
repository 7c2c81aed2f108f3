/*
 * Builds and starts an outgoing audio call for a conversation, taking one of two paths chosen by
 * variant: 0 uses the call-out screen and the call-out API, and any other value uses the free-call
 * screen and the free-call API. The intent builder, the in-progress check and the call starter all
 * branch on the same variant and resolve the callee through getSingleRecipient. As a result, the
 * screen, the duplicate-call check and the request all target one recipient and one kind of call.
 */
package app.call.intent

import android.content.Context
import android.content.Intent
import app.call4.BaseCallLauncher
import app.call4.BaseCallSession
import app.call4.ContactSearchCallback
import app.call4.ConversationParams
import preferences.PreferenceHelper
import com.dormeren.smartms.call.features.externalcall.activity.LiveCallOutActivity
import com.dormeren.smartms.call.features.livecall.activity.LiveCallActivity
import com.dormeren.smartms.lib.core.api.call.STWCallManager
import com.dormeren.smartms.lib.core.api_ktx.call.STWCallApi
import com.dormeren.smartms.lib.core.api_ktx.ApiResult
import com.dormeren.smartms.lib.core.network.voip.STWVCall

/**
 * Starts an outgoing audio call. Variant 0 places a call-out through [LiveCallOutActivity],
 * any other variant places a free call through [LiveCallActivity].
 */
class StartCallAction(
    context: Context,
    private val conversationParams: ConversationParams,
    callback: ContactSearchCallback?,
    val variant: Int,
) : BaseCallSession(context, conversationParams, callback) {

    /**
     * Both intents carry the recipient and the conversation thread id, which is null when there is
     * no conversation. Only the call-out intent carries the anonymous setting, and only the
     * free-call intent carries the priority.
     */
    override suspend fun createCallIntent(): Intent? {
        return if (variant == 0) {
            // The anonymous call-out preference defaults to false when it was never set. It is
            // read separately here and again in startCall, so each reads whatever value is stored
            // at that moment.
            val isManualCallOutAllowed = PreferenceHelper.getPreferences(context).getBoolean("setting_anonymous_call_out", false)
            Intent(context, LiveCallOutActivity::class.java).apply {
                putExtra("entrance_type_start_outgoing_call", true)
                putExtra("start_outgoing_call_single_recipient", getSingleRecipient())
                putExtra("start_outgoing_call_thread_id", conversationParams.conversation?.threadId)
                putExtra("start_outgoing_anonymous_call_out", isManualCallOutAllowed)
                // FLAG_ACTIVITY_NEW_TASK
                flags = 268435456
                // FLAG_ACTIVITY_CLEAR_TOP
                addFlags(67108864)
            }
        } else {
            Intent(context, LiveCallActivity::class.java).apply {
                putExtra("entrance_type_start_outgoing_call", true)
                putExtra("start_outgoing_call_single_recipient", getSingleRecipient())
                putExtra("start_outgoing_call_priority", getCallPriority())
                putExtra("start_outgoing_call_thread_id", conversationParams.conversation?.threadId)
                // FLAG_ACTIVITY_NEW_TASK
                flags = 268435456
                // FLAG_ACTIVITY_CLEAR_TOP
                addFlags(67108864)
            }
        }
    }

    /**
     * Only the first live audio call is examined. With no live call, liveAudioCall is null, so
     * both the == true and the == false comparisons fail and the result is false.
     */
    override fun isSameCallInProgress(): Boolean {
        val liveAudioCall = STWCallManager.getInstance().getAllLiveAudioCalls().firstOrNull()
        return if (variant == 0) {
            liveAudioCall?.isCallOut() == true && BaseCallLauncher.isRecipientInCall(liveAudioCall, getSingleRecipient())
        } else {
            liveAudioCall?.isCallOut() == false && BaseCallLauncher.isRecipientInCall(liveAudioCall, getSingleRecipient())
        }
    }

    /**
     * A call started from the conversation thread id takes precedence. Without one, the call falls
     * back to the single recipient. The result is null when neither branch applies or
     * getSingleRecipient returns null.
     */
    override suspend fun startCall(): ApiResult<STWVCall>? {
        if (variant == 0) {
            val isManualCallOutAllowed = PreferenceHelper.getPreferences(context).getBoolean("setting_anonymous_call_out", false)
            return when {
                // The !! operators rely on this condition having just checked the same chain for
                // null. The thread id is narrowed with toInt before being passed to the API.
                conversationParams.conversation?.threadId != null -> 
                    STWCallApi.startCallOut(context, conversationParams.conversation!!.threadId!!.toInt(), isManualCallOutAllowed)

                // The call-out path also accepts a conversation identified only by a non-empty
                // title, whereas the free-call path below requires participants.
                conversationParams.participants != null || !conversationParams.title.isNullOrEmpty() ->
                    getSingleRecipient()?.let { 
                        STWCallApi.startCallOut(context, it, isManualCallOutAllowed) 
                    }

                else -> null
            }
        } else {
            return when {
                // The readOnly flag from the conversation parameters is passed unchanged into the
                // free-call request on both free-call branches.
                conversationParams.conversation?.threadId != null ->
                    STWCallApi.startFreeCall(
                        context,
                        conversationParams.conversation!!.threadId!!.toInt(),
                        getCallPriority(),
                        conversationParams.readOnly
                    )

                conversationParams.participants != null ->
                    getSingleRecipient()?.let { 
                        STWCallApi.startFreeCall(context, it, getCallPriority(), conversationParams.readOnly) 
                    }

                else -> null
            }
        }
    }
}
