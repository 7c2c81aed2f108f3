/*
 * Drives one PTT session over a VoIP stack call held in mVoipCall. Floor-control events from the
 * stack reach handleFloorControlEvent, and participant or session events reach the overridden
 * handlers. Each is turned into CallManager notifications and VoipCallRegistry events, most of
 * which carry the button code from pushButtonState. While someone holds the floor,
 * mTempLastFloorOwner tracks them; on idle it moves to mLastFloorOwner along with a release
 * timestamp. Two timers follow the floor and are stopped on release, revoke, reconnect and stop.
 * handleLocalSrtpKey loads KMS group keys for prearranged groups and channels, and
 * handleSessionStopped clears keys, timers, audio and registry entries.
 */
package com.dormeren.smartms.lib.core.network.voip

import kotlinx.coroutines.launch
import kotlinx.coroutines.CoroutineScope
import account.AccountManager
import android.content.ContentValues
import android.content.Context
import android.media.AudioManager
import android.util.Pair
import android.util.SparseArray
import androidx.annotation.Keep
import app.call5.CallManager
import app.voip.VoipChannelDataProvider
import com.dormeren.mikeysakke.Agent
import com.dormeren.mikeysakke.KeyData
import com.dormeren.smartms.lib.core.api.call.CallErrorReporter
import com.dormeren.smartms.lib.core.api.call.CompletionCallback
import com.dormeren.smartms.lib.core.api.call.FallbackCallback
import com.dormeren.smartms.lib.core.api.call.FloorGrantedPercentProgressObserver
import com.dormeren.smartms.lib.core.api.call.FloorGrantedTimerObserver
import com.dormeren.smartms.lib.core.api.call.STWCallManager
import com.dormeren.smartms.lib.core.api.call.STWRequestParticipantListListener
import com.dormeren.smartms.lib.core.api.contact.STWContactManager
import com.dormeren.smartms.lib.core.api.messaging.IntContentValues
import com.dormeren.smartms.lib.core.api_ktx.call.events.DenyToTransmitEvent
import com.dormeren.smartms.lib.core.api_ktx.call.events.FloorControlStatus
import com.dormeren.smartms.lib.core.api_ktx.call.events.FloorOwnerUpdated
import com.dormeren.smartms.lib.core.api_ktx.call.events.FloorRevokeReason
import com.dormeren.smartms.lib.core.api_ktx.call.events.IDenyToTransmitChangesFromCug
import com.dormeren.smartms.lib.core.api_ktx.call.events.ParticipantEvents
import com.dormeren.smartms.lib.core.api_ktx.call.events.ParticipantLeftEvent
import com.dormeren.smartms.lib.core.api_ktx.call.events.ParticipantListUpdated
import com.dormeren.smartms.lib.core.api_ktx.call.events.SessionStateEvents
import com.dormeren.smartms.lib.core.api_ktx.call.events.SessionStoppedEvent
import com.dormeren.smartms.lib.core.api_ktx.call.model.VoipParticipant
import com.dormeren.smartms.lib.core.api_ktx.call.voipchannels.model.VoipChannelMapper
import com.dormeren.smartms.lib.core.api_ktx.contact.model.STWRecipient
import com.dormeren.smartms.lib.core.api_ktx.emergency.events.EmergencyEvents
import com.dormeren.smartms.lib.core.data.item.ContactItem
import com.dormeren.smartms.lib.core.data.item.PhoneItem
import com.dormeren.smartms.lib.core.data.item.VoipSessionItem
import com.dormeren.smartms.lib.core.data.provider.CacheHolder
import com.dormeren.smartms.lib.core.data.provider.ContactDataProvider
import com.dormeren.smartms.lib.core.data.provider.PhoneDataProvider
import com.dormeren.smartms.lib.core.data.provider.ThreadDataProvider
import com.dormeren.smartms.lib.core.data.provider.VoipSessionProvider
import com.dormeren.smartms.lib.core.service.EmojiMetadataHolder
import com.dormeren.smartms.lib.logger.Logger
import com.dormeren.smartms.voip.Call
import com.dormeren.smartms.voip.audio.Panning
import com.dormeren.smartms.voip.call.FloorControl
import com.dormeren.smartms.voip.call.Parameters
import com.dormeren.smartms.voip.call.Participant
import com.dormeren.smartms.voip.call.SrtpKey
import core.SdkEnvironment

import app.emergency7.handleSessionStopped as handleEmergencySessionStopped
import emergency3.EmergencyEventBus
import app.geolocation.GeolocationManager
import app.voip3.VoipHelperTask
import app.voip3.VoipParticipantParseHelper
import app.kms.GroupSrtpKeyLoader
import app.kms.KmsManager
import recipients.RecipientFormatter
import app.voip2.CallManager as VoipCallRegistry
import app.eventbus.MessageEventBusService
import app.eventbus.MessageEvent
import app.di.PreferenceStore
import app.subscriber.SubscriberUtil
import app.timers.PocFloorCounter
import app.timers.PocFloorGrantedPercentProgress
import app.media.AudioHelper
import app.media.CommonUtil
import app.util.StringUtils
import v4.AudioDeviceConfig
import java.nio.ByteBuffer
import java.util.concurrent.ConcurrentHashMap
import kotlinx.coroutines.Dispatchers

/**
 * Implementing IDenyToTransmitChangesFromCug lets group deny-to-transmit changes arrive through
 * onDenyToTransmitChanges, which updates the cached flag that pushButtonState, requestMediaBurst
 * and releaseMediaBurst consult.
 */
open class STWPTTCall : AbstractVoipCall, IDenyToTransmitChangesFromCug {

    /**
     * Set through setFallBackCallBack and exposed by fallBackCallBack. handleSessionStopped hands
     * it to the emergency stop handling when the parameters mark the session as an emergency call.
     */
    private var mFallBackCallBack: FallbackCallback? = null
    /**
     * Owner of the last finished burst. It is filled only in the RELEASE_TIMEOUT/IDLE branch from
     * mTempLastFloorOwner, and cleared on GRANTED, reconnect and stop. When it is null, the
     * previous-owner getters fall back to their defaults: a pair of nulls, type 4, or state code
     * 1.
     */
    private var mLastFloorOwner: VoipParticipant? = null
    /**
     * Listener given to requestParticipantList. It is kept after use, so every later participant
     * list from the stack is delivered to it again until another request replaces it.
     */
    private var mSTWRequestParticipantListListener: STWRequestParticipantListListener? = null
    /**
     * One-shot listener. handleSessionUpdated installs it when the session first turns into a
     * large group, and handleEventParticipantList clears it after the first delivery.
     */
    private var mSTWRequestParticipantListListenerForLargeGroup: STWRequestParticipantListListener? = null
    /**
     * One-shot listener. checkAttendingParticipantForLargeGroupOnOutgoingSessionStarted installs
     * it, and handleEventParticipantList clears it after the first delivery.
     */
    private var mSTWRequestParticipantListListenerForOutgoingSessionStarted: STWRequestParticipantListListener? = null
    /**
     * Holder of the current burst owner, set on GRANTED (the local user with type 1), on TAKEN and
     * on an owner id update. On idle it becomes mLastFloorOwner and is reset to null.
     */
    private var mTempLastFloorOwner: VoipParticipant? = null
    /**
     * Epoch millis taken from System.currentTimeMillis when the floor goes idle. GRANTED and TAKEN
     * reset it to null, as do reconnect and stop, so a held floor never carries a release time.
     */
    private var mFloorTimeLastRelease: Long? = null
    /**
     * Set true when requestMediaBurst asks for the floor while another user talks and the stack
     * still allows the request, or when a revoke has reason PREEMPTED. It is reset on release, on
     * other revokes and on idle unless the previous state was PENDING_RELEASE. Its value is passed
     * into the granted and taken notifications.
     */
    var isSupervisoryRevokeFloor: Boolean = false
    /**
     * Three-valued cache: null until isGroupDenyTransmission first computes it from the group
     * contact, or until onDenyToTransmitChanges stores a pushed value.
     */
    private var mIsDenyToTransmit: Boolean? = null


    /**
     * Key id of the KeyData this session last put into the shared VoipSessionManager keyDataCache.
     * It is used to drop the old entry when a new key arrives and when the session stops.
     */
    private var mCurrentGmkId: ByteBuffer? = null

    /**
     * Created in both constructors. startPocFloorGrantedTimer starts it with the granted duration
     * in milliseconds, and the register and unregister methods dereference it with !!, relying on
     * that construction.
     */
    private var mPocFloorGrantedTimer: PocFloorGrantedPercentProgress? = null

    /**
     * Timer used to increment the floor grabbed time.
     */
    private var mPocFloorCounterTimer: PocFloorCounter? = null
    /**
     * Fixed by the constructor. When true, joins start no call timer, reached events are ignored,
     * the channel cache entry is updated instead of the session table, and every floor event ends
     * with the other-channel notifications.
     */
    private var mIsChannel: Boolean = false
    private var mIsVisitorChannel: Boolean = false
    private var mIsSharedChannel: Boolean = false

    /**
     * Returns the updated floor owner when the stack provides one, otherwise the floor owner.
     */
    private val floorOwner: String?
        get() {
            // Reads the stack only while the session runs. A non-empty updated owner wins over the
            // plain owner; for example, an updated owner "" falls back to floorOwner, while "55@t"
            // is returned as is.
            if (isSessionRunning) {
                val updatedFloorOwner = mVoipCall!!.updatedFloorOwner
                if (updatedFloorOwner != null && !updatedFloorOwner.isEmpty()) {
                    return updatedFloorOwner
                }
                return mVoipCall!!.floorOwner
            }
            return null
        }

    /**
     * Returns the identifier and the release millis of the previous owner. After a TAKEN the time
     * is reset but the owner is kept, so the pair can read (id, null). With no previous owner it
     * is (null, null).
     */
    val previousFloorOwnerAndReleaseTimeStamp: Pair<String?, Long?>
        get() = if (mLastFloorOwner == null) {
            Pair(null, null)
        } else Pair(
            mLastFloorOwner!!.identifier,
            mFloorTimeLastRelease
        )

    /**
     * Maps the stack floor state plus session facts (channel, status, direction, broadcast,
     * deny-to-transmit, large group) to one STWVCallFloorState code. It never returns STATE_INIT.
     */
    val pushButtonState: Int
        get() {
            val currentFloorState = currentFloorState
            Logger.d(
                Pair("STWPTTCall", "getPushButtonState"), "VOIP_Walkie_Talkie|",
                "current floorState = " + currentFloorState!!.toString()
            )
            when (currentFloorState) {
                // Channels always show disabled here. For an outgoing non-channel call in status
                // 2, the result is STATE_RINGING (7) once a participant was reached and
                // STATE_CALLING (6) before that; any other status gives STATE_DISABLE (8).
                FloorControl.State.START_STOP -> return if (mIsChannel || status != 2 || !isSessionOutgoing) {
                    STWPTTCall.STWVCallFloorState.STATE_DISABLE
                } else if (isParticipantReachedReceived) {
                    STWPTTCall.STWVCallFloorState.STATE_RINGING
                } else {
                    STWPTTCall.STWVCallFloorState.STATE_CALLING
                }
                // currentFloorState reports INACTIVE whenever the session is not running, so a
                // stopped or not yet running session lands in this branch. Unlike START_STOP,
                // channels are not excluded.
                FloorControl.State.INACTIVE -> return if (status != 2 || !isSessionOutgoing) {
                    STWPTTCall.STWVCallFloorState.STATE_DISABLE
                } else if (isParticipantReachedReceived) {
                    STWPTTCall.STWVCallFloorState.STATE_RINGING
                } else {
                    STWPTTCall.STWVCallFloorState.STATE_CALLING
                }
                // When another user owns the floor, the button is enabled only if the stack grants
                // permission to request the floor and the call is not a broadcast.
                // Deny-to-transmit forces disabled; otherwise the user is listening.
                FloorControl.State.HAS_NO_PERMISSION -> {
                    if (!StringUtils.isBlank(floorOwner)) {
                        val hasPermissionToRequestFloor = hasPermissionToRequestFloor()
                        Logger.d(
                            Pair("STWPTTCall", "getPushButtonState"), "VOIP_Walkie_Talkie|",
                            "hasPermissionToRequestFloor = $hasPermissionToRequestFloor"
                        )
                        if (hasPermissionToRequestFloor && !isBroadcastCall) {
                            return if (isGroupDenyTransmission) STWPTTCall.STWVCallFloorState.STATE_DISABLE else STWPTTCall.STWVCallFloorState.STATE_ENABLE
                        }
                        if (isGroupDenyTransmission) {
                            return STWPTTCall.STWVCallFloorState.STATE_DISABLE
                        }
                        return STWPTTCall.STWVCallFloorState.STATE_LISTENING
                    } else {
                        if (isGroupDenyTransmission) {
                            return STWPTTCall.STWVCallFloorState.STATE_DISABLE
                        }
                        if (mVoipCall!!.isInLargeGroup && status == 2 && isSessionOutgoing) {
                            return if (isParticipantReachedReceived) {
                                STWPTTCall.STWVCallFloorState.STATE_RINGING
                            } else {
                                STWPTTCall.STWVCallFloorState.STATE_CALLING
                            }
                        }
                        return if (!isBroadcastCall) STWPTTCall.STWVCallFloorState.STATE_ENABLE else STWPTTCall.STWVCallFloorState.STATE_LISTENING
                    }
                }
                // The local user holds the floor: pushed, unless the group denies transmission.
                FloorControl.State.HAS_PERMISSION -> {
                    if (isGroupDenyTransmission) {
                        return STWPTTCall.STWVCallFloorState.STATE_DISABLE
                    }
                    return STWPTTCall.STWVCallFloorState.STATE_PUSHED
                }
                // A pending request maps to STATE_PENDING without checking deny-to-transmit.
                FloorControl.State.PENDING_REQUEST -> return STWPTTCall.STWVCallFloorState.STATE_PENDING
                // During a pending release the button shows enabled, unless the group denies
                // transmission.
                FloorControl.State.PENDING_RELEASE -> {
                    if (isGroupDenyTransmission) {
                        return STWPTTCall.STWVCallFloorState.STATE_DISABLE
                    }
                    return STWPTTCall.STWVCallFloorState.STATE_ENABLE
                }
                else -> return STWPTTCall.STWVCallFloorState.STATE_DISABLE
            }
        }

