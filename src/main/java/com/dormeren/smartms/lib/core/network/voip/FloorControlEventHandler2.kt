/*
 * Routes floor control (push-to-talk) events of one call into the call's own state, its timers and
 * two notification paths. onEvent drops events whose internalId differs from the wrapped call's.
 * For each kind of event it adjusts the floor granted and floor counter timers, updates the
 * current and previous floor owner fields on the call, and then notifies the CallManager listener
 * and dispatches an event through app.voip2.CallManager, in that order. After every handled event
 * it asks CallManager to check for participants talking in other channels. The participant list
 * callback copies the entries under key 3 and hands them to the call as invited participants.
 */
package com.dormeren.smartms.lib.core.network.voip

import account.AccountManager
import android.util.Pair
import android.util.SparseArray
import androidx.annotation.RestrictTo
import app.call5.CallManager
import com.dormeren.smartms.lib.core.api.call.STWRequestParticipantListListener
import com.dormeren.smartms.lib.core.api_ktx.call.events.FloorControlStatus
import com.dormeren.smartms.lib.core.api_ktx.call.events.FloorOwnerUpdated
import com.dormeren.smartms.lib.core.api_ktx.call.events.FloorRevokeReason
import com.dormeren.smartms.lib.core.api_ktx.call.model.VoipParticipant
import com.dormeren.smartms.lib.core.data.item.PhoneItem
import com.dormeren.smartms.lib.logger.Logger
import com.dormeren.smartms.voip.call.CallAbstract
import com.dormeren.smartms.voip.call.FloorControl
import com.dormeren.smartms.voip.call.IFloorControlEventListener
import app.util.StringUtils
import app.subscriber.SubscriberUtil

