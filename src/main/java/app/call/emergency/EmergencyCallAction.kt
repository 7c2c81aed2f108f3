/*
 * Adapts the outgoing call starter to emergency calls. emergencyCallInfo.pageSize carries the
 * recipient type and pageIndex carries the priority. startCall picks the emergency API request by
 * that type, and each request gets an EmergencyFallbackCallback whose kind matches the type.
 * createCallIntent packs the same values, plus join, thread and floor-request flags taken from
 * callInfo, into the extras for the walkie-talkie screen. The other overrides answer the base
 * starter's hooks: two in-progress checks, an available-only flag, and a getCurrentCall that stops
 * any current call instead of returning it.
 */
package app.call.emergency

import android.content.Context
import android.content.Intent
import app.call.outgoing.OutgoingCallStarter
import app.call4.BaseCallSession
import app.call4.ContactSearchCallback
import app.call4.PagedConversationParams
import com.dormeren.smartms.MainApplication
import com.dormeren.smartms.call.features.walkietalkie.activity.WalkiesTalkieActivity
import com.dormeren.smartms.lib.core.api_ktx.ApiResult
import com.dormeren.smartms.lib.core.api_ktx.call.STWCallApi
import com.dormeren.smartms.lib.core.api_ktx.emergency.STWEmergencyApi
import com.dormeren.smartms.lib.core.network.voip.STWVCall
import emergency.EmergencyRecipientHandler

/**
 * Starts an emergency call through the emergency API and builds the intent for
 * [WalkiesTalkieActivity]; recipient type 2 also sends the additional recipients of the active channel.
 */
@Suppress("unused")
class EmergencyCallAction(
    context: Context,
    private val emergencyCallInfo: PagedConversationParams,
    callback: ContactSearchCallback?,
) : OutgoingCallStarter(context, emergencyCallInfo, callback, mode = 1) {

    /**
     * A new intent is built on each call. FLAG_ACTIVITY_NEW_TASK lets it be started from a
     * non-Activity context, and CLEAR_TOP brings an existing walkie-talkie activity in the task to
     * the front instead of stacking another.
     */
    override suspend fun createCallIntent(): Intent {
        val intent = Intent(context, WalkiesTalkieActivity::class.java).apply {
            putExtra("entrance_type_start_outgoing_call", true)

            // Recipient type 2: pass the additional recipients of the active channel.
            if (emergencyCallInfo.pageSize == 2) {
                // When the handler returns null the extra is left out, so the activity gets no
                // recipients list at all rather than an empty one.
                EmergencyRecipientHandler.getAdditionalRecipientFromActiveChannel()?.let { recipients ->
                    putParcelableArrayListExtra("start_outgoing_call_recipients", ArrayList(recipients))
                }
            }

            putExtra("emergency_recipient_type", emergencyCallInfo.pageSize)
            putExtra("start_outgoing_call_priority", emergencyCallInfo.pageIndex)
            putExtra("start_outgoing_call_only_available", availableOnly)

            // The base callInfo fields pinned, conversation thread id and archived are reused as
            // the join, thread and floor-request extras. The thread id is null when there is no
            // conversation.
            putExtra("start_outgoing_call_for_join", callInfo.pinned)
            putExtra("start_outgoing_call_thread_id", callInfo.conversation?.threadId)
            putExtra("start_outgoing_call_floor_request_on_invite", callInfo.archived)

            putExtra("start_outgoing_call_is_emergency", true)

            flags = Intent.FLAG_ACTIVITY_NEW_TASK
            addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
        }
        return intent
    }

    /**
     * Either condition is enough: a session of this app in calling state, or another VoIP
     * application recording.
     */
    override fun isAnotherCallInProgress(): Boolean {
        return BaseCallSession.existSessionCalling() || BaseCallSession.existOtherVoipCallApplicationsRecording()
    }

    // An outgoing emergency call that is not terminated (status 4) is already running.
    override fun isSameCallInProgress(): Boolean {
        // Only outgoing emergency calls count, so an incoming emergency call never makes this
        // true. For example, an outgoing call with status 2 returns true.
        return STWCallApi.allEmergencyCalls().any {
            it.isSessionOutgoing() && it.callStatus != 4
        }
    }

    /**
     * Any call the base class reports is stopped through the call API. Null is then returned in
     * every case, so this override never hands back a current call.
     */
    override fun getCurrentCall(): STWVCall? {
        val callSession = super.getCurrentCall()
        callSession?.let {
            STWCallApi.stopCall(context, it)
        }
        return null
    }

    /**
     * True only for a call with no conversation, and only when isSingleAvailableGroup also holds.
     */
    override fun isAvailableOnly(): Boolean =
        callInfo.conversation == null && isSingleAvailableGroup()

    /**
     * Delegates to the companion, which reads the private emergencyCallInfo through the passed
     * instance.
     */
    override suspend fun startCall(): ApiResult<STWVCall>? = startEmergencyCallRequest(this@EmergencyCallAction)

    private companion object {
        suspend fun startEmergencyCallRequest(callback: EmergencyCallAction): ApiResult<STWVCall>? {
            // pageSize 1 starts a plain emergency call with fallback kind 0. pageSize 2 adds the
            // active channel's recipients and uses kind 1. Any other value returns null and sends
            // no request.
            return when (callback.emergencyCallInfo.pageSize) {
                1 ->
                    STWEmergencyApi.startEmergencyCall(
                        MainApplication.context.getString(2132017605),
                        callback.emergencyCallInfo.locked,
                        callback.emergencyCallInfo.pageIndex,
                        EmergencyFallbackCallback(callback, 0),
                    )
                2 -> {
                    // The recipients are fetched again here rather than shared with
                    // createCallIntent. A null list becomes empty, so the request is still sent.
                    val recipients = EmergencyRecipientHandler.getAdditionalRecipientFromActiveChannel()
                    STWEmergencyApi.startEmergencyCallWithAdditionalRecipients(
                        recipients ?: emptyList(),
                        MainApplication.context
                            .getString(2132017605),
                        callback.emergencyCallInfo.locked,
                        callback.emergencyCallInfo.pageIndex,
                        EmergencyFallbackCallback(callback, 1),
                    )
                }
                else -> null
            }
        }
    }
}