    /**
     * Raw stack value with no fallback to floorOwner. It can be null or empty while running, and
     * it is always null when the session is not running.
     */
    val updatedFloorOwner: String?
        get() {
            if (isSessionRunning) {
                return mVoipCall!!.updatedFloorOwner
            }
            return null
        }

    /**
     * @return the participant state code of the previous floor owner, 1 when there is none
     */
    fun getPreviousFloorOwnerState(): Int {
        // Looks up the live participant state of the previous owner's identifier and converts it
        // through ParticipantStateCode. It reflects that participant's current state, not their
        // state at release.
        val lastFloorOwner = mLastFloorOwner
        if (lastFloorOwner == null) {
            return 1
        }
        return ParticipantStateCode.fromState(getParticipantState(lastFloorOwner.identifier)).code
    }

    /**
     * Numeric form of the current floor state. PENDING_REQUEST is 3 and HAS_PERMISSION is 4. A
     * stopped session, INACTIVE or any unmapped state gives 6.
     */
    val currentFloorStateValue: Int
        get() {
            if (!isSessionRunning) {
                return 6
            }
            val currentFloorState = currentFloorState
            when (currentFloorState) {
                FloorControl.State.START_STOP -> return 1
                FloorControl.State.HAS_NO_PERMISSION -> return 2
                FloorControl.State.HAS_PERMISSION -> return 4
                FloorControl.State.PENDING_REQUEST -> return 3
                FloorControl.State.PENDING_RELEASE -> return 5
                else -> {
                }
            }
            return 6
        }

    @Deprecated("")
    constructor(
        context: Context,
        voipStack: Call,
        isOutgoing: Boolean,
        paramaters: Parameters?,
        sipPriority: String?,
        greenZoneItem: PhoneItem?,
        locationTimestamp: Double,
        isGreenZoneActivated: Boolean,
        allowLocationGeocoding: Boolean,
        userBehavior: Int,
        battery: Double,
        profileName: String?,
        isChannel: Boolean,
        isVisitorChannel: Boolean,
        isSharedChannel: Boolean
    ) : super(
        context,
        voipStack,
        isOutgoing,
        paramaters,
        sipPriority,
        greenZoneItem,
        locationTimestamp,
        isGreenZoneActivated,
        allowLocationGeocoding,
        userBehavior,
        battery,
        profileName
    ) {
        // Both timers are created before anything else runs. setSpeakerState comes last, after the
        // channel flags are assigned, so anything reading them through this sees the constructor
        // values.
        mPocFloorGrantedTimer = PocFloorGrantedPercentProgress()
        mPocFloorCounterTimer = PocFloorCounter()
        mIsChannel = isChannel
        mIsVisitorChannel = isVisitorChannel
        mIsSharedChannel = isSharedChannel
        setSpeakerState(AudioHelper.getDefaultSpeakerState(this))
    }

    constructor(
        context: Context,
        voipStack: Call,
        isOutgoing: Boolean,
        paramaters: Parameters,
        sipPriority: Int?,
        greenZoneItem: VoipParticipant?,
        participants: MutableMap<Participant.State, MutableList<VoipParticipant>>,
        isGreenZoneActivated: Boolean,
        userBehavior: Int?,
        isChannel: Boolean,
        isVisitorChannel: Boolean,
        isSharedChannel: Boolean
    ) : super(
        context,
        voipStack,
        isOutgoing,
        paramaters,
        sipPriority,
        greenZoneItem,
        participants,
        isGreenZoneActivated,
        userBehavior
    ) {
        // The proximity sensor is switched on only when audio currently goes to the earpiece and
        // the green-zone flag is set. The rest mirrors the deprecated constructor.
        if (AudioHelper.instance.isEarpiece() && isGreenZoneActivated) {
            enableProximitySensor(true)
        }
        mPocFloorGrantedTimer = PocFloorGrantedPercentProgress()
        mPocFloorCounterTimer = PocFloorCounter()
        mIsChannel = isChannel
        mIsVisitorChannel = isVisitorChannel
        mIsSharedChannel = isSharedChannel
        setSpeakerState(AudioHelper.getDefaultSpeakerState(this))
    }

    /**
     * The condition lastEmergencyRaisedChannelStatus != isAnEmergency make sure to send
     * EmergencyChannelSessionUpdated event for only emergency state changes
     */
    private fun checkIfNeedDispatchRaisedChannelUpdated() {
        Logger.i(
            Pair("STWPTTCall", "checkIfNeedDispatchRaisedChannelUpdated"), "VOIP|VOIP_STACK",
            " new value =  " + mVoipCall!!.isAnEmergency + " - old value = " + lastEmergencyRaisedChannelStatus
        )
        // Called from handleOutgoingSessionStarted and on every handleSessionUpdated. Non-channel
        // sessions never dispatch here, and lastEmergencyRaisedChannelStatus is only moved after a
        // dispatch.
        if (isChannel && lastEmergencyRaisedChannelStatus != mVoipCall!!.isAnEmergency) {
            val event = EmergencyEvents.EmergencyCallEvents.EmergencyChannelSessionUpdated(
                mVoipCall!!.isAnEmergency,
                "emergency.channel.session.updated"
            )
            EmergencyEventBus.dispatch(event)
            lastEmergencyRaisedChannelStatus = mVoipCall!!.isAnEmergency
        }
    }

    /**
     * check if there is already any audible PTT call that have a higher priority than the current
     * session
     *
     * @return true if such a call exists
     */
    private fun existAudiblePttCallWithHigherPriority(): Boolean {
        // Inspects the audible sessions the registry reports for slots 1 and 2. Only calls with
        // currentCallType 4 and a strictly greater priority block this call. For example, another
        // call at priority 5 blocks a call at 3, while equal priorities of 3 and 3 do not.
        var call: STWVCall?
        // check right rx call
        val sessionId = VoipCallRegistry.getAudibleCallSessionId(1)
        if (sessionId != null) {
            call = VoipCallRegistry.getCallWithId(sessionId)
            if (null != call) {
                if (4 == call.currentCallType
                    && call.priority > priority
                ) {
                    Logger.d(
                        Pair("STWPTTCall", "existAudiblePttCallWithHigherPriority"),
                        "VOIP|VOIP_STACK", "rightAudiblePttCall priority = ${call.priority} " +
                                "> current call priority = $priority"
                    )
                    return true
                }
            }
        }

        // check left rx call
        val sessionIdBis = VoipCallRegistry.getAudibleCallSessionId(2)
        if (sessionIdBis != null) {
            call = VoipCallRegistry.getCallWithId(sessionIdBis)
            if (null != call) {
                if (4 == call.currentCallType
                    && call.priority > priority
                ) {
                    Logger.d(
                        Pair("STWPTTCall", "existAudiblePttCallWithHigherPriority"),
                        "VOIP|VOIP_STACK", "leftAudibleCall priority = ${call.priority} " +
                                "> current call priority = $priority"
                    )
                    return true
                }
            }
        }
        return false
    }

    /**
     * Falls back to INACTIVE when the session is not running, so pushButtonState uses its INACTIVE
     * branch and iAmTalking reports false.
     */
    private val currentFloorState: FloorControl.State?
        get() {
            if (isSessionRunning) {
                return mVoipCall!!.floorState
            }
            return FloorControl.State.INACTIVE
        }

    /**
     * Unlike currentFloorState, this reads the stack without checking isSessionRunning, so a
     * stopped session can still report its last deny reason.
     */
    private val floorDenyReason: FloorControl.DenyReason?
        get() {
            if (mVoipCall == null) {
                return null
            }
            return mVoipCall!!.floorDenyReason
        }

    /**
     * The type is looked up through getParticipantType even when the owner number is null.
     */
    val floorOwnerNameAndType: Pair<String?, Int?>
        get() {
            val number = floorOwner
            return Pair(number, getParticipantType(number))
        }

    /**
     * Keeps only the part before the first "@" as the identifier. For example, "0611@T1" yields
     * identifier "0611", while the type is resolved from the full string.
     */
    val floorOwnerParticipant: VoipParticipant?
        get() {
            val floorOwner = floorOwner
            if (floorOwner != null && !floorOwner.isEmpty()) {
                return VoipParticipant(
                    floorOwner.split("@".toRegex()).dropLastWhile { it.isEmpty() }
                        .toTypedArray()[0], null, null, null, null, null, getParticipantType(floorOwner)
                )
            }
            return null
        }

    /**
     * Maps the deny reason to 1 through 8. A null reason, a missing stack or an unmapped value
     * gives 9.
     */
    val floorDenyReasonValue: Int
        get() {
            val floorDeny = floorDenyReason
            if (floorDeny != null) {
                when (floorDeny) {
                    FloorControl.DenyReason.ANOTHER_CLIENT_HAS_PERMISSION -> return 1
                    FloorControl.DenyReason.INTERNAL_SERVER_ERROR -> return 2
                    FloorControl.DenyReason.ONLY_ONE_PARTICIPANT -> return 3
                    FloorControl.DenyReason.RETRY_AFTER_TIMER_NOT_EXPIRED -> return 4
                    FloorControl.DenyReason.RECEIVE_ONLY -> return 5
                    FloorControl.DenyReason.NO_RESOURCES -> return 6
                    FloorControl.DenyReason.QUEUE_FULL -> return 7
                    FloorControl.DenyReason.OTHER -> return 8
                    else -> {
                    }
                }
            }
            return 9
        }

    private val floorRevokeReason: FloorControl.RevokeReason?
        get() {
            if (mVoipCall == null) {
                return null
            }
            return mVoipCall!!.floorRevokeReason
        }

    /**
     * Maps the revoke reason to 1 through 6. A null reason, a missing stack or an unmapped value
     * gives 7.
     */
    val floorRevokeReasonValue: Int
        get() {
            val revokeReason = floorRevokeReason
            if (revokeReason != null) {
                when (revokeReason) {
                    FloorControl.RevokeReason.ONLY_ONE_PARTICIPANT -> return 1
                    FloorControl.RevokeReason.MEDIABURST_TOO_LONG -> return 2
                    FloorControl.RevokeReason.NO_PERMISSION -> return 3
                    FloorControl.RevokeReason.PREEMPTED -> return 4
                    FloorControl.RevokeReason.NO_RESOURCES -> return 5
                    FloorControl.RevokeReason.OTHER -> return 6
                    else -> {
                    }
                }
            }
            return 7
        }

    /**
     * Takes the session id from mParameters when present, else from the stack, and strips the
     * prefix. For example, "prearranged:42" and "prearrangedemergency:42" give "42", and a
     * channel's "group:42" gives "42". A prearranged id with the "prearrangedbroadcast:" prefix
     * matches neither branch and gives null. replace removes every occurrence of the prefix text,
     * not only the leading one.
     */
    override fun getGroupIdForPrearrangedOrChannel(): String? {
            val sessionId: String
            if (isPrearrangedGroupCall) {
                val parameters = mParameters
                sessionId = if (parameters != null) parameters.sessionId else mVoipCall!!.sessionId
                if (sessionId.startsWith("prearranged:")) {
                    return sessionId.replace("prearranged:", "")
                } else if (sessionId.startsWith("prearrangedemergency:")) {
                    return sessionId.replace("prearrangedemergency:", "")
                }
            } else if (isChannel) {
                val parameters = mParameters
                sessionId = if (parameters != null) parameters.sessionId else mVoipCall!!.sessionId
                return sessionId.replace("group:", "")
            }
            return null
        }

    /**
     * With no previous owner the type defaults to 4.
     */
    val previousFloorOwnerNameAndType: Pair<String?, Int?>
        get() = if (mLastFloorOwner == null) Pair(null, 4) else Pair(
            mLastFloorOwner!!.identifier,
            mLastFloorOwner!!.type
        )

    val previousFloorOwnerParticipant: VoipParticipant?
        get() = mLastFloorOwner

    /**
     * Null when there is no previous owner. The time inside can still be null after a TAKEN event.
     */
    val previousFloorOwnerParticipantAndTimeStamp: Pair<VoipParticipant, Long?>?
        get() {
            val lastFloorOwner = mLastFloorOwner
            return if (lastFloorOwner != null) {
                Pair.create(lastFloorOwner, mFloorTimeLastRelease)
            } else null
        }