@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
class FloorControlEventHandler2(
    private val vCall: STWVCall
) : IFloorControlEventListener, STWRequestParticipantListListener {

    override fun onEvent(callAbstract: CallAbstract, event: FloorControl.Event) {
        // The constructor property is shadowed by the same object cast to FloorControlChannel, so
        // the wrapped call must also implement that type or this line throws ClassCastException.
        val vCall = this@FloorControlEventHandler2.vCall as FloorControlChannel
        Logger.d(Pair.create("STWDMChannel", "initializeCallEventHandler"), "VOIP", "FloorControl eventType = $event - sessionId  '${callAbstract.sessionId}" +
                " - groupId  '${callAbstract.groupId} - internalId  '${callAbstract.internalId} - call.internalId  '${vCall.call.internalId}")

        // Only events for this handler's own call are processed; returning here also skips the
        // trailing notifyParticipantTalkingInOtherChannel call.
        if(callAbstract.internalId != vCall.call.internalId) {
            Logger.d(Pair.create("STWDMChannel", "initializeCallEventHandler"), "VOIP",
                "event received not for the right call"
            )
            return
        }
        Logger.d(Pair.create("STWDMChannel", "handleFloorControlEvent"), "VOIP",
            "receive FloorControl event with eventName = $event"
        )
        when (event) {
            FloorControl.Event.GRANTED -> {
                Logger.d(Pair.create("STWDMChannel", "handleFloorControlEvent"), "VOIP",
                    "GRANTED "
                )
                // Granted means the local user now holds the floor, so the owner is known.
                vCall.isUnknownFloorOwner = false

                val floorGrantedDuration = vCall.call.floorGrantedDuration
                Logger.d(Pair.create("STWDMChannel", "startPocFloorGrantedTimer"), "VOIP",
                    "floorGrantedDuration = $floorGrantedDuration"
                )
                // The duration is multiplied by 1000 before it is passed, so 30 becomes 30000; if
                // floorGrantedTimer is null no granted timer runs, but the counter timer below
                // still starts.
                vCall.floorGrantedTimer?.start(floorGrantedDuration * 1000, vCall.localID)
                vCall.startPocFloorCounterTimer()

                val name = AccountManager.getUserName(vCall.mContext)

                // The local user's account name becomes the owner, and the previous owner and
                // timestamp are cleared so no earlier owner is reported alongside it.
                vCall.currentFloorOwnerParticipant = VoipParticipant(name)
                vCall.previousFloorOwnerParticipant = null
                vCall.previousFloorOwnerTimeStamp = null

                // The legacy listener is notified first and the voip2 event is dispatched second;
                // both get false as their third argument.
                CallManager.getInstance().notifyFloorControlGranted(vCall, vCall.pushButtonState, false)

                app.voip2.CallManager.dispatch(
                    FloorControlStatus.FloorGranted(
                        vCall.getSessionIdentifier(),
                        vCall.pushButtonState,
                        false
                    )
                )
            }
            FloorControl.Event.REVOKE -> {

                // Both timers stop before any listener hears of the revoke.
                vCall.stopPocFloorGrantedTimer()

                // Stop floor counter when revoked
                vCall.stopPocFloorCounterTimer()

                val revokeReason = vCall.call.floorRevokeReason
                Logger.d(Pair.create("STWDMChannel", "handleFloorControlEvent"), "VOIP",
                    "revokeReason = $revokeReason"
                )

                CallManager.getInstance().notifyFloorControlRevoke(vCall, vCall.pushButtonState)

                app.voip2.CallManager.dispatch(
                    FloorControlStatus.FloorRevoke(
                        vCall.getSessionIdentifier(),
                        vCall.pushButtonState,
                        revokeReason = FloorRevokeReason.PREEMPTED
                    )
                )
            }
            FloorControl.Event.DENY -> {

                // The reason read here is only logged; the dispatched event takes its value from
                // vCall.floorDenyReasonValue.
                val denyReason = vCall.call.floorDenyReason
                Logger.d(Pair.create("STWDMChannel", "handleFloorControlEvent"), "VOIP",
                    "denyReason = $denyReason"
                )

                CallManager.getInstance().notifyFloorControlDeny(vCall, vCall.pushButtonState)

                app.voip2.CallManager.dispatch(
                    FloorControlStatus.FloorDenied(
                        vCall.getSessionIdentifier(),
                        vCall.pushButtonState,
                        vCall.floorDenyReasonValue
                    )
                )

                // The granted timer always stops on deny, but the counter keeps running while
                // isPocTalking is true, so a burst already in progress keeps being counted.
                vCall.stopPocFloorGrantedTimer()
                if (!vCall.isPocTalking) {
                    vCall.stopPocFloorCounterTimer()
                }
            }

            FloorControl.Event.TAKEN -> {
                Logger.d(Pair.create("STWDMChannel", "handleFloorControlEvent"), "VOIP", "==>> MEDIA BURST TAKEN")
                val swFirstname = vCall.call.floorOwnerFirstname
                val swLastname = vCall.call.floorOwnerLastname
                val swAlias = vCall.call.floorOwnerAlias
                val swFloorOwner = vCall.call.getFloorOwner()
                Logger.d(Pair.create("STWDMChannel", "handleFloorControlEvent"), "VOIP", "swFloorOwner = $swFloorOwner")
                // A contact is created or updated only when the owner, first name and last name
                // are all non-null and non-blank; the alias may be null.
                if (swFloorOwner != null && swLastname != null && swFirstname != null
                    && (!StringUtils.isBlank(swFloorOwner)) && (!StringUtils.isBlank(swFirstname))
                    && (!StringUtils.isBlank(swLastname))
                ) {

                    // Floor owner is "number@simNumber"; trailing empty parts are dropped
                    val ownerParts = swFloorOwner.split("@".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
                    // For "1234@5678" number is "1234" and simNumber "5678"; for "1234@" the empty
                    // tail is dropped, leaving one part and a null simNumber; a second part equal
                    // to the marker checked below also leaves simNumber null.
                    val number = ownerParts[0]
                    var simNumber: String? = null
                    if (ownerParts.size > 1 && "OUTSIDE_SMARTMS" != ownerParts[1]) {
                        simNumber = ownerParts[1]
                    }
                    Logger.d(
                        Pair.create("STWDMChannel", "handleFloorControlEvent"), "VOIP",
                        "number = $number"
                    )
                    SubscriberUtil.createOrUpdateContact(
                        vCall.mContext, number, simNumber, swFirstname,
                        swLastname, swAlias
                    )
                }
                // Clearing the timestamp means a previous owner saved at the last idle is no
                // longer treated as recent.
                vCall.previousFloorOwnerTimeStamp = null

                // With no reported owner, the current participant field keeps its earlier value
                // instead of being cleared.
                if (swFloorOwner != null) {
                    vCall.currentFloorOwnerParticipant = vCall.constructVoipParticipant(swFloorOwner, swFirstname, swLastname, swAlias, vCall.getParticipantType(swFloorOwner))
                }

                // Someone else holds the floor, so the granted timer stops while the counter timer
                // starts for their burst.
                vCall.stopPocFloorGrantedTimer()
                vCall.startPocFloorCounterTimer()

                // The listener gets the owner from vCall.floorOwner, which is read separately from
                // swFloorOwner above.
                val currentFloorOwner = vCall.floorOwner
                val floorOwnerType = vCall.getParticipantType(currentFloorOwner)

                CallManager.getInstance().notifyFloorControlTaken(
                    vCall,
                    vCall.pushButtonState, false,
                    currentFloorOwner,
                    floorOwnerType!!
                )
                // A TAKEN event without an owner marks the owner as unknown; GRANTED, IDLE and
                // RELEASE_TIMEOUT reset the flag to false.
                if (swFloorOwner != null) {
                    vCall.isUnknownFloorOwner = false
                } else {
                    vCall.isUnknownFloorOwner = true
                }
                Logger.d(Pair.create("STWDMChannel", "handleFloorControlEvent"), "VOIP", "is unknown floorOwner = ${vCall.isUnknownFloorOwner} - sessionIdentifier = ${vCall.getSessionIdentifier()}")
                // A missing owner is passed to constructVoipParticipant as an empty string.
                app.voip2.CallManager.dispatch(
                    FloorControlStatus.FloorTaken(
                        sessionId = vCall.getSessionIdentifier(),
                        talkingParticipant = vCall.constructVoipParticipant(swFloorOwner ?: "", swFirstname, swLastname, swAlias, floorOwnerType)!!,
                        isRevoked = false,
                        floorState = vCall.pushButtonState
                    )
                )
            }

            FloorControl.Event.IDLE -> {
                Logger.d(Pair.create("STWDMChannel", "handleFloorControlEvent"), "VOIP", "idle")
                // When the session is not running the previous state stays INACTIVE, so the timers
                // below are always stopped in that case.
                var previousFloorState: FloorControl.State = FloorControl.State.INACTIVE
                if (vCall.isSessionRunning()) {
                    previousFloorState = vCall.call.previousFloorState
                }
                // Coming from PENDING_RELEASE the timers are left running.
                if (previousFloorState != FloorControl.State.PENDING_RELEASE) {
                    // Stops Poc floor granted timer
                    vCall.stopPocFloorGrantedTimer()
                    // Stop the running timers
                    vCall.stopPocFloorCounterTimer()
                }

                // The current owner must be copied to the previous fields before it is cleared;
                // the timestamp is epoch milliseconds.
                vCall.previousFloorOwnerParticipant = vCall.currentFloorOwnerParticipant
                vCall.previousFloorOwnerTimeStamp = System.currentTimeMillis()
                vCall.currentFloorOwnerParticipant = null

                vCall.isUnknownFloorOwner = false
                CallManager.getInstance().notifyFloorControlIdle(vCall, vCall.pushButtonState)
                app.voip2.CallManager.dispatch(
                    FloorControlStatus(
                        sessionId = vCall.getSessionIdentifier(),
                        floorState = vCall.pushButtonState,
                        eventType = "voip.ptt.floor.idle"
                    )
                )
            }

            // A request timeout and a release are handled alike: notification only when status
            // equals 3, timers stopped in every case.
            FloorControl.Event.REQUEST_TIMEOUT, FloorControl.Event.RELEASE -> {
                if (vCall.status == 3) {
                    CallManager.getInstance().notifyFloorControlRelease(vCall, vCall.pushButtonState)
                    app.voip2.CallManager.dispatch(
                        FloorControlStatus(
                            sessionId = vCall.getSessionIdentifier(),
                            floorState = vCall.pushButtonState,
                            eventType = "voip.ptt.floor.release_ok"
                        )
                    )
                }

                vCall.stopPocFloorGrantedTimer()
                vCall.stopPocFloorCounterTimer()
            }


            // Repeats the IDLE branch step for step, including the "voip.ptt.floor.idle" event
            // type, so a change to one branch usually needs the same change here.
            FloorControl.Event.RELEASE_TIMEOUT -> {
                Logger.d(Pair.create("STWDMChannel", "handleFloorControlEvent"), "VOIP", "idle")
                var previousFloorState: FloorControl.State = FloorControl.State.INACTIVE
                if (vCall.isSessionRunning()) {
                    previousFloorState = vCall.call.previousFloorState
                }
                if (previousFloorState != FloorControl.State.PENDING_RELEASE) {
                    // Stops Poc floor granted timer
                    vCall.stopPocFloorGrantedTimer()
                    // Stop the running timers
                    vCall.stopPocFloorCounterTimer()
                }

                vCall.previousFloorOwnerParticipant = vCall.currentFloorOwnerParticipant
                vCall.previousFloorOwnerTimeStamp = System.currentTimeMillis()
                vCall.currentFloorOwnerParticipant = null

                vCall.isUnknownFloorOwner = false
                CallManager.getInstance().notifyFloorControlIdle(vCall, vCall.pushButtonState)
                app.voip2.CallManager.dispatch(
                    FloorControlStatus(
                        sessionId = vCall.getSessionIdentifier(),
                        floorState = vCall.pushButtonState,
                        eventType = "voip.ptt.floor.idle"
                    )
                )
            }
            // A request only notifies; no timer or owner state changes.
            FloorControl.Event.REQUEST -> {
                CallManager.getInstance().notifyFloorControlRequest(vCall, vCall.pushButtonState)
                app.voip2.CallManager.dispatch(
                    FloorControlStatus(
                        sessionId = vCall.getSessionIdentifier(),
                        floorState = vCall.pushButtonState,
                        eventType = "voip.ptt.floor.request_ok"
                    )
                )
            }

            FloorControl.Event.EXT_FLOOR_OWNER_USER_ID_UPDATE -> {
                Logger.d(Pair.create("STWDMChannel", "handleFloorControlEvent"), "VOIP", "MEDIA BURST Floor owner updated")
                // The updated owner is read only while the session runs; otherwise null is used.
                val updatedFloorOwner = if (vCall.isSessionRunning()) vCall.call.updatedFloorOwner else null
                // The legacy listener is notified even when the value is null, whereas the voip2
                // event below is dispatched only for a non-null name.
                CallManager.getInstance().notifyFloorControlUpdated(vCall, updatedFloorOwner)
                updatedFloorOwner?.let {
                    app.voip2.CallManager.dispatch(
                        FloorOwnerUpdated(
                            sessionId = vCall.getSessionIdentifier(),
                            floorOwnerName = it
                        )
                    )
                }
            }

            else -> {}
        }
        // Runs after every event for this call, including kinds the when ignores.
        CallManager.getInstance().notifyParticipantTalkingInOtherChannel()
    }

    /**
     * The single-argument overload is intentionally empty; only the overload with roles acts.
     */
    override fun onParticipantListReceived(participantList: SparseArray<List<PhoneItem>>) {}

    override fun onParticipantListReceived(
        participantState: SparseArray<List<PhoneItem>>,
        participantRole: SparseArray<List<String>>
    ) {
        // When key 3 is absent, an empty SparseArray is still passed on; the roles argument is not
        // used.
        val participantList = SparseArray<ArrayList<PhoneItem>>()
        val participantReportEntries = ArrayList<PhoneItem>()
        if (participantState.get(3) != null) {
            // Entries are copied into a new ArrayList, so the list stored under key 3 is not the
            // caller's list.
            participantReportEntries.addAll(participantState.get(3) as Collection<PhoneItem>)
            participantList.put(3, participantReportEntries)
        }

        (vCall as STWPTTCall).handleEventParticipantInvited(participantList)
    }

    /**
     * The super<...> qualifier picks IFloorControlEventListener's implementation of this overload.
     */
    override fun onEvent(call: CallAbstract, eventCode: Int) {
        super<IFloorControlEventListener>.onEvent(call, eventCode)
    }
}
