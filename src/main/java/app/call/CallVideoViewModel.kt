/*
 * Keeps a single video-enabled flag for a one-to-one call and updates it from the current call's
 * state. The flag is true only when the call has status 3, for instance when a session connects or
 * resumes, or when the call is neither reconnecting nor on hold. Session and participant events
 * from the repository base class set it directly, and `updateVideoEnabled` recomputes it from
 * `currentCall`. Callers read it through the read-only `videoEnabledState`. `requestCallInfo`
 * starts the video call from either a thread id or a recipient.
 */
package app.call

import android.content.Context
import app.callstate.CallLabel
import app.callstate.ThreadInfo
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.MutableStateFlow
import app.voip.onetoone.OneToOneCallRepository
import com.dormeren.smartms.lib.core.api_ktx.ApiResult
import com.dormeren.smartms.lib.core.network.voip.STWVCall
import com.dormeren.smartms.lib.core.api_ktx.call.STWCallApi
import com.dormeren.smartms.lib.core.api_ktx.call.error.CallError
import com.dormeren.smartms.lib.core.api_ktx.call.events.ParticipantEvents

class CallVideoViewModel : OneToOneCallRepository {

    /**
     * Starts false in both constructors, and only this class writes it.
     */
    val videoEnabled: MutableStateFlow<Boolean>
    val videoEnabledState: StateFlow<Boolean>

    /** The other party of the call: its number and, once looked up, its contact. */
    val contactState: StateFlow<android.util.Pair<String?, com.dormeren.smartms.lib.core.api_ktx.contact.model.STWSingleContact?>>
        get() = cachedContact.asStateFlow()

    constructor(context: Context, callInfo: CallLabel) : super(context, callInfo) {
        videoEnabled = MutableStateFlow(false)
        videoEnabledState = videoEnabled.asStateFlow()
    }

    /**
     * Unlike the other constructor, this one computes the flag right away. Both fields must be
     * assigned before `updateVideoEnabled` runs.
     */
    constructor(context: Context, sessionId: String) : super(context, sessionId) {
        videoEnabled = MutableStateFlow(false)
        videoEnabledState = videoEnabled.asStateFlow()
        updateVideoEnabled()
    }

    /**
     * With no call attached, the last value is kept. For example, a call with status 3 that is on
     * hold gives false, and any status other than 3 gives false.
     */
    fun updateVideoEnabled() {
        // Nothing to update until a call is attached.
        if (currentCall != null) {
            if (currentCall!!.callStatus == 3) {
                val enabled: Boolean = currentCall != null && !currentCall!!.isSessionOnHold && currentCall != null && !currentCall!!.isReconnecting
                videoEnabled.value = enabled
            } else {
                videoEnabled.value = false
            }
        }
    }

    override fun initMedia(context: Context) {
        updateVideoEnabled()
    }

    override fun onSessionEvent(context: Context, eventType: String) {
        super.onSessionEvent(context, eventType)
        // The "incall" case checks only the reconnecting and hold flags, not the status. Every
        // other event, including unknown ones, turns video off.
        when (eventType) {
            "voip.session.state_connected", "voip.session.state_resumed" -> videoEnabled.value = currentCall != null && currentCall!!.callStatus == 3
            "voip.session.state_incall" -> videoEnabled.value = currentCall != null && !currentCall!!.isReconnecting && currentCall != null && !currentCall!!.isSessionOnHold
            "voip.session.state_reconnecting" -> videoEnabled.value = false
            "voip.session.state_onhold" -> videoEnabled.value = false
            else -> videoEnabled.value = false
        }
    }

    override suspend fun requestCallInfo(context: Context, callInfo: CallLabel): ApiResult<STWVCall> {
        // `callInfo` must be a `ThreadInfo`, or the cast throws `ClassCastException`. A thread id
        // takes priority over a recipient. If neither is set, no request is made and a `CallError`
        // with code 18 is returned.
        return if ((callInfo as ThreadInfo).threadId != null) STWCallApi.startVideoCall(
            context,
            (callInfo as ThreadInfo).threadId!!,
            (callInfo as ThreadInfo).type
        ) else if ((callInfo as ThreadInfo).recipient != null) STWCallApi.startVideoCall(
            context,
            (callInfo as ThreadInfo).recipient!!,
            (callInfo as ThreadInfo).type
        ) else ApiResult.Error(CallError(18, ""))
    }

    override fun onParticipantConnectionState(participantEvents: ParticipantEvents) {
        super.onParticipantConnectionState(participantEvents)
        // Only these two participant events change the flag. Any other event type leaves its
        // current value.
        if (participantEvents.eventType == "voip.voipParticipant.state_reconnecting") videoEnabled.value = false else if (participantEvents.eventType == "voip.voipParticipant.state_connected") videoEnabled.value =
            currentCall != null && currentCall!!.callStatus == 3
    }
}