    /**
     * Same numeric mapping as currentFloorStateValue, applied to the stack's previous floor state.
     */
    val previousFloorStateValue: Int
        get() {
            if (!isSessionRunning) {
                return 6
            }
            val previousFloorState = previousFloorState
            when (previousFloorState) {
                FloorControl.State.START_STOP -> return 1
                FloorControl.State.HAS_NO_PERMISSION -> return 2
                FloorControl.State.HAS_PERMISSION -> return 4
                FloorControl.State.PENDING_REQUEST -> return 3
                FloorControl.State.PENDING_RELEASE -> return 5
                else -> {
                }
            }
            return 6
        }

    private val previousFloorState: FloorControl.State?
        get() {
            if (isSessionRunning) {
                return mVoipCall!!.previousFloorState
            }
            return FloorControl.State.INACTIVE
        }

    /**
     * Runs when the stack assigned a group id different from the requested one. Local records are
     * re-pointed: the session row is rewritten, the old thread's call_in_progress is set to 0 and
     * the new thread's to 1, and the group contact stores the new id. For example, requested
     * "prearranged:7" with stack group "9" stores prearranged_call_group_id=9 on group 7's
     * contact.
     */
    private fun handleOutgoingPrearrangedGroupCallStarted() {
        Logger.d(
            Pair("STWPTTCall", "handleOutgoingPrearrangedGroupCallStarted"), "VOIP|VOIP_Call",
            "getMVoipCall().getGroupId = " + mVoipCall!!.groupId + " - mParameters.getSessionGroupId = "
                    + mParameters!!.sessionGroupId
        )
        // The stack's group id must be non-null at this point; the !! throws otherwise.
        if (mVoipCall!!.groupId!! != mParameters!!.sessionGroupId) {
            val voipSessionItem = VoipSessionProvider.instance.getVoipSessionByLocalId(localID)
            if (voipSessionItem != null) {
                // The old group id is captured before setSessionGroupId overwrites it, because the
                // old thread is looked up by it afterwards.
                val previousSessionGroupId = mParameters!!.sessionGroupId
                mParameters!!.setSessionGroupId(mVoipCall!!.groupId)
                // The local id is cleared and the existing item is handed over through
                // mOldVoipSessionItem, so VoipHelperTask rewrites that row. Its result becomes the
                // new localID.
                mParameters!!.setLocalId(null)
                val phoneItem = PhoneDataProvider.getInstance().getOrCreateCurrentPhone(mContext)
                val voipHelperTask = VoipHelperTask(
                    mContext, voipSessionItem.receiveCallTime, mParameters, phoneItem, true, null, false
                )
                Logger.d(Pair("VoipHelperTask", "execute"), "VOIP", "execute with existing VoipSessionItem ")
                voipHelperTask.mOldVoipSessionItem = voipSessionItem
                setLocalID(voipHelperTask.execute(1))
                val previousThread = ThreadDataProvider.getInstance().getThreadByGroupId(previousSessionGroupId)
                val previousThreadValues = ContentValues()
                IntContentValues.putIntValue(0, previousThreadValues, "call_in_progress")
                    .updateThread(mContext, previousThread, previousThreadValues)
                val newThread = ThreadDataProvider.getInstance().getThreadByGroupId(mVoipCall!!.groupId)
                val newThreadValues = ContentValues()
                IntContentValues.putIntValue(1, newThreadValues, "call_in_progress")
                    .updateThread(mContext, newThread, newThreadValues)
                if (mParameters!!.sessionId.startsWith("prearranged:")) {
                    val groupId = mParameters!!.sessionId.replace("prearranged:", "")
                    val contactItem = ContactDataProvider.getInstance().getGroupContactByGroupId(mContext, groupId)
                    val contactValues = ContentValues()
                    contactValues.put("prearranged_call_group_id", mVoipCall!!.groupId)
                    if (contactItem != null) ContactDataProvider.getInstance().updateContact(mContext, contactItem, contactValues)
                } else if (mParameters!!.sessionId.startsWith("prearrangedemergency:")) {
                    val groupId = mParameters!!.sessionId.replace("prearrangedemergency:", "")
                    val contactItem = ContactDataProvider.getInstance().getGroupContactByGroupId(mContext, groupId)
                    val contactValues = ContentValues()
                    contactValues.put("prearranged_emergency_call_group_id", mVoipCall!!.groupId)
                    if (contactItem != null) ContactDataProvider.getInstance().updateContact(mContext, contactItem, contactValues)
                }
            }
        }
    }

    /**
     * Returns false only for an auto-connect channel while another VoIP call is in progress or
     * AudioManager reports mode 2 (MODE_IN_CALL). startSession then skips initAudioOutput.
     */
    private fun needInitAudioOutputForAutoConnectChannel(): Boolean {
        val sdkState = SdkEnvironment.sdkState
        val channelAutoConnection = isChannelAutoConnection(sdkState.context)
        var needInit = true
        if (channelAutoConnection) {
            val audioManager = sdkState.context.getSystemService("audio") as AudioManager?
            val existCellularCall = audioManager != null && audioManager.mode == 2
            Logger.d(
                Pair("STWPTTCall", "putAutomaticChannelOnHoldIfNeeded"), "VOIP",
                "existCellularCall = $existCellularCall"
            )
            if (VoipSessionManager.getInstance().hasCallInProgress() || existCellularCall) {
                needInit = false
            }
        }
        return needInit
    }

    /**
     * Stopping first makes each GRANTED or TAKEN restart the count from zero for the new burst,
     * keyed by localID.
     */
    private fun startPocFloorCounterTimer() {
        stopPocFloorCounterTimer()
        val counterTimer = mPocFloorCounterTimer
        if (counterTimer != null) {
            Logger.d(
                Pair("STWPTTCall", "startPocFloorCounterTimer"), "VOIP",
                " : getMVoipCall().getFloorTimeSinceLastEvent() = " + mVoipCall!!.floorTimeSinceLastEvent
            )
            counterTimer.start(localID)
        }
    }

    /**
     * The stack reports the granted duration in seconds and the timer takes milliseconds; for
     * example, 30 becomes 30000.
     */
    private fun startPocFloorGrantedTimer() {
        val grantedTimer = mPocFloorGrantedTimer
        if (grantedTimer != null) {
            val floorGrantedDuration = mVoipCall!!.floorGrantedDuration
            Logger.d(
                Pair("STWPTTCall", "startPocFloorGrantedTimer"), "VOIP_Walkie_Talkie|",
                "grantedDuration = $floorGrantedDuration"
            )
            grantedTimer.start(floorGrantedDuration * 1000, localID)
        }
    }

    private fun stopPocFloorCounterTimer() {
        mPocFloorCounterTimer?.stop()
    }

    private fun stopPocFloorGrantedTimer() {
        mPocFloorGrantedTimer?.stop()
    }

    /**
     * Does nothing when the cache holds no channel for the id. Active with isActivationStart
     * stamps a start date; active without it only sets the flag to 1; inactive stamps an end date
     * and sets 0. The item is then persisted through the mapper. Callers pass localID as the
     * lookup key.
     */
    private fun updateChannelIsActive(localId: String, isActive: Boolean, isActivationStart: Boolean) {
        val voipChannelItem = CacheHolder.getInstance().getVoipChannelByGroupId(localId)
        if (voipChannelItem != null) {
            if (isActive) {
                if (isActivationStart) {
                    voipChannelItem._setLastActivationStartDate(System.currentTimeMillis().toString())
                }
                voipChannelItem._setActiveChannel(1)
            } else {
                voipChannelItem._setLastActivationEndDate(System.currentTimeMillis().toString())
                voipChannelItem._setActiveChannel(0)
            }
            val channelEntity = with(VoipChannelMapper) { voipChannelItem.toVoipChannelEntity() }
            VoipChannelDataProvider.updateVoipChannel(mContext, channelEntity)
        }
    }

    /**
     * Only logs. The per-participant reached event is handled in handleEventParticipantReached.
     */
    override fun handleEventFirstParticipantReached(
        participantIdentifier: String,
        participantType: Int,
        newParticipantState: Participant.State
    ) {

        Logger.d(
            Pair("STWPTTCall", "handleEventFirstParticipantReached"), "VOIP|VOIP_STACK",
            "FirstParticipantReached"
        )
    }

    /**
     * After the base handling, the invited participants are also added to the PTT priority map.
     */
    override fun handleEventParticipantInvited(participantsNumbersPerStatus: SparseArray<ArrayList<PhoneItem>>?) {
        super.handleEventParticipantInvited(participantsNumbersPerStatus)
        addInvitedWTPrioritiesMap()
    }

    /**
     * The first join moves the session into status 3 and announces it in-call. Channel-specific
     * refreshes follow. Then either reconnect events or join events are sent, depending on the
     * participant's previous state.
     */
    override fun handleEventParticipantJoined(
        participantIdentifier: String?,
        participantType: Int,
        previousParticipantState: Participant.State,
        newParticipantState: Participant.State
    ) {
        Logger.d(
            Pair("STWPTTCall", "handleEventParticipantJoined"), "VOIP|VOIP_STACK",
            " ParticipantJoined with previousParticipantState = " + previousParticipantState
                    + " and newParticipantState = " + newParticipantState
        )
        Logger.d(
            Pair("STWPTTCall", "handleEventParticipantJoined"), "VOIP|VOIP_STACK",
            " status : $status"
        )
        // Once changeStackStatus sets status 3, later joins skip this block, so the call timer and
        // the in-call notifications start only once. Channels never start the call timer here.
        if (status != 3 && status != 5) {
            changeStackStatus(3, mIsOutgoing)
            updateCallStartTime()
            if (!mIsChannel) {
                mCallTimerManager.start()
            }
            CallManager.getInstance().notifySessionInCall(this)
            val callEventBus = VoipCallRegistry
            callEventBus.dispatch(
                SessionStateEvents(
                    "voip.session.state_incall",
                    sessionIdentifier
                )
            )
            callEventBus.dispatch(
                FloorControlStatus(
                    sessionIdentifier,
                    pushButtonState,
                    "voip.ptt.floor.new_floor.control_status"
                )
            )
        }

        /**
         * notify the change of audio for channel if the participant who joined is the only one
         * offer for the case where the audible part has only one talker
         */
        if (isChannel && !isInLargeGroup && getAttendingParticipantsCount() == 1
        ) {
            val callEventBus = VoipCallRegistry
            callEventBus.dispatch(
                FloorControlStatus(
                    sessionIdentifier,
                    pushButtonState,
                    "voip.ptt.floor.new_floor.control_status"
                )
            )
        }
        // A null identifier returns after the session-level updates above have already run.
        if (participantIdentifier == null) {
            Logger.d(
                Pair("STWPTTCall", "handleEventParticipantJoined"), "VOIP|VOIP_STACK",
                " participantUpdated is null  "
            )
            return
        }
        // A participant returning from RECONNECTING gets connected events instead of joined ones.
        // The floor status is refreshed only when exactly one participant is attending.
        if (previousParticipantState == Participant.State.RECONNECTING) {
            CallManager.getInstance()
                .notifyParticipantConnected(this, participantIdentifier, participantType)
            CallManager.getInstance()
                .notifySessionParticipantConnected(this, participantIdentifier, participantType)
            val callEventBus = VoipCallRegistry
            callEventBus.dispatch(
                ParticipantEvents(
                    "voip.voipParticipant.state_connected",
                    sessionIdentifier,
                    VoipParticipant(participantIdentifier, null, null, null, null, null, participantType)
                )
            )
            //First check the number of attending Participants before entering "if"
            if (getCountParticipantByState(Participant.State.ATTENDING)
                == 1
            ) {
                callEventBus.dispatch(
                    FloorControlStatus(
                        sessionIdentifier,
                        pushButtonState,
                        "voip.ptt.floor.new_floor.control_status"
                    )
                )
            }
        } else {
            Logger.d(
                Pair("STWPTTCall", "handleEventParticipantJoined"), "VOIP|VOIP_STACK",
                "  call status  " + status
            )
            CallManager.getInstance().notifyParticipantJoined(this, participantIdentifier, participantType)
            CallManager.getInstance().notifySessionParticipantJoined(this, participantIdentifier, participantType)
            Logger.d(
                Pair("STWPTTCall", "handleEventParticipantJoined"), "VOIP|VOIP_STACK",
                "  call status  " + status + " sessionIdentifier " + sessionIdentifier + " participantIdentifier " + participantIdentifier
            )
            val callEventBus = VoipCallRegistry
            callEventBus.dispatch(
                ParticipantEvents(
                    "voip.voipParticipant.state_joined",
                    sessionIdentifier,
                    VoipParticipant(participantIdentifier, null, null, null, null, null, participantType)
                )
            )
            // True when all other attending participants are on hold. For example, 3 attending in
            // the session with 2 on hold gives true. isSessionResumed reduces to "not iAmOnHold
            // and this flag".
            val isPreviousSessionStateOnHold =
                countParticipantAttendingInSession == getCountParticipantByState(Participant.State.ATTENDING_ONHOLD) + 1
            val isSessionResumed = !(iAmOnHold() || !isPreviousSessionStateOnHold)
            Logger.d(
                Pair("STWPTTCall", "handleEventParticipantJoined"), "VOIP|VOIP_STACK",
                "iAmOnHold: ${iAmOnHold()}isPreviousSessionStateOnHold$isPreviousSessionStateOnHold"
            )
            if (isSessionResumed) {
                Logger.d(
                    Pair("STWPTTCall", "handleEventParticipantJoined"), "VOIP|VOIP_STACK",
                    "DISPATCH SESSION_RESUMED"
                )
                callEventBus.dispatch(
                    SessionStateEvents(
                        "voip.session.state_resumed",
                        sessionIdentifier
                    )
                )
            }

            //First check the number of attending Participants before entering "if"
            if (isSessionResumed || (!isInLargeGroup && countParticipantAttendingInSession == 1)) {
                callEventBus.dispatch(
                    FloorControlStatus(
                        sessionIdentifier,
                        pushButtonState,
                        "voip.ptt.floor.new_floor.control_status"
                    )
                )
            }
        }
    }

