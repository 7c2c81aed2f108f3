/*
 * Abstract base for calls backed by a monp Call, stored in monpCall, on top of STWVCall. Most
 * STWVCall hooks are empty or return fixed values: false for the transfer, parameter, name, token,
 * recipient and participant list update methods, true for handleRecordedBurst. Floor control
 * sounds go through monpCall's playlist. startSession sets up the wake lock, stack status, ids and
 * timer before announcing the calling state. monpCall must be assigned before the sound methods or
 * isSessionRunning are called, or Kotlin throws UninitializedPropertyAccessException.
 */
package com.dormeren.smartms.lib.core.network.voip

import android.content.Context
import android.util.Pair
import androidx.annotation.RestrictTo
import app.call5.CallManager
import com.dormeren.smartms.lib.core.api_ktx.call.events.SessionStateEvents
import com.dormeren.smartms.lib.logger.Logger
import com.dormeren.smartms.voip.Call.RejectReason
import com.dormeren.smartms.voip.Event
import com.dormeren.smartms.voip.call.CallAbstract
import com.dormeren.smartms.voip.call.Parameters
import com.dormeren.smartms.voip.call.State
import com.dormeren.smartms.voip.file.PlaylistEntry
import com.dormeren.smartms.voip.monp.Call
import app.media.TaskType
import app.media.WakeLockManager
import app.voip2.VoIPGeolocation
import com.dormeren.smartms.lib.core.api_ktx.contact.model.STWRecipient

@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
abstract class MonpVoipCall(
    context: Context,
    call: CallAbstract,
    parameters: Parameters
) : STWVCall(context, call, parameters) {

    /**
     * Assigned by subclasses; nothing in this class sets it.
     */
    lateinit var monpCall: Call

    override fun handleEventParticipantList() {

    }

    override fun requestParticipantListUpdate(): Boolean {
        return false
    }

    override fun handleIncomingSessionStarted() {

    }

    override fun handleSessionTransferFailed() {

    }

    override fun handleReconnecting() {

    }

    override fun startFloorControlSound(
        filename: String?,
        onRepeat: Boolean,
        asset: Boolean,
        usage: Int
    ) {
        monpCall.apply {
            // Runs the same step stopFloorControlSound uses before the new entry is built, and it
            // runs even when nothing is enqueued below.
            playlistEntryNext()

            val entry = PlaylistEntry().apply {
                this.filename = filename
                this.isAsset = asset
                this.isOnRepeat = onRepeat
                this.usage = 5
                this.gain = usage
            }
            // The label is needed because inside apply an unqualified name could resolve to
            // monpCall; the entry is enqueued only when the wrapper's status equals 3.
            if (this@MonpVoipCall.status == 3) {
                playlistEntryEnqueue(entry)
            } else {
                Logger.d(
                    Pair.create("STWVoipCall", "startFloorControlSound"), "VOIP",
                    "the call not started yet or ended"
                )
            }
        }
    }

    override fun stopFloorControlSound() {
        monpCall.playlistEntryNext()
    }

    override fun rejectSession(rejectReason: RejectReason) {

    }

    override fun handleEventParticipantTransfer(participantType: Int) {

    }

    override fun updateCallParameter(videoEnabled: Boolean, videoPeer: Boolean): Boolean =
        false

    override fun setNames(firstname: String?, lastname: String?, alias: String?): Boolean =
        false

    /**
     * The only override here that returns true.
     */
    override fun handleRecordedBurst(): Boolean =
        true

    override fun checkSameRecipient(recipients: MutableList<STWRecipient>): Boolean {
        return false
    }

    override fun handleStackStopped(event: Event) {
    }

    override fun setVoipGeolocation(voipGeolocation: VoIPGeolocation?) {
    }

    override fun transfer(
        context: Context,
        destination: String?,
        isMediaTransfer: Boolean,
        isAttendedTransfer: Boolean
    ): Boolean {
        return false
    }

    override fun handleSessionUpdated(vCall: STWVCall) {
        // Nothing
    }

    public override fun startSession() {
        // The wake lock is acquired before any state changes.
        WakeLockManager.getInstance(mContext).acquire(TaskType.VoipSession)
        changeStackStatus(2, mIsOutgoing)
        // The local and session ids are copied first so getSessionIdentifier and the timer manager
        // see the current values; the voip2 event is dispatched before the legacy listener is
        // notified.
        mLocalId = localID
        mSessionId = sessionID
        Logger.d(Pair.create("STWVoipCall", "startSession"), "VOIP", "Start session, mLocalID = $localID")
        val sessionId = getSessionIdentifier()
        mCallTimerManager.sessionId = sessionId
        app.voip2.CallManager.dispatch(SessionStateEvents("voip.session.state_calling", sessionId))
        CallManager.getInstance().notifySessionCalling(this)
    }

    override fun updateOpenIDToken(): Boolean {
        return false
    }

    override fun isSessionRunning(): Boolean {
        // Running means exactly this monp state; any other state, including earlier setup states,
        // counts as not running.
        return monpCall.state === State.MONP_GROUP_CALL_CONTROL_S3_PART_OF_ONGOING_CALL
    }
}
