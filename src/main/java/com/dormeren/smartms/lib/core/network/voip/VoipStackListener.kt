/*
 * Connects the VoIP stack to the app: it reformats the stack's log callbacks for the app logger,
 * sends UA events (register, session, call and participant) to the per-call holder object, and
 * reacts to KMS events by refreshing SRTP keys on walkie-talkie sessions. Most call and session
 * branches find their holder the same way: first from the call's userData, and if that is null, by
 * asking the manager with the call's local id and session id. The manager's voipStackInitialized
 * flag is shared by the CALL_RECONNECTING and CALL_CONNECTED branches and ties them into one
 * reconnect cycle. On KMS service load, the key and salt lengths, key store and database interface
 * are set before any session rebuilds its local key.
 */
package com.dormeren.smartms.lib.core.network.voip

import android.content.Context
import android.media.AudioManager
import android.os.Looper
import android.util.Pair
import app.audio3.DbInterface
import app.kms.KmsManager
import kms.events.GmkDataUpdatedEvent
import app.sip.RequestContext
import app.sip.SipManager
import app.sip.request.GetNewMessagesRequest
import app.call5.CallManager
import app.voip2.CallSessionRegistry
import app.voip2.CallManager as callEventBus
import app.di.PreferenceStore
import app.util3.AppHelper
import kms.RepositoryFactory
import device2.DeviceStateHolder
import account.response.ResponseResolver
import core.SdkEnvironment
import com.dormeren.mikeysakke.Agent
import com.dormeren.smartms.lib.core.api_ktx.call.events.RenvaVelRequestEvent
import com.dormeren.smartms.lib.core.api_ktx.call.events.SessionStateEvents
import com.dormeren.smartms.lib.core.api_ktx.events.STWEvent
import com.dormeren.smartms.lib.core.api_ktx.events.STWEventListener
import com.dormeren.smartms.lib.core.data.provider.DataProvider
import com.dormeren.smartms.lib.logger.Logger
import com.dormeren.smartms.voip.Call
import com.dormeren.smartms.voip.Event
import com.dormeren.smartms.voip.Log
import com.dormeren.smartms.voip.SessionType
import com.dormeren.smartms.voip.UA
import com.dormeren.smartms.voip.call.SrtpKey
import java.util.Locale

/**
 * One instance serves as the stack's logger, the app event listener and the UA event handler, and
 * keeps no state of its own; all shared state lives on manager.
 */