    /**
     * A leave takes one of three paths: reconnecting, ending the whole session, or an ordinary
     * leave that may put the session on hold.
     */
    override fun handleEventParticipantLeft(
        participantIdentifier: String?,
        participantType: Int,
        previousParticipantState: Participant.State,
        newParticipantState: Participant.State
    ) {
        Logger.d(
            Pair("STWPTTCall", "handleEventParticipantLeft"), "VOIP|VOIP_STACK",
            "  previousParticipantState $previousParticipantState  newParticipantState $newParticipantState"
        )

        // A small channel left with no attending participant gets its button state refreshed
        // before any other handling.
        if (isChannel && !isInLargeGroup && getAttendingParticipantsCount() == 0) {
            val callEventBus = VoipCallRegistry
            callEventBus.dispatch(
                FloorControlStatus(
                    sessionIdentifier,
                    pushButtonState,
                    "voip.ptt.floor.new_floor.control_status"
                )
            )
        }
        // A participant dropping into RECONNECTING is announced separately. The floor status is
        // refreshed only when every participant is reconnecting.
        if (newParticipantState == Participant.State.RECONNECTING) {
            CallManager.getInstance()
                .notifyParticipantReconnecting(this, participantIdentifier, participantType)
            CallManager.getInstance()
                .notifySessionParticipantReconnecting(this, participantIdentifier, participantType)
            val callEventBus = VoipCallRegistry
            callEventBus.dispatch(
                ParticipantEvents(
                    "voip.voipParticipant.state_reconnecting",
                    sessionIdentifier,
                    VoipParticipant(participantIdentifier.orEmpty(), null, null, null, null, null, participantType)
                )
            )
            //First check the number of attending Participants before entering "if"
            if (isAllParticipantReconnecting()) {
                callEventBus.dispatch(
                    FloorControlStatus(
                        sessionIdentifier,
                        pushButtonState,
                        "voip.ptt.floor.new_floor.control_status"
                    )
                )
            }
        } else if (needStopSessionWhenNoMoreParticipant()
            && isSessionWithNoOtherParticipant
        ) {
            // Reached only for sessions that needStopSessionWhenNoMoreParticipant allows to stop,
            // once no other participant remains. No left events are sent in that case.
            endSession()
        } else {
            CallManager.getInstance().notifyParticipantLeft(this, participantIdentifier, participantType)
            CallManager.getInstance().notifySessionParticipantLeft(this, participantIdentifier, participantType)
            val callEventBus = VoipCallRegistry
            callEventBus.dispatch(
                ParticipantEvents(
                    "voip.voipParticipant.state_left",
                    sessionIdentifier,
                    VoipParticipant(participantIdentifier.orEmpty(), null, null, null, null, null, participantType)
                )
            )
            val isPreviousParticipantStateNotOnHold = previousParticipantState != Participant.State.ATTENDING_ONHOLD
            // True when this user is not on hold, the session now counts as on hold, and the
            // leaver was not already on hold. A participant who was on hold leaving therefore does
            // not announce a second hold.
            val isSessionPutOnHold =
                !(iAmOnHold() || !isSessionOnHold || !isPreviousParticipantStateNotOnHold)
            Logger.d(
                Pair("STWPTTCall", "handleEventParticipantLeft"), "VOIP|VOIP_STACK",
                "iAmOnHold: ${iAmOnHold()}isSessionOnHold ${isSessionOnHold}isPreviousParticipantStateNotOnHold$isPreviousParticipantStateNotOnHold"
            )
            if (isSessionPutOnHold) {
                Logger.d(
                    Pair("STWPTTCall", "handleEventParticipantLeft"), "VOIP|VOIP_STACK",
                    "  dispatchEvent -> SESSION_ON_HOLD"
                )
                callEventBus.dispatch(
                    SessionStateEvents(
                        "voip.session.state_onhold",
                        sessionIdentifier
                    )
                )
                callEventBus.dispatch(
                    FloorControlStatus(
                        sessionIdentifier,
                        pushButtonState,
                        "voip.ptt.floor.new_floor.control_status"
                    )
                )
            }
            //First check the number of attending Participants before entering "if"
            if (isSessionPutOnHold || (!isInLargeGroup && countParticipantAttendingInSession == 0)) {
                Logger.d(
                    Pair("STWPTTCall", "handleEventParticipantLeft"), "VOIP|VOIP_STACK",
                    "  dispatchEvent -> NEW_FLOOR_CONTROL_STATUS"
                )
                callEventBus.dispatch(
                    FloorControlStatus(
                        sessionIdentifier,
                        pushButtonState,
                        "voip.ptt.floor.new_floor.control_status"
                    )
                )
            }
        }
    }

    /**
     * Rebuilds the priority map, then groups the stack's participants by state. Each list is keyed
     * by the ParticipantStateCode code: phone items in one array and inter-AS group aliases in the
     * other. The persistent listener receives both overload forms, while the two one-shot
     * listeners are cleared after their single delivery.
     */
    override fun handleEventParticipantList() {
        initWTPrioritiesMap()
        val participants = mVoipCall!!.getParticipants(Participant.State.ALL_PARTICIPANT)
        val statesParticipantsMap = SparseArray<List<PhoneItem>>()
        val groupPropertiesParticipants = SparseArray<List<String>>()
        for (state in participants.keys) {
            val participantsOfState = participants[state]
            val interAsGroupAliases = ArrayList<PhoneItem>(
                VoipParticipantParseHelper.getParticipantListByState(mContext, mVoipCall, participantsOfState)
            )
            val groups = ArrayList<String>(
                VoipParticipantParseHelper.getInterAsGroupAliases(mVoipCall, participantsOfState)
            )
            statesParticipantsMap.put(ParticipantStateCode.fromState(state).code, interAsGroupAliases)
            groupPropertiesParticipants.put(ParticipantStateCode.fromState(state).code, groups)
        }
        val callEventBus = VoipCallRegistry
        callEventBus.dispatch(
            ParticipantListUpdated(
                sessionIdentifier,
                VoipParticipantsMapper.toVoipParticipants(mVoipCall)
            )
        )
        if (mSTWRequestParticipantListListener != null) {
            mSTWRequestParticipantListListener!!.onParticipantListReceived(
                statesParticipantsMap,
                groupPropertiesParticipants
            )
            mSTWRequestParticipantListListener!!.onParticipantListReceived(statesParticipantsMap)
        }
        if (mSTWRequestParticipantListListenerForOutgoingSessionStarted != null) {
            mSTWRequestParticipantListListenerForOutgoingSessionStarted!!.onParticipantListReceived(
                statesParticipantsMap,
                groupPropertiesParticipants
            )
            mSTWRequestParticipantListListenerForOutgoingSessionStarted = null
        }
        if (mSTWRequestParticipantListListenerForLargeGroup != null) {
            mSTWRequestParticipantListListenerForLargeGroup!!.onParticipantListReceived(
                statesParticipantsMap,
                groupPropertiesParticipants
            )
            mSTWRequestParticipantListListenerForLargeGroup = null
        }
    }

    /**
     * When the whole session is on hold, a floor held by this user is released first, so no burst
     * stays open while on hold. Otherwise only the participant's own hold is announced.
     */
    override fun handleEventParticipantOnHold(
        participantIdentifier: String?,
        participantType: Int,
        newParticipantState: Participant.State
    ) {
        Logger.d(
            Pair("STWPTTCall", "handleEventParticipantOnHold"), "VOIP|VOIP_STACK",
            "send action VOIP_PARTICIPANT_ON_HOLD, newParticipantState = $newParticipantState"
        )
        if (isSessionOnHold) {
            if (iAmTalking()) {
                releaseFloor(null)
            }
            Logger.d(
                Pair("STWPTTCall", "handleEventParticipantOnHold"), "VOIP|VOIP_STACK",
                "DISPATCH SESSION_ON_HOLD"
            )
            CallManager.getInstance().notifySessionOnHold(this)
            val callEventBus = VoipCallRegistry
            callEventBus.dispatch(
                SessionStateEvents(
                    "voip.session.state_onhold",
                    sessionIdentifier
                )
            )
            callEventBus.dispatch(
                FloorControlStatus(
                    sessionIdentifier,
                    pushButtonState,
                    "voip.ptt.floor.new_floor.control_status"
                )
            )
        } else {
            Logger.d(
                Pair("STWPTTCall", "handleEventParticipantOnHold"), "VOIP|VOIP_STACK",
                "notifySessionParticipantOnHold"
            )
            CallManager.getInstance()
                .notifyParticipantOnHold(this, participantIdentifier, participantType)
            CallManager.getInstance()
                .notifySessionParticipantOnHold(this, participantIdentifier, participantType)
            val callEventBus = VoipCallRegistry
            callEventBus.dispatch(
                ParticipantEvents(
                    "voip.voipParticipant.state_onhold",
                    sessionIdentifier,
                    VoipParticipant(participantIdentifier.orEmpty(), null, null, null, null, null, participantType)
                )
            )
        }
    }

    /**
     * Ignored while this user is on hold. With exactly one attending participant after the resume,
     * the whole session is reported resumed; otherwise only the participant is.
     */
    override fun handleEventParticipantOnResume(
        participantIdentifier: String?, participantType: Int,
        newParticipantState: Participant.State
    ) {
        if (iAmOnHold()) {
            Logger.d(
                Pair("STWPTTCall", "handleEventParticipantOnResume"),
                "VOIP|VOIP_Walkie_Talkie", "session is already on hold abort event : "
            )
            return
        }
        if (getCountParticipantByState(Participant.State.ATTENDING) == 1) {
            CallManager.getInstance().notifySessionResumed(this)
            val callEventBus = VoipCallRegistry
            callEventBus.dispatch(
                SessionStateEvents(
                    "voip.session.state_resumed",
                    sessionIdentifier
                )
            )
            callEventBus.dispatch(
                FloorControlStatus(
                    sessionIdentifier,
                    pushButtonState,
                    "voip.ptt.floor.new_floor.control_status"
                )
            )
        } else {
            CallManager.getInstance().notifyParticipantResumed(this, participantIdentifier, participantType)
            CallManager.getInstance().notifySessionParticipantResumed(this, participantIdentifier, participantType)
            val callEventBus = VoipCallRegistry
            callEventBus.dispatch(
                ParticipantEvents(
                    "voip.voipParticipant.state_resumed",
                    sessionIdentifier,
                    VoipParticipant(participantIdentifier.orEmpty(), null, null, null, null, null, participantType)
                )
            )
        }
    }

    /**
     * Channels ignore reached events. Emergency calls stop the emergency cellular timer. Other
     * calls are announced as STATE_RINGING and the button state is refreshed.
     */
    override fun handleEventParticipantReached(
        participantIdentifier: String?,
        participantType: Int,
        newParticipantState: Participant.State
    ) {
        if (mIsChannel) {
            return
        }
        Logger.d(
            Pair("STWPTTCall", "handleEventParticipantReached"), "VOIP|VOIP_STACK",
            "send action VOIP_PARTICIPANT_ON_HOLD, newParticipantState = $participantType"
        )
        CallManager.getInstance().notifyParticipantReached(this)
        CallManager.getInstance().notifySessionReached(this)
        val callEventBus = VoipCallRegistry
        callEventBus.dispatch(
            ParticipantEvents(
                "voip.voipParticipant.state_reached",
                sessionIdentifier,
                VoipParticipant(participantIdentifier.orEmpty(), null, null, null, null, null, participantType)
            )
        )
        if (isEmergencyCall) {
            Logger.i(
                Pair("STWPTTCall", "handleEventParticipantReached"), "VOIP|VOIP_STACK",
                "Stop media player outgoing ringtone, FIRST_OUTGOING_RINGTONE_ID"
            )
            Logger.d(
                Pair("STWPTTCall", "handleEventParticipantReached"), "VOIP|VOIP_STACK",
                " STOP_EMERGENCY_CELLULAR_TIME"
            )
            EmojiMetadataHolder.getInstance().stopEmergencyCellularTimer()
        } else {
            Logger.d(
                Pair("STWPTTCall", "handleParticipant"), "VOIP|VOIP_STACK",
                "send state RINGING for OneClickPtt"
            )
            CallManager.getInstance().notifyFloorStateChanged(this, STWVCallFloorState.STATE_RINGING)
            CallManager.getInstance().notifySessionFloorStateChanged(this, STWVCallFloorState.STATE_RINGING)
            callEventBus.dispatch(
                FloorControlStatus(
                    sessionIdentifier,
                    pushButtonState,
                    "voip.ptt.floor.new_floor.control_status"
                )
            )
        }
    }

