/*
 * Builds and starts outgoing calls, either for an existing conversation thread or for a set of
 * selected recipients. Each of the three overridden hooks from CallSessionWithRecipients branches
 * on mode in the same way: intent creation fills an Intent for the matching activity, while the
 * start methods call STWCallApi directly. All paths read the shared callInfo. Its conversation
 * decides between a recipient-based call and a thread-based one, and its pinned flag turns a start
 * into a join.
 */
package app.call.outgoing

import android.content.Context
import android.content.Intent
import app.call4.CallSessionWithRecipients
import app.call4.ContactSearchCallback
import app.call4.ConversationParams
import com.dormeren.smartms.call.features.broadcast.activity.BroadcastActivity
import com.dormeren.smartms.ui.activity.ConferenceCallActivity
import com.dormeren.smartms.call.features.walkietalkie.activity.WalkiesTalkieActivity
import com.dormeren.smartms.lib.core.api.call.STWCallManager
import com.dormeren.smartms.lib.core.api_ktx.ApiResult
import com.dormeren.smartms.lib.core.network.voip.STWVCall
import com.dormeren.smartms.lib.core.api_ktx.call.STWCallApi

/**
 * Starts an outgoing call. A [mode] of 0 starts an audio conference call,
 * any other value a push-to-talk call.
 */
open class OutgoingCallStarter(
    context: Context,
    callInfo: ConversationParams,
    callback: ContactSearchCallback?,
    val mode: Int
) : CallSessionWithRecipients(context, callInfo, callback) {

    /**
     * True only when there is no conversation yet and participants holds at least one entry; an
     * empty or null list gives false.
     */
    fun isNewConversation(): Boolean =
        callInfo.conversation == null && !callInfo.participants.isNullOrEmpty()

    override suspend fun createCallIntent() = when (mode) {
        0 -> createConferenceIntent()
        else -> createStartIntent()
    }

    /**
     * Compares this call's recipients only with calls of the same kind in the shared
     * STWCallManager instance, so a running push-to-talk call never counts as the same as a
     * conference.
     */
    override fun isSameCallInProgress() = when (mode) {
        0 -> hasSameRecipient(STWCallManager.getInstance().allConferenceCalls)
        else -> hasSameRecipient(STWCallManager.getInstance().allPTTCalls)
    }

    override suspend fun startCall() = when (mode) {
        0 -> startConferenceCall()
        else -> startPttCall()
    }

    private suspend fun createStartIntent(): Intent {
        // A hidden conversation opens the broadcast screen instead of the walkie-talkie screen,
        // and the same flag is sent on as the broadcast extra below.
        val cls = if (callInfo.hidden) {
            BroadcastActivity::class.java
        } else {
            WalkiesTalkieActivity::class.java
        }
        val intent = Intent(context, cls)
        intent.putExtra("entrance_type_start_outgoing_call", true)
        // The recipients extra is left out when toRecipients returns null.
        toRecipients()
            ?.run { intent.putParcelableArrayListExtra("start_outgoing_call_recipients", ArrayList(this)) }
        intent.putExtra("start_outgoing_call_priority", getCallPriority())
        intent.putExtra("start_outgoing_call_only_available", isAvailableOnly())
        // The extras reuse callInfo flags: pinned means join, archived means floor request on
        // invite, and locked means emergency. The thread id is null when there is no conversation.
        intent.putExtra("start_outgoing_call_for_join", callInfo.pinned)
        intent.putExtra("start_outgoing_call_thread_id", callInfo.conversation?.threadId)
        intent.putExtra("start_outgoing_call_floor_request_on_invite", callInfo.archived)
        intent.putExtra("start_outgoing_call_is_emergency", callInfo.locked)
        intent.putExtra(
            "start_outgoing_call_is_broadcast",
            callInfo.hidden
        )
        // Assigning flags replaces any earlier ones. NEW_TASK lets the activity start from a
        // non-Activity context, and CLEAR_TOP clears activities above an existing instance of the
        // screen.
        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
        return intent
    }

    private suspend fun createConferenceIntent(): Intent {
        // Carries the same shared extras as the push-to-talk intent, but no floor-request,
        // emergency or broadcast extras.
        val intent = Intent(context, ConferenceCallActivity::class.java)
        intent.putExtra("entrance_type_start_outgoing_call", true)
        toRecipients()
            ?.run { intent.putParcelableArrayListExtra("start_outgoing_call_recipients", ArrayList(this)) }
        intent.putExtra("start_outgoing_call_priority", getCallPriority())
        intent.putExtra("start_outgoing_call_only_available", isAvailableOnly())
        intent.putExtra("start_outgoing_call_for_join", callInfo.pinned)
        intent.putExtra("start_outgoing_call_thread_id", callInfo.conversation?.threadId)
        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
        return intent
    }

    /**
     * Without a thread id, the call goes to the recipients with a subject read from a string
     * resource, and it returns null when participants or toRecipients is null. With a thread id,
     * pinned joins and otherwise a call starts on that thread. That start takes availability from
     * the conversation's isAvailableOnlyRecipientActive, and its !! holds because threadId is only
     * non-null when conversation is.
     */
    private suspend fun startPttCall(): ApiResult<STWVCall>? = when (val threadId = callInfo.conversation?.threadId) {
        null -> {
            // no conversation yet: start the call with the selected recipients
            if (callInfo.participants == null) {
                null
            } else {
                toRecipients()?.let { recipients ->
                    context.getString(2132019483).let { subject ->
                        STWCallApi.startPTTCall(
                            context,
                            recipients,
                            subject,
                            isAvailableOnly(),
                            callInfo.archived,
                            getCallPriority()
                        )
                    }
                }
            }
        }
        else -> if (callInfo.pinned) {
            // join call
            STWCallApi.joinPTTCall(context, threadId)
        } else {
            // start call
            STWCallApi.startPTTCall(
                context,
                threadId,
                callInfo.conversation!!.isAvailableOnlyRecipientActive,
                callInfo.archived,
                getCallPriority()
            )
        }
    }

    /**
     * Mirrors startPttCall through the audio conference API, with the same null results and
     * join-or-start choice, but without passing callInfo.archived.
     */
    private suspend fun startConferenceCall(): ApiResult<STWVCall>? = when (val threadId = callInfo.conversation?.threadId) {
        null -> {
            // no conversation yet: start the call with the selected recipients
            if (callInfo.participants == null) {
                null
            } else {
                toRecipients()?.let { recipients ->
                    context.getString(2132019411).let { subject ->
                        STWCallApi.startAudioConferenceCall(
                            context,
                            recipients,
                            subject,
                            isAvailableOnly(),
                            getCallPriority()
                        )
                    }
                }
            }
        }
        else -> if (callInfo.pinned) {
            // join call
            STWCallApi.joinAudioConferenceCall(context, threadId)
        } else {
            // start call
            STWCallApi.startAudioConferenceCall(
                context,
                threadId,
                callInfo.conversation!!.isAvailableOnlyRecipientActive,
                getCallPriority()
            )
        }
    }

}