class VoipStackListener(
    val manager: VoipSessionManager
) : Log.LoggerInterface, STWEventListener<STWEvent>, UA.EventHandlerInterface {

    constructor(manager: VoipSessionManager, context: Context) : this(manager)

    /**
     * Builds a two-part tag from the source location and writes the message to Logger.voipLogger
     * at a level mapped from the stack's numeric level.
     */
    override fun log(
        level: Int,
        module: String?,
        line: Int,
        function: String?,
        file: String?,
        threadId: Long,
        message: String?
    ) {
        // Width specifiers in String.format are minimums, so short values are padded to line up in
        // columns and longer ones are written whole. For example, file "ua.c", thread 7 and module
        // "sip" give "ua.c" right-aligned in 15 characters, then " (7)|", then "sip" right-aligned
        // in 25 characters.
        val prefix = String.format(
            Locale.US,
            "%15s (%d)|%25s",
            file ?: "",
            threadId,
            module ?: ""
        )
        // This local shadows the function parameter. The line number is zero-padded to four
        // digits, so 42 becomes "0042", and the function name is right-aligned in 40 characters,
        // with null written as empty.
        val function = String.format(
            Locale.US,
            "%04d|%40s",
            line,
            (function ?: "")
        )
        val msg = message ?: ""

        // The Pair carries both formatted strings to the logger as its tag, keeping location apart
        // from message text.
        val tag = Pair(prefix, function)

        // stack log levels: 1 debug, 2 and 3 info, 4 warning, 5 error
        when (level) {
            1 -> Logger.voipLogger.d("VOIP-LOG", tag, "DBG:$msg")
            2, 3 -> Logger.voipLogger.i("VOIP-LOG", tag, "IFO:$msg")
            4 -> Logger.voipLogger.w("VOIP-LOG", tag, "WNG:$msg")
            // Levels outside 1 to 5, such as 0 or 6, match no branch, so those messages are
            // dropped. The DBG, IFO, WNG and ERR prefixes repeat the level inside the text.
            5 -> Logger.voipLogger.e("VOIP-LOG", tag, "ERR:$msg", null)
        }
    }

    /**
     * The event must be non-null, because the !! below throws NullPointerException otherwise.
     * Register events do not read call, but the call and participant branches apply !! to it and
     * throw if it is null.
     */
    override fun onEvent(call: Call?, event: Event?) {
        Logger.d(Pair("MCPTTManager", "initializeUaHandler"), "VOIP|VOIP_STACK", "event received")
        val category = event!!.category
        Logger.d(
            Pair("MCPTTManager", "initializeUaHandler"),
            "VOIP|VOIP_STACK",
            "event category = $category event $event"
        )

        // Gives the stack's calling thread a Looper when it has none, so code reached from here
        // that needs one on this thread finds it. The null check keeps a later event on the same
        // thread from calling prepare a second time, which throws.
        if (Looper.myLooper() == null) Looper.prepare()


        when (category) {
            // Of the register events, only REGISTER_CONNECTED acts; every other register event,
            // including unknown ones, is only logged or ignored.
            Event.CATEGORY_REGISTER -> {
                Logger.d(Pair("MCPTTManager", "handleRegisterEvent"), "VOIP|VOIP_STACK", event.toString())

                when (event) {
                    Event.REGISTER_CONNECTED -> {
                        Logger.d(Pair("MCPTTManager", "handleRegisterEvent"), "VOIP|VOIP_STACK", "REGISTER_CONNECTED")
                        Logger.i(
                            Pair("MCPTTManager", "handleRegisterEvent"),
                            "VOIP|VOIP_STACK",
                            "handleChannelConnectOnAppStarted after REGISTER_CONNECTED received !"
                        )
                        // Each REGISTER_CONNECTED calls this again, so re-registering after a
                        // disconnect starts the channel connect once more.
                        manager.handleChannelConnectOnAppStarted()
                    }
                    Event.REGISTER_DISCONNECTED -> {
                        Logger.d(Pair("MCPTTManager", "handleRegisterEvent"), "VOIP|VOIP_STACK", "REGISTER_DISCONNECTED")
                    }
                    Event.REGISTER_RECONNECTING -> {
                        Logger.d(Pair("MCPTTManager", "handleRegisterEvent"), "VOIP|VOIP_STACK", "REGISTER_RECONNECTING")
                    }
                    Event.REGISTER_REGISTERED -> {
                        Logger.d(Pair("MCPTTManager", "handleRegisterEvent"), "VOIP|VOIP_STACK", "REGISTER_REGISTERED")
                    }
                    Event.REGISTER_FAILED -> {
                        // The UA's registerError is read only to be logged; the failure does not
                        // reach any holder.
                        val regId = manager.ua.registerError
                        Logger.d(
                            Pair("MCPTTManager", "handleRegisterEvent"),
                            "VOIP|VOIP_STACK",
                            "REGISTER_FAIL for VoIPUA with error = $regId"
                        )
                    }
                    else -> {
                    }

                }


            }
            // Branches that end in a holder lookup return from the whole onEvent when no holder is
            // found. Nothing follows the outer when, so this only ends the handling of this one
            // event.
            Event.CATEGORY_SESSION -> {
                when (event) {
                    Event.SESSION_UPDATED -> {
                        Logger.d(
                            Pair("MCPTTManager", "handleSessionEvent"),
                            "VOIP|VOIP_STACK",
                            "Channel call SESSION_UPDATED "
                        )

                        // A null call makes SESSION_UPDATED a no-op, apart from the log above.
                        if (call != null) {
                            var sessionHolder: STWVCall? = null
                            if (call.userData != null)
                                // The unchecked cast assumes userData holds an STWVCall; any other
                                // type throws ClassCastException instead of falling back to the
                                // manager lookup.
                                sessionHolder = call.userData as STWVCall
                            else
                                sessionHolder = manager.retrieveVCall(call.localId, call.sessionId)

                            if (sessionHolder == null) {
                                Logger.w(
                                    Pair("MCPTTManager", "handleSessionEvent"),
                                    "VOIP|VOIP_STACK",
                                    "SESSION_UPDATED session holder is null "
                                )
                                return
                            }
                            sessionHolder.onSessionUpdated()
                        }
                    }
                    // SESSION_UPDATE_OK and SESSION_UPDATE_NOK both end in handleSessionUpdated,
                    // with the holder passed as its own argument. The success or failure of the
                    // update is not passed along.
                    Event.SESSION_UPDATE_OK -> {
                        Logger.d(
                            Pair("MCPTTManager", "handleSessionEvent"),
                            "VOIP|VOIP_STACK",
                            "Channel call SESSION_UPDATE_OK "
                        )
                        if (call != null) {
                            var sessionHolder = if (call.userData != null)
                                call.userData as STWVCall
                            else
                                manager.retrieveVCall(call.localId, call.sessionId)

                            if (sessionHolder == null) {
                                Logger.w(
                                    Pair("MCPTTManager", "handleSessionEvent"),
                                    "VOIP|VOIP_STACK",
                                    "SESSION_UPDATE_OK session holder is null "
                                )
                                return
                            }
                            sessionHolder.handleSessionUpdated(sessionHolder)
                        }
                    }
                    Event.SESSION_UPDATE_NOK -> {
                        Logger.d(
                            Pair("MCPTTManager", "handleSessionEvent"),
                            "VOIP|VOIP_STACK",
                            "Channel call SESSION_UPDATE_NOK "
                        )
                        if (call != null) {
                            var sessionHolder: STWVCall? = null
                            if (call.userData != null)
                                sessionHolder = call.userData as STWVCall
                            else
                                sessionHolder = manager.retrieveVCall(call.localId, call.sessionId)

                            if (sessionHolder == null) {
                                Logger.w(
                                    Pair("MCPTTManager", "handleSessionEvent"),
                                    "VOIP|VOIP_STACK",
                                    "SESSION_UPDATE_NOK session holder is null "
                                )
                                return
                            }
                            sessionHolder.handleSessionUpdated(sessionHolder)
                        }
                    }
                    Event.SESSION_TRANSFER_OK -> {
                        Logger.d(
                            Pair("MCPTTManager", "handleSessionEvent"),
                            "VOIP|VOIP_STACK",
                            "Transfer call SESSION_TRANSFER_OK "
                        )
                        // A successful transfer is only logged; no holder is looked up or
                        // notified.
                        return
                    }
                    Event.SESSION_TRANSFER_NOK -> {
                        Logger.d(
                            Pair("MCPTTManager", "handleSessionEvent"),
                            "VOIP|VOIP_STACK",
                            "Transfer call SESSION_TRANSFER_NOK "
                        )

                        if (call != null) {
                            var sessionHolder: STWVCall? = null
                            if (call.userData != null)
                                sessionHolder = call.userData as STWVCall
                            else
                                sessionHolder = manager.retrieveVCall(call.localId, call.sessionId)

                            if (sessionHolder == null) {
                                Logger.w(
                                    Pair("MCPTTManager", "handleSessionEvent"),
                                    "VOIP|VOIP_STACK",
                                    "SESSION_TRANSFER_NOK session holder is null "
                                )
                                return
                            }

                            sessionHolder.handleSessionTransferFailed()
                        }
                        return
                    }
                    // Both OK variants notify CallManager with true and post
                    // "reach_back_request.sent" keyed by the stack's session id. The elvis with
                    // run { return } covers both a null lookup and a missing holder.
                    Event.SESSION_RENVAVEL_RESPONSE_OK, Event.SESSION_DISPATCHER_RENVAVEL_RESPONSE_OK -> {
                        Logger.d(
                            Pair("MCPTTManager", "handleSessionEvent"),
                            "VOIP|VOIP_STACK",
                            "Call SESSION_DISPATCHER_RENVAVEL_RESPONSE_OK "
                        )

                        if (call != null) {
                            val session = (if (call.userData != null)
                                call.userData as STWVCall
                            else
                                manager.retrieveVCall(
                                    call.localId,
                                    call.sessionId
                                )) ?: run {
                                Logger.w(
                                    Pair("MCPTTManager", "handleSessionEvent"),
                                    "VOIP|VOIP_STACK",
                                    "SESSION_DISPATCHER_RENVAVEL_RESPONSE_OK session holder is null "
                                )
                                return
                            }
                            CallManager.getInstance().notifySessionDispatcherRenvaVelResponse(session, true)
                            callEventBus.dispatch(
                                RenvaVelRequestEvent.RenvaVelResponse("reach_back_request.sent", call.sessionId)
                            )
                        }
                    }
                    // The dispatcher NOK case mirrors the OK case, but passes false to CallManager
                    // and posts the ".sent_dispatcher.failure" key.
                    Event.SESSION_DISPATCHER_RENVAVEL_RESPONSE_NOK -> {
                        Logger.d(
                            Pair("MCPTTManager", "handleSessionEvent"),
                            "VOIP|VOIP_STACK",
                            "Call SESSION_DISPATCHER_RENVAVEL_RESPONSE_NOK "
                        )

                        if (call != null) {
                            val session = (if (call.userData != null)
                                call.userData as STWVCall
                            else
                                manager.retrieveVCall(
                                    call.localId,
                                    call.sessionId
                                )) ?: run {
                                Logger.w(
                                    Pair("MCPTTManager", "handleSessionEvent"),
                                    "VOIP|VOIP_STACK",
                                    "SESSION_DISPATCHER_RENVAVEL_RESPONSE_OK session holder is null "
                                )
                                return
                            }
                            CallManager.getInstance().notifySessionDispatcherRenvaVelResponse(session, false)
                            callEventBus.dispatch(
                                RenvaVelRequestEvent.RenvaVelResponse("reach_back_request.sent_dispatcher.failure", call.sessionId)
                            )
                        }
                    }
                    // The plain NOK skips the holder lookup and the CallManager notification; it
                    // only posts the failure key, and only when call is non-null.
                    Event.SESSION_RENVAVEL_RESPONSE_NOK -> {
                        if (call != null) {
                            callEventBus.dispatch(
                                RenvaVelRequestEvent.RenvaVelResponse("reach_back_request.sent.failure", call.sessionId)
                            )
                        }
                    }
                    else -> {
                    }
                }
            }
            // Every branch of this category applies !! to call, so a call event without a Call
            // throws NullPointerException.
            Event.CATEGORY_CALL -> {
                when (event) {
                    Event.CALL_CONNECTED -> {
                        // The flag was set by an earlier CALL_RECONNECTING. The first
                        // CALL_CONNECTED after that sends event 11 to SipManager, and the flag is
                        // then cleared whether or not it was set.
                        if (manager.voipStackInitialized) {
                            Logger.i(
                                Pair("MCPTTManager", "handleCallEvent"),
                                "VOIP|VOIP_STACK",
                                "try to wakeup SIP when received CALL_CONNECTED from VoIP stack"
                            )
                            SipManager.getInstance().sendEvent(11, true)
                        }
                        manager.voipStackInitialized = false

                        var sessionHolder: STWVCall? = null
                        if (call!!.userData != null)
                            sessionHolder = call.userData as STWVCall
                        else
                            sessionHolder = manager.retrieveVCall(call.localId, call.sessionId)

                        if (sessionHolder == null) {
                            Logger.e(
                                Pair("MCPTTManager", "handleCallEvent"),
                                "VOIP|VOIP_STACK",
                                "CALL_CONNECTED for unknown call"
                            )
                        } else {
                            // The last failed event is reset before the holder hears of the
                            // connection, so that state is gone by the time handleSessionConnected
                            // runs.
                            sessionHolder.resetLastFailedEvent()
                            sessionHolder.handleSessionConnected()
                        }
                    }
                    Event.CALL_RECONNECTING -> {

                        var sessionHolder: STWVCall? = null
                        if (call!!.userData != null)
                            sessionHolder = call.userData as STWVCall
                        else
                            sessionHolder = manager.retrieveVCall(call.localId, call.sessionId)

                        if (sessionHolder == null) {
                            Logger.e(
                                Pair("MCPTTManager", "handleCallEvent"),
                                "VOIP|VOIP_STACK",
                                "CALL_RECONNECTING for unknown call"
                            )
                        } else {
                            sessionHolder.resetLastFailedEvent()
                            sessionHolder.handleReconnecting()
                            // Only the first reconnect since the last connect queues the
                            // new-messages request and notifies CallManager. For example,
                            // RECONNECTING sets the flag and queues, a second RECONNECTING only
                            // calls handleReconnecting, and CALL_CONNECTED wakes SIP and clears
                            // the flag.
                            if (!manager.voipStackInitialized) {
                                val reqCtx = GetNewMessagesRequest(SdkEnvironment.sdkState.context)
                                // The request is marked loaded before it is wrapped and queued on
                                // SipManager with its callback and resolver.
                                reqCtx.loaded = true
                                val callback = DataProvider(24)
                                val handler = ResponseResolver(false)
                                SipManager.getInstance()
                                    .addRequest(RequestContext(reqCtx, callback, handler))
                                manager.voipStackInitialized = true

                                CallManager.getInstance().notifySessionReconnecting(sessionHolder)
                            }
                        }
                    }
                    // This branch does no holder lookup. It turns Wi-Fi off for the call and hands
                    // the raw Call to CallSessionRegistry to launch its job.
                    Event.CALL_INCOMING -> {
                        Logger.d(Pair("MCPTTManager", "handleCallEvent"), "VOIP|VOIP_STACK", "CALL_INCOMING")

                        DeviceStateHolder.getInstance()
                            .disableWifiOnCall(SdkEnvironment.sdkState.context)

                        CallSessionRegistry.launchCallJob(
                            SdkEnvironment.sdkState.context,
                            call!!
                        )
                    }
                    Event.CALL_STARTED -> {
                        Logger.d(Pair("MCPTTManager", "handleCallEvent"), "VOIP|VOIP_STACK", "CALL_STARTED")

                        var sessionHolder: STWVCall? = null
                        if (call!!.userData != null)
                            sessionHolder = call.userData as STWVCall
                        else
                            sessionHolder = manager.retrieveVCall(call.localId, call.sessionId)

                        if (sessionHolder == null) {
                            Logger.e(
                                Pair("MCPTTManager", "handleCallEvent"),
                                "VOIP|VOIP_STACK",
                                "CALL_STARTED for unknown call"
                            )
                        } else {
                            sessionHolder.resetLastFailedEvent()
                            sessionHolder.handleStackStarted()
                            // After handleStackStarted, only holders whose currentCallType is 4 go
                            // on to the hold check, and they are cast to STWPTTCall. Any other
                            // type returns here.
                            if (sessionHolder.currentCallType != 4)
                                return
                            val pttCall = sessionHolder as STWPTTCall
                            val context = SdkEnvironment.sdkState.context
                            // The hold check applies only to channels set for auto connection.
                            if (!pttCall.isChannelAutoConnection(context))
                                return
                            // A missing AudioManager counts as no cellular call.
                            val audioManager =
                                context.getSystemService(Context.AUDIO_SERVICE) as AudioManager?
                            /*
                                cellular call exists
                            */
                            val existCellularCall = audioManager != null && audioManager.mode == AudioManager.MODE_IN_CALL
                            Logger.d(Pair("MCPTTManager", "putAutomaticChannelOnHoldIfNeeded"), "VOIP", "existCellularCall = $existCellularCall")

                            // For example, an auto-connecting channel that starts while another
                            // session is active, or during a phone call, is put on hold at once.
                            // With neither, it stays active.
                            val needToPutChannelOnHold = manager.hasOtherActiveSessions() || existCellularCall
                            Logger.d(Pair("MCPTTManager", "putAutomaticChannelOnHoldIfNeeded"), "VOIP", "needToPutChannelOnHold $needToPutChannelOnHold")
                            if (needToPutChannelOnHold)
                                pttCall.putOnHold()
                        }
                    }
                    Event.CALL_RESUMED -> {
                        Logger.d(Pair("MCPTTManager", "handleCallEvent"), "VOIP|VOIP_STACK", "CALL_RESUMED")

                        var sessionHolder: STWVCall? = null
                        if (call!!.userData != null)
                            sessionHolder = call.userData as STWVCall
                        else
                            sessionHolder = manager.retrieveVCall(call.localId, call.sessionId)

                        // On resume, CallManager is notified first, then a
                        // "voip.session.state_resumed" event is posted with the holder's
                        // sessionIdentifier. An unknown call is only logged.
                        if (sessionHolder != null) {
                            CallManager.getInstance().notifySessionResumed(sessionHolder)
                            callEventBus.dispatch(SessionStateEvents("voip.session.state_resumed", sessionHolder.sessionIdentifier))
                        } else {
                            Logger.e(
                                Pair("MCPTTManager", "handleCallEvent"),
                                "VOIP|VOIP_STACK",
                                "CALL_RESUMED for unknown call"
                            )
                        }
                    }
                    Event.CALL_ON_HOLD -> {
                        Logger.d(Pair("MCPTTManager", "handleCallEvent"), "VOIP|VOIP_STACK", "CALL_ON_HOLD")

                        var sessionHolder: STWVCall? = null
                        if (call!!.userData != null)
                            sessionHolder = call.userData as STWVCall
                        else
                            sessionHolder = manager.retrieveVCall(call.localId, call.sessionId)

                        // The hold branch mirrors the resume branch, but posts
                        // "voip.session.state_onhold".
                        if (sessionHolder != null) {
                            CallManager.getInstance().notifySessionOnHold(sessionHolder)
                            callEventBus.dispatch(SessionStateEvents("voip.session.state_onhold", sessionHolder.sessionIdentifier))
                        } else {
                            Logger.e(
                                Pair("MCPTTManager", "handleCallEvent"),
                                "VOIP|VOIP_STACK",
                                "CALL_ON_HOLD for unknown call"
                            )
                        }
                    }
                    // CALL_FAILED passes the event to the holder's handleStackFailed. Unlike the
                    // disconnect branch below, it does not remove the session id from
                    // sessionIdSet.
                    Event.CALL_FAILED -> {
                        Logger.d(
                            Pair("MCPTTManager", "handleCallEvent"),
                            "VOIP|VOIP_STACK",
                            "eventType = " + event.toString()
                        )

                        var sessionHolder: STWVCall? = null
                        if (call!!.userData != null)
                            sessionHolder = call.userData as STWVCall
                        else
                            sessionHolder = manager.retrieveVCall(call.localId, call.sessionId)

                        if (sessionHolder != null) {
                            sessionHolder.handleStackFailed(event)
                        } else {
                            Logger.e(
                                Pair("MCPTTManager", "handleCallEvent"),
                                "VOIP|VOIP_STACK",
                                "CALL_DISCONNECTED/CALL_CANCELLED/CALL_STOPPED/CALL_FAIL for unknown call"
                            )
                        }
                    }
                    Event.CALL_DISCONNECTED, Event.CALL_CANCELLED, Event.CALL_STOPPED -> {
                        Logger.d(
                            Pair("MCPTTManager", "handleCallEvent"),
                            "VOIP|VOIP_STACK",
                            "eventType = " + event.toString()
                        )

                        var sessionHolder: STWVCall? = null
                        if (call!!.userData != null)
                            sessionHolder = call.userData as STWVCall
                        else
                            sessionHolder = manager.retrieveVCall(call.localId, call.sessionId)

                        // The session id is removed from manager.sessionIdSet before the holder is
                        // told, and it is removed even when no holder is found.
                        val sessionIdToRemove = call.sessionId
                        manager.sessionIdSet.remove(sessionIdToRemove)

                        if (sessionHolder != null) {
                            sessionHolder.handleStackStopped(event)
                        } else {
                            // With no holder, any job stored under this session id in
                            // CallSessionRegistry.sessionJobs is cancelled; with no job stored
                            // there, nothing happens.
                            CallSessionRegistry.sessionJobs[call.sessionId]?.cancel(null)
                            Logger.e(
                                Pair("MCPTTManager", "handleCallEvent"),
                                "VOIP|VOIP_STACK",
                                "CALL_DISCONNECTED/CALL_CANCELLED/CALL_STOPPED/CALL_FAIL for unknown call"
                            )
                        }
                    }
                    else -> {
                    }
                }
            }
            // Every participant event goes to the holder after its last failed event is reset. A
            // missing holder is skipped without a log, and a null call throws through !!.
            Event.CATEGORY_CALL_PARTICIPANT -> {
                Logger.d(
                    Pair("MCPTTManager", "handleCallParticipantEvent"),
                    "VOIP|VOIP_STACK",
                    "eventType = " + event.toString()
                )

                var sessionHolder: STWVCall? = null
                if (call!!.userData != null)
                    sessionHolder = call.userData as STWVCall
                else
                    sessionHolder = manager.retrieveVCall(call.localId, call.sessionId)

                if (sessionHolder != null) {
                    sessionHolder.resetLastFailedEvent()
                    sessionHolder.handleParticipant(event)
                }
            }
            else -> {
            }
        }
    }

    /**
     * Dispatches on the event's type string; types other than the two below are ignored.
     */
    override fun onEvent(event: STWEvent) {

        when (event!!.type) {
            "kms.gmk.data.updated" -> {
                val kmsManager = RepositoryFactory.getGlobalRepository()
                val context = kmsManager.context
                // Goes on only if the KMS feature is allowed and at least one call kind is on:
                // one-to-one or ad hoc (preferences, default false), or channel or prearranged
                // (repository flags). For example, KMS allowed with all four off is logged and
                // ignored.
                if (!KmsManager.isKmsFeatureAllowed(context) || !(PreferenceStore.getPreferences(
                        context
                    ).getBoolean(
                        "EnabledOneToOneCall", false
                    ) || kmsManager.isChannelCallEnabled() || PreferenceStore.getPreferences(context)
                        .getBoolean(
                            "EnabledAdhocCall", false
                        ) || kmsManager.isPrearrangedCallEnabled())
                ) {
                    Logger.i(
                        Pair("MCPTTManager", "registerForKmsEvents"),
                        "VOIP|VOIP_STACK",
                        "ignore KMS_GMK_DATA_UPDATED : KMS for Calls is disabled !"
                    )
                    return
                }
                Logger.i(
                    Pair("MCPTTManager", "registerForKmsEvents"),
                    "VOIP|VOIP_STACK",
                    "receive event KMS_GMK_DATA_UPDATED"
                )
                // The cast assumes events of this type are GmkDataUpdatedEvent; its groups hold
                // the numeric ids of the groups whose key data changed.
                val updateGmkEvent = event as GmkDataUpdatedEvent

                val voipSession = manager.voipSessions
                // A null or empty session list means nothing to refresh.
                if (voipSession != null && voipSession.size > 0) {
                    for (session in voipSession) {
                        // Only walkie-talkie sessions whose callStatus is not 4 are checked, and
                        // they are cast to STWPTTCall.
                        if (session.callStatus != 4
                            && SessionType.WALKIETALKIE == session.currentSessionType
                        ) {

                            val groupId = (session as STWPTTCall).groupIdForPrearrangedOrChannel
                            if (groupId != null) {
                                // The group id string must parse as an integer. For example,
                                // "1203" becomes 1203 and is looked up in groups, while a
                                // non-numeric id throws NumberFormatException out of this method,
                                // and the remaining sessions are not checked.
                                val gId = Integer.parseInt(groupId)
                                val found = updateGmkEvent.groups.contains(gId)
                                if (found) {
                                    // Matching sessions rebuild their local SRTP key with false
                                    // here, while the service-loaded branch passes true to every
                                    // qualifying session.
                                    session.handleLocalSrtpKey(false)
                                }
                            }

                        }
                    }
                }
            }
            "kms.service.loaded" -> {
                val kmsManager = RepositoryFactory.getGlobalRepository()
                val context = kmsManager.context
                // Same feature gate as for the GMK update: KMS must be allowed and at least one of
                // the four call kinds enabled.
                if (!KmsManager.isKmsFeatureAllowed(context) || !(PreferenceStore.getPreferences(
                        context
                    ).getBoolean(
                        "EnabledOneToOneCall", false
                    ) || kmsManager.isChannelCallEnabled() || PreferenceStore.getPreferences(context)
                        .getBoolean(
                            "EnabledAdhocCall", false
                        ) || kmsManager.isPrearrangedCallEnabled())
                ) {
                    Logger.i(
                        Pair("MCPTTManager", "registerForKmsEvents"),
                        "VOIP|VOIP_STACK",
                        "ignore KMS_SERVICE_LOADED : KMS for Calls is disabled !"
                    )
                    return
                }

                Logger.i(
                    Pair("MCPTTManager", "registerForKmsEvents"),
                    "VOIP|VOIP_STACK",
                    "receive event KMS_SERVICE_LOADED"
                )
                Logger.i(Pair("MCPTTManager", "handleKmsKeys"), "VOIP|VOIP_STACK", " set interfaces")

                // The Agent takes its key and salt lengths from the default SRTP suite. A failure
                // is logged and does not stop the store and interface setup below.
                try {
                    Agent.setKeySaltLength(
                        SrtpKey.getDefaultSuite().keyLength,
                        SrtpKey.getDefaultSuite().saltLength
                    )
                } catch (ex: Exception) {
                    Logger.e(Pair("MCPTTManager", "handleKmsKeys"), ex, "VOIP|VOIP_STACK", " Exception on setting key salt length !")
                }

                // The key store and Agent database interface are installed before the loop below,
                // so sessions rebuilding their keys find them in place.
                SrtpKey.setStore(AppHelper(0))
                Agent.setDbInterface(DbInterface(8))

                val voipSession = manager.voipSessions
                if (voipSession != null && voipSession.size > 0) {
                    // On service load, there is no group filter: every walkie-talkie session whose
                    // callStatus is not 4 rebuilds its local key.
                    for (session in voipSession) {
                        if (session.callStatus != 4
                            && SessionType.WALKIETALKIE == session.currentSessionType
                        ) {
                            (session as STWPTTCall).handleLocalSrtpKey(true)
                        }
                    }
                }
            }
        }
    }
}