    /**
     * When the refusal leaves no other participant and the session must stop, the stack call is
     * stopped and the end status is recorded. If no session row exists, the method returns before
     * any stop event is sent. Otherwise the refusal is reported with the participant's state code.
     */
    override fun handleEventParticipantRefused(
        participantIdentifier: String?,
        participantType: Int,
        newParticipantState: Participant.State
    ) {
        Logger.d(
            Pair("STWPTTCall", "handleEventParticipantRefused"), "VOIP|VOIP_STACK",
            "send action VOIP_PARTICIPANT_REFUSED, newParticipantState = $newParticipantState"
        )
        if (needStopSessionWhenNoMoreParticipant()
            && isSessionWithNoOtherParticipant
        ) {
            Logger.d(
                Pair("STWPTTCall", "handleEventParticipantRefused"), "VOIP|VOIP_STACK",
                "stop PTT session with sessionId = " + mVoipCall!!.sessionId
            )
            mVoipCall?.stop()

            val stateString = newParticipantState.toString()
            // The stop reason is looked up by the enum constant's name. The !! throws if
            // ParticipantStateCodes has no entry for that name.
            val stopReason: Int = ParticipantStateCodes.stateCodes[stateString]!!
            val voipSessionItem = VoipSessionProvider.instance.getVoipSessionByLocalId(localID)

            val callInfoRemove = ContentValues()
            callInfoRemove.put("end_call_status", stopReason)
            VoipSessionProvider.instance.updateVoipSession(mContext, voipSessionItem, callInfoRemove)
            if (voipSessionItem == null) {
                Logger.w(
                    Pair("STWPTTCall", "handleEventParticipantRefused"),
                    "VOIP", " voipSessionItem is null"
                )
                return
            }
            voipSessionItem.setEndCallStatus(stopReason)

            CallManager.getInstance().notifySessionStopped(voipSessionItem)
            val callEventBus = VoipCallRegistry
            callEventBus.dispatch(
                SessionStoppedEvent(
                    sessionIdentifier,
                    stopReason,
                    getCurrentCallType()
                )
            )
        } else {
            val participantStateCode = ParticipantStateCode.fromState(newParticipantState).code
            CallManager.getInstance()
                .notifyParticipantRefused(this, participantIdentifier, participantStateCode, participantType)
            CallManager.getInstance()
                .notifySessionParticipantRefused(this, participantIdentifier, participantStateCode, participantType)
            val callEventBus = VoipCallRegistry
            callEventBus.dispatch(
                ParticipantLeftEvent(
                    "voip.voipParticipant.state_refused",
                    sessionIdentifier,
                    VoipParticipant(participantIdentifier.orEmpty(), null, null, null, null, null, participantType),
                    participantStateCode
                )
            )
        }
    }

    /**
     * Transfers are not handled in PTT sessions; the event is only logged.
     */
    override fun handleEventParticipantTransfer(transferStatusCode: Int) {
        Logger.w(
            Pair("STWPTTCall", "handleEventParticipantTransfer"), "VOIP|VOIP_Walkie_Talkie",
            "Call Transfer feature is not available yet in PTT session "
        )
    }

    /**
     * Translates one stack floor event into notifications and timer changes. For channels, every
     * event is followed by the other-channel notifications, except a MEDIABURST_TOO_LONG revoke,
     * which returns early.
     */
    fun handleFloorControlEvent(event: FloorControl.Event) {
        Logger.d(
            Pair("STWPTTCall", "handleFloorControlEvent"), "VOIP_Walkie_Talkie|",
            "receive FloorControl event with eventName = $event"
        )
        when (event) {

            FloorControl.Event.REQUEST -> {
                val staturCode = pushButtonState
                CallManager.getInstance().notifyFloorRequest(this, staturCode)
                CallManager.getInstance().notifyFloorControlRequest(this, staturCode)
                VoipCallRegistry.dispatch(
                    FloorControlStatus(
                        sessionIdentifier,
                        pushButtonState,
                        "voip.ptt.floor.request_ok"
                    )
                )
            }


            FloorControl.Event.REQUEST_TIMEOUT, FloorControl.Event.RELEASE -> {
                // Release notifications are sent only in status 3, while both timers are stopped
                // whatever the status.
                if (3 == status) {
                    val staturCode = pushButtonState
                    CallManager.getInstance().notifyFloorRelease(this, staturCode)
                    CallManager.getInstance().notifyFloorControlRelease(this, staturCode)
                    VoipCallRegistry.dispatch(
                        FloorControlStatus(
                            sessionIdentifier,
                            pushButtonState,
                            "voip.ptt.floor.release_ok"
                        )
                    )
                }
                stopPocFloorGrantedTimer()
                // PocFloorCounterTimer should be stopped on release or release_time out
                stopPocFloorCounterTimer()
            }
            FloorControl.Event.GRANTED -> {
                Logger.d(
                    Pair("STWPTTCall", "handleFloorControlEvent"), "VOIP_Walkie_Talkie|",
                    "GRANTED "
                )
                startPocFloorGrantedTimer()
                startPocFloorCounterTimer()
                // The local user becomes the owner-in-progress with type 1. The previous owner and
                // release time are cleared, so previous-owner getters report nothing while this
                // user talks.
                val num = AccountManager.instance.getUserName(mContext)
                mTempLastFloorOwner = VoipParticipant(num, null, null, null, null, null, 1)
                mLastFloorOwner = null
                mFloorTimeLastRelease = null
                // The supervisory flag is read once, so the listener notifications and the
                // dispatched event carry the same value.
                val supervisoryRevokeFloor = isSupervisoryRevokeFloor
                val staturCode = pushButtonState
                CallManager.getInstance().notifyFloorGranted(this, staturCode, supervisoryRevokeFloor)
                CallManager.getInstance().notifyFloorControlGranted(this, staturCode, supervisoryRevokeFloor)
                VoipCallRegistry.dispatch(
                    FloorControlStatus.FloorGranted(
                        sessionIdentifier,
                        pushButtonState,
                        supervisoryRevokeFloor
                    )
                )
            }
            FloorControl.Event.DENY -> {
                val denyReason = mVoipCall!!.floorDenyReason
                Logger.d(
                    Pair("STWPTTCall", "handleFloorControlEvent"), "VOIP_Walkie_Talkie|",
                    "denyReason = $denyReason"
                )
                val staturCode = pushButtonState
                CallManager.getInstance().notifyFloorDeny(this, staturCode)
                CallManager.getInstance().notifyFloorControlDeny(this, staturCode)
                VoipCallRegistry.dispatch(
                    FloorControlStatus.FloorDenied(
                        sessionIdentifier,
                        pushButtonState,
                        floorDenyReasonValue
                    )
                )
                stopPocFloorGrantedTimer()
                // The counter keeps running when someone else is still talking, because that burst
                // is still being timed. It stops only when nobody holds the floor.
                if (!isPocTalking) {
                    stopPocFloorCounterTimer()
                }
            }
            FloorControl.Event.RELEASE_TIMEOUT, FloorControl.Event.IDLE -> {
                Logger.d(
                    Pair("STWPTTCall", "handleFloorControlEvent"), "VOIP_Walkie_Talkie|",
                    "idle"
                )
                // After a PENDING_RELEASE the timers and the supervisory flag are left unchanged.
                // Any other previous state resets them here.
                if (previousFloorState != FloorControl.State.PENDING_RELEASE) {
                    isSupervisoryRevokeFloor = false
                    stopPocFloorGrantedTimer()
                    stopPocFloorCounterTimer()
                }
                // Promotes the burst owner. For example, after TAKEN by A the temp owner is A; on
                // IDLE, mLastFloorOwner becomes A, the release time is now, and the temp owner is
                // null.
                mLastFloorOwner = mTempLastFloorOwner
                mFloorTimeLastRelease = System.currentTimeMillis()
                mTempLastFloorOwner = null
                val staturCode = pushButtonState
                CallManager.getInstance().notifyFloorIdle(this, staturCode)
                CallManager.getInstance().notifyFloorControlIdle(this, staturCode)
                VoipCallRegistry.dispatch(
                    FloorControlStatus(
                        sessionIdentifier,
                        pushButtonState,
                        "voip.ptt.floor.idle"
                    )
                )
            }
            FloorControl.Event.TAKEN -> {
                Logger.d(
                    Pair("STWPTTCall", "handleFloorControlEvent"), "VOIP_Walkie_Talkie|",
                    "==>> MEDIA BURST TAKEN"
                )
                val firstName = mVoipCall!!.floorOwnerFirstname
                val lastName = mVoipCall!!.floorOwnerLastname
                val alias = mVoipCall!!.floorOwnerAlias
                val floorOwnerIdentity = mVoipCall!!.floorOwner
                // A contact is created or updated only when the identity, first name and last name
                // are all non-blank. For example, "0611@T1" gives number "0611" and terminal "T1".
                // A second part equal to the outside marker literal leaves the terminal null.
                if (!StringUtils.isBlank(floorOwnerIdentity) &&
                    !StringUtils.isBlank(firstName)
                    && !StringUtils.isBlank(lastName)
                ) {
                    val array =
                        floorOwnerIdentity!!.split("@".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
                    val number = array[0]
                    var termina: String? = null
                    if (array.size > 1
                        && "OUTSIDE_SMARTMS" != array[1]
                    ) {
                        termina = array[1]
                    }
                    Logger.d(Pair("STWPTTCall", "getFloorOwner"), "VOIP|VOIP_Call", "number = $number")
                    SubscriberUtil.createOrUpdateContact(
                        mContext, number, termina, firstName!!, lastName!!,
                        alias
                    )
                }
                // Only the release time is cleared. mLastFloorOwner keeps the earlier owner until
                // the next idle replaces it.
                mFloorTimeLastRelease = null
                if (floorOwnerIdentity != null) {
                    mTempLastFloorOwner = constructVoipParticipant(
                        floorOwnerIdentity, firstName, lastName, alias,
                        getParticipantType(floorOwnerIdentity)
                    )
                }
                // Someone else now holds the floor, so the granted timer stops and the counter
                // restarts for the new burst.
                stopPocFloorGrantedTimer()
                startPocFloorCounterTimer()
                val staturCode = pushButtonState
                val supervisoryRevokeFloor = isSupervisoryRevokeFloor
                val name = floorOwnerNameAndType
                // The owner comes from floorOwnerNameAndType, which prefers the updated owner. No
                // notification or event is sent when it is null.
                name.first?.let {
                    val owner = name.first!!
                    val ownerType = name.second!!
                    CallManager.getInstance()
                        .notifyFloorTaken(this, staturCode, supervisoryRevokeFloor, owner, ownerType)
                    CallManager.getInstance()
                        .notifyFloorControlTaken(this, staturCode, supervisoryRevokeFloor, owner, ownerType)
                    VoipCallRegistry.dispatch(
                        FloorControlStatus.FloorTaken(
                            sessionIdentifier, constructVoipParticipant(
                                owner, firstName, lastName, alias, ownerType
                            ),
                            supervisoryRevokeFloor, pushButtonState
                        )
                    )
                }
            }
            FloorControl.Event.REVOKE -> {
                // Both timers stop before the reason is examined, so they stop even for the
                // MEDIABURST_TOO_LONG early return.
                stopPocFloorGrantedTimer()
                stopPocFloorCounterTimer()
                val revokeReason = mVoipCall!!.floorRevokeReason
                Logger.d(
                    Pair("STWPTTCall", "handleFloorControlEvent"), "VOIP_Walkie_Talkie|",
                    "revokeReason = $revokeReason"
                )
                isSupervisoryRevokeFloor = false
                if (revokeReason == FloorControl.RevokeReason.PREEMPTED) {
                    isSupervisoryRevokeFloor = true
                } else if (revokeReason == FloorControl.RevokeReason.MEDIABURST_TOO_LONG) {
                    Logger.d(
                        Pair("STWPTTCall", "handleFloorControlEvent"), "VOIP_Walkie_Talkie|",
                        " revoke with reason BURST_REVOKE_TOO_LONG "
                    )
                    return
                }
                val staturCode = pushButtonState
                CallManager.getInstance().notifyFloorRevoke(this, staturCode)
                CallManager.getInstance().notifyFloorControlRevoke(this, staturCode)
                VoipCallRegistry.dispatch(
                    FloorControlStatus.FloorRevoke(
                        sessionIdentifier,
                        pushButtonState,
                        FloorRevokeReason.PREEMPTED
                    )
                )
            }
            FloorControl.Event.EXT_FLOOR_OWNER_USER_ID_UPDATE -> {
                val updatedFloorOwner = updatedFloorOwner
                Logger.d(
                    Pair(
                        "STWPTTCall",
                        "handleFloorControlEvent"
                    ),
                    "VOIP_Walkie_Talkie|",
                    "MEDIA BURST Floor owner updated : $updatedFloorOwner"
                )
                // An empty or null updated owner changes nothing. Otherwise the temp owner is
                // replaced, with its type taken from the original floor owner identity rather than
                // from the updated id.
                if (updatedFloorOwner != null
                    && !updatedFloorOwner.isEmpty()
                ) {
                    mTempLastFloorOwner = constructVoipParticipant(
                        updatedFloorOwner, null, null, null, getParticipantType(
                            mVoipCall!!.floorOwner
                        )
                    )
                    CallManager.getInstance()
                        .notifyFloorControlUpdated(this, updatedFloorOwner)
                    VoipCallRegistry.dispatch(
                        FloorOwnerUpdated(
                            sessionIdentifier,
                            updatedFloorOwner
                        )
                    )
                }
            }
            else -> {
            }
        }

        if (mIsChannel) {
            CallManager.getInstance().notifyUserTalkingInOtherChannel()
            CallManager.getInstance().notifyParticipantTalkingInOtherChannel()
        }
    }

    /**
     * The large-group flag is copied from the stack. If another user is already talking when the
     * session starts, the counter starts at once so the burst is timed from here.
     */
    override fun handleIncomingSessionStarted() {
        Logger.d(
            Pair("STWPTTCall", "handleIncomingSessionStarted"), "VOIP|VOIP_Call",
            "handleIncomingSessionStarted "
        )
        mIsLargeGroup = mVoipCall!!.isInLargeGroup
        Logger.d(
            Pair("STWPTTCall", "handleIncomingSessionStarted"), "VOIP|VOIP_Call",
            "mIsLargeGroup = $isInLargeGroup"
        )
        initWTPrioritiesMap()
        if (!iAmTalking() && isPocTalking) {
            Logger.d(
                Pair("STWPTTCall", "handleIncomingSessionStarted"), "VOIP|VOIP_Call",
                "start PocFloorCounterTimerKt "
            )
            startPocFloorCounterTimer()
        }
        val callEventBus = VoipCallRegistry
        callEventBus.dispatch(
            FloorControlStatus(
                sessionIdentifier,
                pushButtonState,
                "voip.ptt.floor.new_floor.control_status"
            )
        )
    }

    /**
     * Returns false, without touching keys, unless KMS is enabled in preferences for this kind of
     * session (prearranged, or a non-visitor channel) and a group id exists. Otherwise it returns
     * true, even if key loading later fails or finds nothing.
     */
    override fun handleLocalSrtpKey(forConcurrency: Boolean): Boolean {
        Logger.d(
            Pair("STWPTTCall", "handleLocalSrtpKey"), "VOIP|VOIP_STACK",
            "set local srtp key"
        )
        val groupId = groupIdForPrearrangedOrChannel
        val isKmsForPrearranged = isPrearrangedGroupCall
                && PreferenceStore.getPreferences(mContext).getBoolean("EnabledPrearrangedCall", false)
        val isKmsForChannel = (isChannel
                && !isVisitorChannel()
                && PreferenceStore.getPreferences(mContext).getBoolean("EnabledChannelCall", false))
        Logger.d(
            Pair("STWPTTCall", "handleLocalSrtpKey"), "VOIP|VOIP_STACK",
            "isKmsForPrearranged = $isKmsForPrearranged - isKmsForChannel = $isKmsForChannel"
        )
        if (!(isKmsForPrearranged ||
                    isKmsForChannel) || groupId == null
        ) {
            Logger.w(
                Pair("STWPTTCall", "handleLocalSrtpKey"), "VOIP|VOIP_STACK",
                "the session is not a prearranged walkie talkie nor channel / or no KMS enabled : ignore the set of srtp key"
            )
            return false
        }

        // The group id must be numeric; toLong throws NumberFormatException otherwise.
        val sId = groupId.toLong()
        val srtpKeyCallback: (KeyData?, SrtpKey?) -> Unit = srtpKeyCallback@{ data: KeyData?, key: SrtpKey? ->
            if (data == null && key == null) {
                Logger.w(
                    Pair("STWPTTCall", "handleLocalSrtpKey"), "VOIP|VOIP_STACK",
                    "no keys available"
                )
                return@srtpKeyCallback
            }
            // The previous key entry is removed before the new one is stored, so this session
            // keeps at most one entry in the shared cache.
            val currentGmkId = mCurrentGmkId
            if (currentGmkId != null) {
                VoipSessionManager.getInstance().keyDataCache?.remove(currentGmkId)
            }
            val keyCacheOwner = VoipSessionManager.getInstance()
            val keyId = data!!.keyId
            if (keyCacheOwner.keyDataCache == null) {
                keyCacheOwner.keyDataCache = ConcurrentHashMap()
            }
            keyCacheOwner.keyDataCache!![keyId] = data
            mCurrentGmkId = data.keyId
            var crtlKey: SrtpKey? = null
            // Only for concurrency is an SRTCP key for floor control generated. The shared
            // KmsManager buffers are cleared so Agent fills them fresh, and the result is wrapped
            // as an AEAD_AES_128_GCM key with its MKI. In every other case the control key passed
            // to the stack is null.
            if (forConcurrency) {
                if (!KmsManager.isKmsFeatureAllowed(mContext)) {
                    Logger.i(
                        Pair("KmsManager", "getSenderSrtcpKey"), "KMS",
                        "kms feature is not allowed (due to KMS or OpenId feature missing)"
                    )
                } else if (!KmsManager.isServiceStarted) {
                    Logger.i(
                        Pair("KmsManager", "getSenderSrtcpKey"), "KMS",
                        "is KMS service not ready !"
                    )
                } else {
                    Logger.i(
                        Pair("KmsManager", "getSenderSrtcpKey"), "KMS",
                        "get Sender Srtcp Key"
                    )
                    KmsManager.mCsk.clear()
                    KmsManager.mCskId.clear()
                    KmsManager.mCskRand.clear()
                    val ctrlMasterKey =
                        Agent.generateSrtcpMasterKeyAndSalt(
                            KmsManager.mCsk,
                            KmsManager.mCskId,
                            KmsManager.mCskRand
                        )
                    crtlKey = SrtpKey.Builder()
                        .setKey(SrtpKey.Suite.AEAD_AES_128_GCM, ctrlMasterKey.keyAndSalt)
                        .setMki(ctrlMasterKey.mki).build()
                }
            }
            // The same media key is passed as both arguments of setLocalMediaSrtpKey.
            mVoipCall!!.setLocalMediaSrtpKey(key, key)
            mVoipCall!!.setLocalFloorControlSrtcpKey(crtlKey)
        }

        // generate the SRTP key for Media stream (SRTP) from KMS
        if (!KmsManager.isKmsFeatureAllowed(mContext)) {
            Logger.i(
                Pair("KmsManager", "getSenderSrtpKey"), "KMS",
                "kms feature is not allowed (due to KMS or OpenId feature missing)"
            )
            // When KMS is not allowed or not started, the callback is called with two nulls, which
            // only logs, and the method still returns true.
            srtpKeyCallback(null, null)
        } else if (!KmsManager.isServiceStarted) {
            Logger.i(
                Pair("KmsManager", "getSenderSrtpKey"), "KMS",
                "is KMS service not ready !"
            )
            srtpKeyCallback(null, null)
        } else {
            Logger.i(
                Pair("KmsManager", "getSenderSrtpKey"), "KMS",
                "get sender srtp key for group id $sId"
            )

            // Loading runs on the application scope with Dispatchers.IO, so the callback can run
            // after this method has returned true.
            SdkEnvironment.mApplicationCoroutineScope.launch(Dispatchers.IO) { GroupSrtpKeyLoader(mContext, sId, srtpKeyCallback).load() }
        }
        return true
    }

    /**
     * Sessions with a blank local id skip the bookkeeping. Channels mark their cache entry active
     * and go straight to status 3. Prearranged calls reconcile the group id. Other calls copy the
     * stack session id into their row only while the stored one is blank, so an existing id is
     * never overwritten.
     */
    override fun handleOutgoingSessionStarted() {
        val sessionId = localID

        if (!StringUtils.isBlank(sessionId)) {
            mIsLargeGroup = mVoipCall!!.isInLargeGroup
            Logger.d(
                Pair("STWPTTCall", "handleOutgoingSessionStarted"), "VOIP|VOIP_STACK",
                "mIsLargeGroup = $mIsLargeGroup"
            )
            if (mIsChannel) {
                updateChannelIsActive(sessionId!!, true, true)
                changeStackStatus(3, true)
                updateCallStartTime()
                checkIfNeedDispatchRaisedChannelUpdated()
            } else {
                Logger.d(
                    Pair("STWPTTCall", "handleOutgoingSessionStarted"),
                    "VOIP|VOIP_Call", "mIsLargeGroup = " + mIsLargeGroup
                            + " - Session id = " + sessionID + " - Local Id = " + sessionId
                )
                if (isPrearrangedGroupCall) {
                    handleOutgoingPrearrangedGroupCallStarted()
                } else {
                    val voipSessionItem = VoipSessionProvider.instance.getVoipSessionByLocalId(sessionId)
                    if (voipSessionItem != null && StringUtils.isBlank(
                            voipSessionItem.getSessionId()
                        )
                    ) {
                        Logger.d(
                            Pair("STWPTTCall", "handleOutgoingSessionStarted"), "VOIP|VOIP_Call",
                            "Session id = $sessionId"
                        )
                        val callInfo = ContentValues()
                        callInfo.put("session_id", sessionID)

                        VoipSessionProvider.instance.updateVoipSession(mContext, voipSessionItem, callInfo)
                    }
                }
            }
        }
        initWTPrioritiesMap()
        if (!iAmTalking() && isPocTalking) {
            Logger.d(
                Pair("STWPTTCall", "handleOutgoingSessionStarted"), "VOIP|VOIP_Call",
                "start PocFloorCounterTimerKt "
            )
            startPocFloorCounterTimer()
        }
        val callEventBus = VoipCallRegistry
        callEventBus.dispatch(
            FloorControlStatus(
                sessionIdentifier,
                pushButtonState,
                "voip.ptt.floor.new_floor.control_status"
            )
        )
    }

    /**
     * Recorded bursts are always accepted.
     */
    override fun handleRecordedBurst(): Boolean {
        return true
    }

    override fun handleSessionTransferFailed() {
    }

    override fun handleReconnecting() {
        Logger.i(Pair("STWPTTCall", "handleReconnecting"), "VOIP|VOIP_Call", "session is reconnecting")
        // Only the first reconnect event acts; handleSessionStopped resets the flag. Timers and
        // previous-owner data are dropped because a burst cannot survive the reconnect.
        if (mIsReconnecting) {
            return
        }
        if (mVoipCall != null) {
            Logger.i(
                Pair("STWPTTCall", "handleReconnecting"), "VOIP|VOIP_Walkie_Talkie",
                "reconnecting configured timeout is : " +
                        mVoipCall!!.autoreconnectionTimeout + " sec"
            )
        }
        stopPocFloorGrantedTimer()
        stopPocFloorCounterTimer()
        mIsReconnecting = true
        mFloorTimeLastRelease = null
        mLastFloorOwner = null
        MessageEventBusService.getInstance().post(
            MessageEvent(
                118,
                sessionIdentifier
            )
        )
        CallManager.getInstance().notifySessionReconnecting(this)
        val callEventBus = VoipCallRegistry
        callEventBus.dispatch(
            SessionStateEvents(
                "voip.session.state_reconnecting",
                sessionIdentifier
            )
        )
        callEventBus.dispatch(
            FloorControlStatus(
                sessionIdentifier,
                pushButtonState,
                "voip.ptt.floor.new_floor.control_status"
            )
        )
    }

    override fun handleSessionConnected() {
        super.handleSessionConnected()
        // While reconnecting, a connected event does not refresh the floor status here.
        if (!mIsReconnecting) {
            val callEventBus = VoipCallRegistry
            callEventBus.dispatch(
                FloorControlStatus(
                    sessionIdentifier,
                    pushButtonState,
                    "voip.ptt.floor.new_floor.control_status"
                )
            )
        }
    }

    /**
     * Teardown order: registry and key cache, audio and timers, emergency handling, end status,
     * no-network handling, status 4, the stopped notifications, and finally registry and channel
     * cleanup.
     */
    override fun handleSessionStopped(stopReason: Int, isServerSide: Boolean) {
        Logger.d(Pair("STWPTTCall", "handleSessionStopped"), "VOIP|VOIP_STACK", "stopReason : $stopReason")
        VoipSessionManager.getInstance().removeVoipSession(mContext, this)
        val currentGmkId = mCurrentGmkId
        if (currentGmkId != null) {
            VoipSessionManager.getInstance().keyDataCache?.remove(currentGmkId)
        }
        if (isEmergencyCall && isSessionOutgoing) {
            GeolocationManager.enableGeolocationEmergencyMode(SdkEnvironment.sdkState.context, false)
        }
        enableProximitySensor(false)
        val audioRouter = AudioHelper.instance
        audioRouter.setNormalAudioMode()
        stopPocFloorGrantedTimer()
        stopPocFloorCounterTimer()
        mIsReconnecting = false
        mFloorTimeLastRelease = null
        mLastFloorOwner = null
        audioRouter.notifyVolumeControlStreamChanged()

        if (mParameters != null && mParameters!!.isEmergencyCall) {
            // The values are copied before launching, so the IO coroutine does not read fields
            // that later steps of the teardown change.
            val isOutgoing = mIsOutgoing
            val sessionId = groupId
            val fallbackCallback = fallBackCallBack
            SdkEnvironment.mApplicationCoroutineScope.launch(Dispatchers.IO) {
                handleEmergencySessionStopped(sessionId, isOutgoing, stopReason, fallbackCallback)
            }
        }
        mCallTimerManager.stop()
        updateEndCallStatus(stopReason)
        // Stop reason 8 triggers handleNoNetworkStatus only while status is not yet 4. This check
        // must run before changeStackStatus sets status 4 just below.
        if (status != 4
            && stopReason == 8
        ) {
            handleNoNetworkStatus()
        }
        changeStackStatus(4, mIsOutgoing)
        val voipSessionItem: VoipSessionItem?
        // Channels does not use VoipSession table
        if (mIsChannel) {
            // Channels have no session row, so a transient item is built from the caller number
            // and the session id to feed notifySessionStopped.
            voipSessionItem = VoipSessionItem()
            voipSessionItem.setCaller(callerPhoneItem.getInternationalNumber())
            voipSessionItem.setSessionId(sessionID)
            voipSessionItem.setId(sessionID)
            voipSessionItem.setSessionType(1)
            voipSessionItem.setSessionMediaType(0)
            voipSessionItem.setEndCallStatus(stopReason)
            voipSessionItem.setProgressState(1)
        } else {
            voipSessionItem = VoipSessionProvider.instance.getVoipSessionByLocalId(localID)
        }
        CallManager.getInstance().notifySessionStopped(voipSessionItem)

        Logger.d(
            Pair("STWPTTCall", "handleSessionStopped"), "VOIP|VOIP_STACK",
            " for call with localId " + localID
                    + " and sessionId " + sessionID
        )
        VoipCallRegistry
            .dispatch(SessionStoppedEvent(sessionIdentifier, stopReason, getCurrentCallType()))
        VoipCallRegistry.handleSessionCleanup(sessionID)

        if (sessionID != null && isChannel) {
            // The channel's group id is the session id without "group:". It keys the cache removal
            // and, for shared channels, the contact-membership cleanup.
            val groupIdOfChannel = sessionID!!.replace("group:", "")
            // Remove membership between channel and its contacts
            if (isSharedChannel()) {
                VoipChannelDataProvider.clearContactMembership(mContext, groupIdOfChannel)
            }
            // Remove channel Session from map that hold it
            VoipCallRegistry.cache.remove(groupIdOfChannel)
        }
    }

    override fun handleSessionUpdated(call: STWVCall) {
        Logger.d(Pair("STWPTTCall", "handleSessionUpdated"), "VOIP|VOIP_Call", "session is updated")
        // Runs once, when the session first becomes a large group. The participant list is
        // requested with a one-shot listener so the new membership is loaded.
        if (!mIsLargeGroup && mVoipCall!!.isInLargeGroup) {
            mIsLargeGroup = mVoipCall!!.isInLargeGroup
            mSTWRequestParticipantListListenerForLargeGroup =
                FloorControlEventHandler2(this@STWPTTCall)
            mVoipCall!!.requestParticipantList()
        }
        checkIfNeedDispatchRaisedChannelUpdated()
        CallManager.getInstance().notifyVoipSessionUpdated(call)
    }

    override fun initializeCallEventHandler() {
        super.initializeCallEventHandler()
        // The base handlers are installed first, then the floor handler that forwards stack floor
        // events to this object.
        mVoipCall!!.setFloorControlEventHandler(FloorControlEventHandler(this))
    }

    /**
     * Returns false when the session is not running, without asking the stack.
     */
    fun hasPermissionToRequestFloor(): Boolean {
        return if (isSessionRunning) {
            mVoipCall!!.hasPermissionToRequestFloor()
        } else {
            false
        }
    }

    fun iAmTalking(): Boolean {
        return if (mVoipCall == null) {
            // Checks by identity against HAS_PERMISSION; a stopped session reads INACTIVE and so
            // reports false.
            false
        } else currentFloorState === FloorControl.State.HAS_PERMISSION
    }

    @Deprecated("")
    fun inviteNewParticipants(participantIds: String?, groupIds: String?, inviteInfo: String?): Boolean {
        Logger.i(Pair("STWPTTCall", "inviteNewParticipants"), "VOIP|VOIP_STACK", "inviteNewParticipants")
        if (mVoipCall != null) {
            // Blank id strings are passed to the stack as null.
            val participants = if (StringUtils.isBlank(participantIds)) null else participantIds
            val groups = if (StringUtils.isBlank(groupIds)) null else groupIds
            return mVoipCall!!.inviteNewParticipants(participants, groups, inviteInfo)
        }
        return false
    }

    fun inviteNewParticipants(
        participantIds: String?,
        groupIds: String?,
        inviteInfo: String?,
        inviteFlag: Boolean
    ): Boolean {
        Logger.i(Pair("STWPTTCall", "inviteNewParticipants"), "VOIP|VOIP_STACK", "inviteNewParticipants")
        if (mVoipCall != null) {
            // Blank id strings become null, as in the deprecated overload, and inviteFlag is
            // passed before inviteInfo.
            val participants = if (StringUtils.isBlank(participantIds)) null else participantIds
            val groups = if (StringUtils.isBlank(groupIds)) null else groupIds
            return mVoipCall!!.inviteNewParticipants(participants, groups, inviteFlag, inviteInfo)
        }
        return false
    }

    val isBroadcastCall: Boolean
        get() {
            // False when there are no parameters.
            return if (mParameters != null) {
                mParameters!!.isBroadcastCall
            } else false
        }

    val isChannel: Boolean
        get() = mIsChannel

    /**
     * Checks if we can automatically connect to the channel for receive and send audio
     *
     * @return true if multi channel is allowed and we are in a channel whose group has the
     * automatic connection enabled
     */
    fun isChannelAutoConnection(context: Context): Boolean {
        // Returns false when multi-channel is not allowed or the session is not a channel.
        // Otherwise the group contact is looked up by the session id without "group:", and its
        // automatic-connection flag is returned. The !! throws if a channel has no session id.
        if (!STWCallManager.getInstance().isMultiChannelAllowed(context)) {
            return false
        }

        var value = false
        if (mIsChannel) {
            val groupId = sessionID!!
                .replace("group:", "")
            val contactItem: ContactItem? =
                STWContactManager.getInstance()
                    .getContactByGroupId(mContext, groupId)
            value =
                contactItem != null && contactItem.isGroupAutomaticConnection()
        }
        return value
    }

    val isEmergencyCall: Boolean
        get() = if (mParameters != null) {
            mParameters!!.isEmergencyCall
        } else false

    /**
     * Who started the channel's emergency, as the VoIP stack reports it for the session: an
     * address "user@domain" or a bare user; null when the stack has none.
     */
    val channelEmergencyInitiator: String?
        get() = mVoipCall.emergencyInitiator

    val isFloorRequestOnInvite: Boolean
        get() = if (mParameters != null) {
            mParameters!!.isFloorRequestOnInvite()
        } else false

    val isGroupDenyTransmission: Boolean
        get() {
            // A missing session id returns false without caching. Otherwise the value is computed
            // once from the group contact and reused; later changes arrive only through
            // onDenyToTransmitChanges. A missing group id or contact counts as false.
            val sessionId = sessionID
            if (sessionId == null) {
                Logger.d(Pair("STWPTTCall", "isDenyToTransmit"), "VOIP|VOIP_Call", "session ID is null")
                return false
            }
            if (mIsDenyToTransmit == null) {
                val groupId = groupIdForPrearrangedOrChannel
                mIsDenyToTransmit = false
                if (groupId != null) {
                    val contactItem: ContactItem? =
                        STWContactManager.getInstance().getContactByGroupId(mContext, groupId)
                    mIsDenyToTransmit = contactItem != null && contactItem.isGroupDenyTransmission()
                }
            }
            return mIsDenyToTransmit!!
        }

    val isPendingMode: Boolean
        get() = if (mVoipCall == null) {
            false
        } else currentFloorState === FloorControl.State.PENDING_REQUEST

    val isPendingRealiseMode: Boolean
        get() = if (mVoipCall == null) {
            false
        } else currentFloorState === FloorControl.State.PENDING_RELEASE

    val isPocTalking: Boolean
        get() = if (mVoipCall == null) {
            // True when another user owns the floor or this user holds it.
            false
        } else !StringUtils.isBlank(floorOwner) || iAmTalking()

    /**
     * True for session ids with any of the three prearranged prefixes. Broadcast ids are counted
     * here even though getGroupIdForPrearrangedOrChannel returns null for them.
     */
    override fun isPrearrangedGroupCall(): Boolean {
            val params = mParameters
            return params != null && params.getSessionId() != null && (params.getSessionId()
                .startsWith(
                    "prearranged:"
                )
                    || params.getSessionId()
                .startsWith(
                    "prearrangedemergency:"
                )
                    || params.getSessionId().startsWith(
                "prearrangedbroadcast:"
            ))
        }

    fun isSharedChannel(): Boolean {
        return mIsSharedChannel
    }


    fun isVisitorChannel(): Boolean {
        return mIsVisitorChannel
    }

    /**
     * Channels and large groups never stop when emptied. Other sessions stop only while
     * AudioDeviceConfig.stopCallTimer is null.
     */
    override fun needStopSessionWhenNoMoreParticipant(): Boolean {
        if (mIsChannel || mIsLargeGroup) {
            Logger.d(
                Pair("STWPTTCall", "needStopSessionWhenNoMoreParticipant"),
                "VOIP|VOIP_STACK", "needStopSessionWhenNoMoreParticipant = false "
            )
            return false
        }
        Logger.d(
            Pair("STWPTTCall", "needStopSessionWhenNoMoreParticipant"),
            "VOIP|VOIP_STACK", "needStopSessionWhenNoMoreParticipant = true"
        )
        return AudioDeviceConfig.stopCallTimer == null
    }

    override fun onDenyToTransmitChanges(val_isDenyToTransmit: Boolean) {
        // Acts on the first value received or on a real change, so repeated identical
        // notifications are ignored.
        if (mIsDenyToTransmit == null || mIsDenyToTransmit != val_isDenyToTransmit) {
            Logger.d(
                Pair("STWPTTCall", "onDenyToTransmitChanges"), "VOIP",
                "isDenyToTransmit = $val_isDenyToTransmit"
            )
            // The floor is released before the new value is stored. releaseMediaBurst refuses when
            // isGroupDenyTransmission is true, so storing true first would block this release.
            if (val_isDenyToTransmit && this.iAmTalking()) {
                Logger.d(
                    Pair("STWPTTCall", "onDenyToTransmitChanges"), "VOIP",
                    "iAmTalking on isDenyToTransmit session : need release media burst! "
                )
                releaseFloor(null)
            }
            mIsDenyToTransmit = val_isDenyToTransmit
            val callEventBus = VoipCallRegistry
            callEventBus.dispatch(DenyToTransmitEvent(val_isDenyToTransmit, sessionIdentifier))
            callEventBus.dispatch(
                FloorControlStatus(
                    sessionIdentifier,
                    pushButtonState,
                    "voip.ptt.floor.new_floor.control_status"
                )
            )
        }
    }

    override fun onVoipStackStatusChanged(stackStatusFromValue: Int, stackStatusToValue: Int) {
        // The floor status is refreshed only when the stack status becomes 3.
        if (stackStatusToValue == 3) {
            val callEventBus = VoipCallRegistry
            callEventBus.dispatch(
                FloorControlStatus(
                    sessionIdentifier, pushButtonState,
                    "voip.ptt.floor.new_floor.control_status"
                )
            )
        }
    }

    override fun putOnHold() {
        if (iAmOnHold()) {
            Logger.d(Pair("STWPTTCall", "putOnHold"), "VOIP|VOIP_Call", "stack is already on hold")
            return
        }
        // A floor held by this user is released before the hold, so no burst stays open while on
        // hold.
        if (iAmTalking()) {
            releaseFloor(null)
        }
        super.putOnHold()
        val callEventBus = VoipCallRegistry
        callEventBus.dispatch(
            FloorControlStatus(
                sessionIdentifier,
                pushButtonState,
                "voip.ptt.floor.new_floor.control_status"
            )
        )
    }

    override fun refreshSpeaker() {
        val audioRouter = AudioHelper.instance
        // The audio mode is refreshed before output is redirected back to its previous route.
        audioRouter.refreshAudioMode()
        audioRouter.redirectAudioOutputToPreviousState()
    }

    fun registerForFloorGrantedPercentProgressListener(observer: FloorGrantedPercentProgressObserver?) {
        if (observer == null) return

        // Null observers are ignored. The !! relies on the constructors having created the timer.
        mPocFloorGrantedTimer!!.observers.add(observer)
    }

    fun registerForFloorGrantedTimerListener(observer: FloorGrantedTimerObserver?) {
        if (observer == null) return

        mPocFloorCounterTimer?.apply {
            this.observers.add(observer)
        }
    }

    fun releaseFloor(completionCallback: CompletionCallback?) {
        // Releases without resetting audio routing, so success depends on the stack accepting the
        // release.
        this.releaseMediaBurst(false, completionCallback)
    }

    fun releaseFloorRequestOnInvite(callback: CompletionCallback?) {
        // Acts only for floor-request-on-invite sessions that are still in status 2.
        if (mParameters != null && mParameters!!.isFloorRequestOnInvite()
            && status == 2
        ) {
            releaseFloor(callback)
        }
    }

    @Deprecated(message = "")
    fun releaseMediaBurst(): Boolean {
        return this.releaseMediaBurst(false, null)
    }

    /**
     * Use releaseMediaBurst(isResetAudioRouting, completionCallback) instead
     *
     * @param isResetAudioRouting the boolean to trigger the reset audio routing or not
     * @return "true" when release floor is instantly allowed, "false" otherwise
     */
    @Deprecated(message = "")
    fun releaseMediaBurst(isResetAudioRouting: Boolean): Boolean {
        return this.releaseMediaBurst(isResetAudioRouting, null)
    }

    @Deprecated(message = "")
    fun releaseMediaBurst(completionCallback: CompletionCallback?): Boolean {
        return this.releaseMediaBurst(false, completionCallback)
    }

    /**
     * Refused, with error 16, when the group denies transmission. If the stack accepts, the result
     * is true and no local notification is sent. If the stack refuses but isResetAudioRouting is
     * set, the release notifications are sent locally and the result becomes true. If both are
     * false, error 12 is reported and the result is false.
     */
    fun releaseMediaBurst(
        isResetAudioRouting: Boolean,
        completionCallback: CompletionCallback?
    ): Boolean {
        if (isGroupDenyTransmission) {
            Logger.w(
                Pair("STWPTTCall", "releaseMediaBurst"), "VOIP",
                "Group not allowed to transmit, then release is not allowed"
            )
            if (completionCallback != null) {
                CallErrorReporter.reportError(
                    16,
                    "not allowed to transmit in this group, then release is not allowed too",
                    completionCallback
                )
            }
            return false
        }
        var releaseAtStackLevel = false
        if (isSessionRunning) {
            releaseAtStackLevel = mVoipCall!!.releaseFloor()
        }
        if (releaseAtStackLevel || isResetAudioRouting) {
            isSupervisoryRevokeFloor = false
            stopPocFloorGrantedTimer()
            if (!releaseAtStackLevel) {
                val staturCode = pushButtonState
                CallManager.getInstance()
                    .notifyFloorRelease(this, staturCode)
                CallManager.getInstance()
                    .notifyFloorControlRelease(this, staturCode)
                releaseAtStackLevel = true
            }
        }
        Logger.i(
            Pair("STWPTTCall", "releaseMediaBurst"),
            "VOIP|VOIP_STACK",
            "releaseMediaBurst = $releaseAtStackLevel"
        )
        if (releaseAtStackLevel) {
            completionCallback?.onCompletion(this)

        } else if (completionCallback != null) {
            CallErrorReporter.reportError(
                12,
                "Media burst release failed",
                completionCallback
            )
        }

        return releaseAtStackLevel
    }

    fun requestParticipantList(callback: STWRequestParticipantListListener?) {
        // Replaces any earlier persistent listener. The result arrives later through
        // handleEventParticipantList.
        mSTWRequestParticipantListListener = callback
        mVoipCall!!.requestParticipantList()
    }

    override fun resumeSession() {
        super.resumeSession()
        if (mVoipCall == null) {
            return
        }
        // After the base resume, the floor status is refreshed only if this user is not still on
        // hold.
        if (!iAmOnHold()) {
            val callEventBus = VoipCallRegistry
            callEventBus.dispatch(
                FloorControlStatus(
                    sessionIdentifier,
                    pushButtonState,
                    "voip.ptt.floor.new_floor.control_status"
                )
            )
        }
    }

    @Deprecated("")
    fun retrievePocFloorOwnerPhoneItem(): PhoneItem? {
        return retrievePhoneItemFromMsisdn(floorOwner)
    }

    fun sendRenvaVelRequest(queued: Boolean): Boolean {
        // With no recipients the stack gets a null target string.
        return mVoipCall!!.requestRenvavel(null, queued)
    }

    fun sendRenvaVelRequest(queued: Boolean, recipients: List<STWRecipient>?): Boolean {
        // Recipients are formatted into the target string passed to the stack.
        val swTo = RecipientFormatter.buildSwTo(SdkEnvironment.sdkState.context, recipients)
        Logger.d(Pair("STWPTTCall", "sendRenvaVelRequest"), "VOIP", "swTo =$swTo")
        return mVoipCall!!.requestRenvavel(swTo, queued)
    }

    fun setAudioPlayPanning(panning: Int) {
        Logger.i(
            Pair("STWPTTCall", "setAudioPlayPanning"), "VOIP",
            "Trying to set Channel division: " + panning + " to the channel id: "
                    + sessionIdentifier
        )

        if (null == mVoipCall) {
            Logger.w(
                Pair("STWPTTCall", "setAudioPlayPanning"), "VOIP",
                "Could not set Audio Play Panning: getMVoipCall() is null "
            )
            return
        }
        // Panning values 2 and 4 route to the right, 3 and 5 to the left. Any other value leaves
        // the panning unchanged.
        if (2 == panning || 4 == panning) {
            mVoipCall!!.setAudioPlayPanning(Panning.RIGHT)
        } else if (3 == panning || 5 == panning) {
            mVoipCall!!.setAudioPlayPanning(Panning.LEFT)
        }
    }

    fun setFallBackCallBack(callBack: FallbackCallback?) {
        mFallBackCallBack = callBack
    }

    override fun startSession() {
        Logger.d(
            Pair("STWPTTCall", "startSession"), "VOIP|VOIP_STACK",
            "Start session : isChannel = $mIsChannel"
        )
        if (mVoipCall != null) {
            // Read only for its side effect: it fills the deny-to-transmit cache before the
            // session starts.
            isGroupDenyTransmission
            // Status 2 is set before super.startSession, so pushButtonState and the participant
            // handlers see it from the start.
            status = 2
            // Audio output is not initialised when the session is to be put on hold right after
            // starting, or when needInitAudioOutputForAutoConnectChannel refuses.
            if (!mNeedPutOnHoldAfterSessionStarted && needInitAudioOutputForAutoConnectChannel()) {
                AudioHelper.instance.initAudioOutput(this)
            }
            super.startSession()
            if (mIsChannel) {
                mCallTimerManager.start()
                updateChannelIsActive(localID!!, true, false)
            }
            // Only outgoing non-channel, non-large-group calls announce STATE_CALLING at start.
            if (!mIsChannel && !mIsLargeGroup && mIsOutgoing) {
                CallManager.getInstance().notifyFloorStateChanged(this, STWVCallFloorState.STATE_CALLING)
                CallManager.getInstance().notifySessionFloorStateChanged(this, STWVCallFloorState.STATE_CALLING)
                val callEventBus = VoipCallRegistry
                callEventBus.dispatch(
                    FloorControlStatus(
                        sessionIdentifier,
                        pushButtonState,
                        "voip.ptt.floor.new_floor.control_status"
                    )
                )
            }
        } else {
            Logger.e(Pair("STWPTTCall", "startSession"), "VOIP", " voip stack is null")
        }
    }

    override fun checkAttendingParticipantForLargeGroupOnOutgoingSessionStarted() {
        // Installs a one-shot listener before asking the stack for the list, so the answer reaches
        // it.
        mSTWRequestParticipantListListenerForOutgoingSessionStarted =
            ParticipantListHandler(this)
        mVoipCall!!.requestParticipantList()
    }

    fun unregisterFromFloorGrantedPercentProgressListener(observer: FloorGrantedPercentProgressObserver?) {
        if (observer == null) return
        // The !! relies on the constructors having created the granted timer.
        mPocFloorGrantedTimer!!.observers.remove(observer)
    }

    fun unregisterFromFloorGrantedTimerListener(observer: FloorGrantedTimerObserver?) {
        if (observer == null) return
        mPocFloorCounterTimer?.apply {
            this.observers.remove(observer)
        }
    }

    override fun updateEndCallStatus(endCallStatus: Int) {
        Logger.d(
            Pair("STWPTTCall", "updateEndCallStatus"), "VOIP|VOIP_STACK",
            " end call status $endCallStatus"
        )
        val sessionId = localID
        if (StringUtils.isBlank(sessionId)) {
            Logger.e(Pair("STWPTTCall", "updateEndCallStatus"), "VOIP", " localId is null")
            return
        }
        // Channels only mark their cache entry inactive. For other calls, nothing is written
        // unless the stored end status is still -1, so the first recorded status wins.
        if (mIsChannel) {
            updateChannelIsActive(sessionId!!, false, false)
        } else {
            val voipSessionItem = VoipSessionProvider.instance.getVoipSessionByLocalId(sessionId)
            if (voipSessionItem != null && voipSessionItem.getEndCallStatus() == -1) {
                val callInfo = ContentValues()
                val endCallTimeString =
                    System.currentTimeMillis().toString()
                val startCallTime = voipSessionItem.getStartCallTime()
                val endCallTime = voipSessionItem.getEndCallTime()
                // The end time is written only when a start time exists (not blank and not "0")
                // and no end time is stored yet. For example, a start of "0" records the status
                // without an end time.
                if (!StringUtils.isBlank(startCallTime) && startCallTime != "0") {
                    if (StringUtils.isBlank(endCallTime) || endCallTime == "0") {
                        callInfo.put(
                            "end_call_time",
                            endCallTimeString
                        )
                    }
                }
                val stopReason = endCallStatus
                callInfo.put("end_call_status", stopReason)
                VoipSessionProvider.instance.updateVoipSession(mContext, voipSessionItem, callInfo)
            }
        }
    }

    /**
     * request media burst when PTT call
     * @return "true" when request floor is instantly allowed
     */
    fun requestMediaBurst(completionCallback: CompletionCallback?): Boolean {
        // Checks run in a fixed order, each reporting its own error code: record permission (5),
        // broadcast (26), deny-to-transmit (16), then a higher-priority audible PTT call (29). The
        // first failure returns false.
        if (!CommonUtil.checkPermissionGranted(
                SdkEnvironment.sdkState.context,
                "android.permission.RECORD_AUDIO"
            )
        ) {
            Logger.w(
                Pair("STWPTTCall", "requestMediaBurst"),
                "VOIP",
                "Request microphone permission for marshmallow device"
            )
            if (completionCallback != null) {
                CallErrorReporter.reportError(
                    5,
                    "Audio permission is required",
                    completionCallback
                )
            }
            return false
        }

        if (isBroadcastCall) {
            Logger.w(
                Pair("STWPTTCall", "requestMediaBurst"),
                "VOIP",
                "isBroadcastCall"
            )
            if (completionCallback != null) {
                CallErrorReporter.reportError(
                    26,
                    "not allowed to transmit in this group",
                    completionCallback
                )
            }
            return false
        }


        if (isGroupDenyTransmission) {
            Logger.w(
                Pair("STWPTTCall", "requestMediaBurst"),
                "VOIP",
                "Group not allowed to transmit"
            )
            if (completionCallback != null) {
                CallErrorReporter.reportError(
                    16,
                    "not allowed to transmit in this group",
                    completionCallback
                )
            }
            return false
        }

        if (existAudiblePttCallWithHigherPriority()) {
            Logger.w(
                Pair("STWPTTCall", "requestMediaBurst"),
                "VOIP",
                "exist audible PTT call with higher priority"
            )
            if (completionCallback != null) {
                CallErrorReporter.reportError(
                    29,
                    "not allowed to transmit in this group",
                    completionCallback
                )
            }
            return false
        }
        // Asking while someone else holds the floor and the stack still permits a request marks
        // the request as supervisory. GRANTED later reports that flag.
        if (isPocTalking && !iAmTalking() && mVoipCall!!.hasPermissionToRequestFloor()) {
            isSupervisoryRevokeFloor = true
        }
        // request PTT floor
        val result = if (isSessionRunning) mVoipCall!!.requestFloor() else false
        Logger.d(
            Pair("STWPTTCall", "requestMediaBurst"),
            "VOIP|VOIP_STACK",
            "requestMediaBurst = $result"
        )

        if (result) {
            completionCallback?.onCompletion(this)

        } else if (completionCallback != null) {
            CallErrorReporter.reportError(
                12,
                "Media burst request failed",
                completionCallback
            )
        }

        return result
    }
    val fallBackCallBack: FallbackCallback?
        get() = mFallBackCallBack

    /**
     * Int codes returned by pushButtonState and passed to notifyFloorStateChanged. SOURCE
     * retention means the annotation itself is absent at runtime; only the constants are used.
     */
    @Retention(AnnotationRetention.SOURCE)
    @Keep
    annotation class STWVCallFloorState {
        companion object {
            const val STATE_CALLING = 6
            const val STATE_DISABLE = 8
            const val STATE_ENABLE = 1
            const val STATE_INIT = 5
            const val STATE_LISTENING = 3
            const val STATE_PENDING = 4
            const val STATE_PUSHED = 2
            const val STATE_RINGING = 7
        }
    }

    companion object {
        private const val CLASS_NAME = "STWPTTCall"
    }
}
