/*
 * Keeps an ordered queue of outgoing SIP requests keyed by UUID and sends them one at a time,
 * tracking the in-flight one in currentRequestUuid. Public entry points such as addRequest,
 * removeRequest and reconnect persist data where needed and post numbered events through
 * sendEvent, while the handle* methods change the queue and then usually call trySendNextRequest.
 * Incoming SIP requests are checked, refused with a 488 response or turned into tasks that run on
 * the IO dispatcher. Connection state changes are pushed to account listeners. Connection errors
 * fail or drop selected queued requests and may start the retry manager. When the queue drains,
 * the class decides whether to disconnect or to queue a fresh GetNewMessagesRequest.
 */
package app.sip

import kotlinx.coroutines.launch
import kotlinx.coroutines.Dispatchers
import app.eventbus.MessageEventBusService
import events.MainEvent
import app.eventbus.MessageEvent
import org.json.JSONObject
import app.state2.SecurityStatusChecker
import app.async.tasks.SdkConfigurationManager
import app.callbacks.MultiTargetAction
import app.call.video2.ConversationIconCallback
import app.di.PreferenceStore
import app.util.CommonUtil
import app.media.StringUtil
import app.media.TaskType
import app.media.WakeLockManager
import app.messaging5.IncomingSipRequestTask
import app.oidc.OpenIDConnectManager
import app.timer.TaskExecutor
import account.AccountManager
import account.response.ResponseResolver
import app.prefs.PreferenceStoreFactory
import core.SdkEnvironment
import device2.NetworkComponent
import device2.NetworkManager
import android.app.KeyguardManager
import android.content.Context
import android.os.HandlerThread
import android.os.Message
import android.util.Pair
import com.dormeren.smartms.lib.core.api_ktx.account.events.AccountEvents
import com.facebook.imagepipeline.nativecode.b_2
import com.dormeren.smartms.lib.core.api.environment.configuration.ConfigurationTextHelper
import com.dormeren.smartms.lib.core.data.provider.DataProvider
import com.dormeren.smartms.lib.core.data.provider.RequestsProvider
import com.dormeren.smartms.lib.core.data.provider.RequestHelper
import com.dormeren.smartms.lib.core.data.sync.item.BooleanPreferenceWriter
import com.dormeren.smartms.lib.core.service.MessagesWaitingManager
import com.dormeren.smartms.lib.core.service.ServicesBlockingChecker
import com.dormeren.smartms.lib.logger.Logger
import app.sip.request.GetNewMessagesRequest
import java.util.ArrayList
import java.util.LinkedHashMap
import java.util.UUID
import gov.nist.javax.sip.header.SIPHeader
import javax.sip.RequestEvent
import javax.sip.header.ExtensionHeader
import javax.sip.message.Request
import kotlinx.coroutines.CoroutineScope

/**
 * Acts as the SipCallbacks for the SipConnection and SipEventHandler built below, both of which
 * receive this instance, so all queue state lives here and is shared with them.
 */
class SipManager : SipCallbacks {

    /**
     * LinkedHashMap keeps insertion order, so the first entry is always the oldest request still
     * queued, and trySendNextRequest sends that one; keys are request UUIDs.
     */
    val requestQueue = LinkedHashMap<String?, RequestContext>()
    /**
     * UUID of the request handed to the connection and not yet cleared; while it is non-null,
     * trySendNextRequest sends nothing. It is reset by clearCurrentRequest, clearAllRequests and
     * handleRemoveRequestFromQueue.
     */
    var currentRequestUuid: String? = null
    /**
     * Holders of incoming requests that are waiting for their response; onReceiveFinished removes
     * the finished one and sends the response for the new head, so responses go out one at a time.
     */
    val pendingIncoming = ArrayList<RequestEventHolder?>()

    /**
     * Set to true when an incoming request is refused with 488. handleIncomingRequest reads it on
     * entry to decide whether to clear pendingIncoming, and resets it before handling each
     * request.
     */
    var incomingBusy = false
    /**
     * Set by handleDisconnectForWebChat and acted on only when the queue is empty in
     * trySendNextRequest, which also drops it when the app is in the foreground with the screen
     * unlocked.
     */
    var shouldDisconnect = false
    /**
     * When true and the queue is empty, trySendNextRequest resets it, disconnects and queues a
     * GetNewMessagesRequest, so each true value yields a single reconnect cycle.
     */
    var alwaysConnected = false
    /**
     * Holds "IDLE", "CONNECTING" or "CONNECTED", the three values the session callbacks react to.
     * It is written only in setCurrentConnectionState under the instance lock, and readers in
     * other methods take the same lock.
     */
    var connectionState = "IDLE"

    /**
     * Property initializers and init blocks run in textual order, so this thread is already
     * started when handler and connection below are constructed.
     */
    val handlerThread = HandlerThread("SipManager")
    init {
        handlerThread.start()
    }
    /**
     * Receives every Message built by sendEvent.
     */
    internal val handler = SipEventHandler(this)
    /**
     * Uses the SDK application context and this instance as its callbacks; its sipStack and
     * isAuthenticated decide whether the link counts as up.
     */
    val connection = SipConnection(SdkEnvironment.sdkState.context, this)
    /**
     * Used only for isUserAuthenticated checks, which gate state changes, queue admission and
     * retry scheduling.
     */
    val networkChecker = AccountManager

    /**
     * Stores a new connection state and notifies listeners, but only when the value actually
     * changes and the user is authenticated. A request to switch to CONNECTING is refused while
     * the stack is alive and authenticated. For example, with the state at CONNECTED and a live,
     * authenticated connection, a call with "CONNECTING" leaves the state at CONNECTED and sends
     * no events. Calls that pass the checks dispatch ConnectionStateChanged and then run the
     * session callbacks, each on TaskExecutor.
     */
    @Synchronized
    override fun setCurrentConnectionState(connectionState: String) {
        Logger.d(Pair.create("SipManager", "setCurrentConnectionState"), "SIP", "[mCurrentConnectionState : " + this.connectionState + ", connectionState : " + connectionState + "]")

        if (this.connectionState != connectionState) {
            // An unauthenticated user leaves the stored state untouched and no listener hears
            // anything.
            if (!networkChecker.isUserAuthenticated(SdkEnvironment.sdkState.context)) {
                return
            }

            // Stops retry and network paths that mark the state CONNECTING from downgrading a link
            // that is already authenticated and alive.
            if ("CONNECTING" == connectionState && connection.sipStack?.isAlive == true && connection.isAuthenticated && connection.sipStack?.isAlive == true
            ) {
                Logger.d(
                    Pair.create("SipManager", "setCurrentConnectionState"),
                    "SIP",
                    "do not update currentConnectionState to CONNECTING if already connected"
                )
                return
            }

            this.connectionState = connectionState
            // The value is captured here so the dispatched event carries exactly the state set by
            // this call, even if another change lands before the task runs.
            val changedState = this.connectionState
            TaskExecutor.execute { app.account.AccountManager.dispatchEvent(AccountEvents.ConnectionStateChanged(changedState)) }
            // The second task tells the account session callbacks the manager's state when it runs.
            TaskExecutor.execute {
                // Reads under the same monitor that the synchronized setter holds, so the task
                // never sees a half-finished update.
                val state = synchronized(this) { this.connectionState }
                // Iterating over a copy means a callback that registers or unregisters listeners
                // cannot disturb this loop; any state other than the three handled values triggers
                // no callback.
                for (callback in HashSet(AccountManager.sessionCallbacks)) {
                    when (state) {
                        "CONNECTING" -> callback.onConnecting()
                        "CONNECTED" -> callback.onConnected()
                        "IDLE" -> callback.onSessionEnded()
                    }
                }
            }
            Logger.d(
                Pair.create("SipManager", "setCurrentConnectionState"),
                "SIP",
                "update currentConnectionState to $connectionState"
            )
        }
    }

    /**
     * Releases the SipManager wake lock that every sendEvent acquires. Because && binds tighter
     * than ||, the lock is released when IM sending is unavailable, or when the queue is empty and
     * no messages are waiting. For example, with the network up, an empty queue and messages
     * waiting, the lock is kept.
     */
    fun updateSipStatus() {
        val networkAvailable: Boolean = NetworkManager.getInstance().imSendingAvailable()
        val requestAvailable: Boolean = requestQueue.isEmpty()
        val messageWaiting: Boolean = MessagesWaitingManager.isMessagesWaiting(
            SdkEnvironment.sdkState.context)
        if (!networkAvailable || requestAvailable && !messageWaiting) {
            WakeLockManager.getInstance(SdkEnvironment.sdkState.context).release(TaskType.SipManager)
        }
    }

    override fun reconnect() {
        // Event 10 reaches the handler as message 9, with no payload.
        sendEvent(10, null)
    }

    /**
     * Finishes handling one incoming request: it stores the value of its "messageswaiting" header,
     * when present, then removes it from pendingIncoming and sends the response for the next
     * waiting holder, if any.
     */
    override fun onReceiveFinished(responseHolder: Any?) {
        val holder = responseHolder as RequestEventHolder?
        if (holder != null) {
            val event: RequestEvent? = holder.event
            if (event != null) {
                MessagesWaitingManager.getInstance()
                val request: Request = event.request
                val messageWaitingHeader = request.getHeader("messageswaiting") as SIPHeader?
                if (messageWaitingHeader != null) {
                    // Boolean.valueOf gives true only for "true" in any letter case; any other
                    // header value, including null, is stored as false.
                    val messagesWaiting = java.lang.Boolean.valueOf(messageWaitingHeader.value)
                    Logger.d(
                        Pair.create(
                            "MessagesWaitingManager",
                            "setMessagesWaiting"
                        ),
                        "MESSAGE",
                        ConfigurationTextHelper.translate("Setting MessagesWaiting to ", messagesWaiting)
                    )
                    // Saved under "messages_waiting", the same preferences that
                    // MessagesWaitingManager.isMessagesWaiting feeds into updateSipStatus.
                    BooleanPreferenceWriter.putBoolean(
                        PreferenceStore.getPreferences(SdkEnvironment.sdkState.context),
                        messagesWaiting,
                        "messages_waiting"
                    )
                }
            }
        }
        // Removal happens even when the holder or its event is null, so a finished entry never
        // blocks the responses queued behind it.
        pendingIncoming.remove(holder)
        if (!pendingIncoming.isEmpty()) {
            val next: RequestEventHolder? = pendingIncoming.iterator().next()
            connection.sendResponse(next!!)
        }
    }

    /**
     * Completes the in-flight request: when the given UUID matches currentRequestUuid, the request
     * is removed from the queue and its persisted copy is deleted, and the slot is freed even if
     * the queue no longer holds it. A mismatched UUID is only logged, and the current request
     * stays in place. For example, with current "a" and a call for "b", trySendNextRequest then
     * stops at its in-flight check and sends nothing.
     */
    fun clearCurrentRequest(requestUuid: Any?) {
        val uuid: String = requestUuid as String
        uuid.let {
            if (uuid == currentRequestUuid) {
                if (requestQueue.containsKey(currentRequestUuid)) {
                    val key: RequestContext? = requestQueue.get(currentRequestUuid)
                    if (key == null) {
                        Logger.w(
                            Pair.create(
                                "SipManager",
                                "clearCurrentRequest"
                            ),
                            "SIP",
                            "requestHolder is null for uuid=$currentRequestUuid"
                        )
                        currentRequestUuid = null
                    } else {
                        // Deletes the copy that addRequest stored with RequestHelper.saveRequest
                        // before the in-memory entry is dropped.
                        RequestHelper.deleteRequest(key)
                        requestQueue.remove(currentRequestUuid)
                        currentRequestUuid = null
                    }
                } else {
                    Logger.d(
                        Pair.create(
                            "SipManager",
                            "clearCurrentRequest"
                        ),
                        "SIP",
                        "Current request not found in queue for uuid=$currentRequestUuid"
                    )
                    currentRequestUuid = null
                }
            } else {
                Logger.e(
                    Pair.create(
                        "SipManager",
                        "clearCurrentRequest"
                    ),
                    "SIP",
                    "clearCurrentRequest for an unknown request"
                )
            }
            // Runs on every path, so a completed request is followed right away by the next one,
            // subject to the usual network and migration checks.
            trySendNextRequest(false)
        }
    }


    /**
     * The argument must be a Boolean. True drops the whole in-memory queue and marks the
     * connection parameters unloaded, while false keeps the queued requests so they can be
     * inspected or resent later, as handleError does. No RequestHelper call is made here.
     */
    fun clearAllRequests(clearDatabase: Any?) {
        val toClearDatabase = clearDatabase as Boolean
        if (toClearDatabase) {
            requestQueue.clear()
            connection.paramsLoaded = false
        }
        pendingIncoming.clear()
        // Freeing the slot means the next trySendNextRequest starts again from the queue head,
        // which may be the request that was in flight.
        currentRequestUuid = null
        connection.disconnect()
        // Releases the wake lock that handleIncomingRequest acquires before running an incoming
        // task.
        WakeLockManager.getInstance(SdkEnvironment.sdkState.context).release(
            TaskType.SipManagerIncoming)
    }

    /**
     * Sends the oldest queued request when nothing is in flight, or, when the queue is empty,
     * decides how to handle the idle connection. The guards run in order: migration not finished,
     * OpenID Connect status KO, network unavailable unless forceSend is set, and a request already
     * in flight. Each guard stops the method.
     */
    fun trySendNextRequest(forceSend: Boolean) {
        // The default of true means a missing flag counts as migration completed.
        if (!PreferenceStore.getPreferences(SdkEnvironment.sdkState.context).getBooleanLocked(
                "MIGRATION_PROCESS_COMPLETED",
                true
            )
        ) {
            Logger.i(
                Pair.create("SipManager", "trySendNextRequest"),
                "SIP",
                "abort request since database is upgrading"
            )
        } else if (OpenIDConnectManager.getLoginStatus() == 3) {
            Logger.i(
                Pair.create("SipManager", "trySendNextRequest"),
                "SIP",
                "abort request since OpenId Connect status is KO"
            )
        } else if (!forceSend && !NetworkManager.getInstance().imSendingAvailable()) {
            Logger.i(
                Pair.create("SipManager", "trySendNextRequest"),
                "SIP",
                "trySendNextRequest will not start, listen to network until become available then start retry "
            )
            // Without network the retry manager is started and the state is marked CONNECTING,
            // which setCurrentConnectionState ignores if the connection is still alive and
            // authenticated.
            SipRetryManager.handleConnectionFailure(SdkEnvironment.sdkState.context)
            setCurrentConnectionState("CONNECTING")
        } else if (currentRequestUuid != null) {
            Logger.d(
                Pair.create("SipManager", "trySendNextRequest"),
                "SIP",
                "trySendNextRequest could not send request there is one in the queue $currentRequestUuid"
            )
        } else {
            if (requestQueue.isEmpty()) {
                Logger.d(
                    Pair.create("SipManager", "trySendNextRequest"),
                    "SIP",
                    "No more request to send"
                )
                val context: Context = SdkEnvironment.sdkState.context
                // "keyguard" is the KEYGUARD_SERVICE name, and inKeyguardRestrictedInputMode
                // reports whether the lock screen is up.
                val isScreenLocked: Boolean =
                    (context.getSystemService("keyguard") as KeyguardManager).inKeyguardRestrictedInputMode()
                val isApplicationFront: Boolean = CommonUtil.isApplicationInForeground(
                    SdkEnvironment.sdkState.context)
                Logger.d(
                    Pair.create("SipManager", "trySendNextRequest"),
                    "WEBCHAT",
                    "handle disconnect : shouldDisconnect = " + shouldDisconnect + " - isScreenLocked = " + isScreenLocked + " - isApplicationFront = " + isApplicationFront
                )
                // The pending disconnect survives only when the app is in the background or the
                // screen is locked. For example, a pending flag with the app in the foreground and
                // unlocked becomes false, while the same flag with the screen locked stays true.
                shouldDisconnect =
                    shouldDisconnect && (!isApplicationFront || isScreenLocked)
                Logger.d(
                    Pair.create("SipManager", "trySendNextRequest"),
                    "WEBCHAT",
                    "handle disconnect : result value for shouldDisconnect = $shouldDisconnect"
                )
                Logger.d(
                    Pair.create("SipManager", "trySendNextRequest"),
                    "SIP",
                    "handleAlwaysConnectedMode : $alwaysConnected"
                )
                if (shouldDisconnect) {
                    Logger.d(
                        Pair.create("SipManager", "trySendNextRequest"),
                        "WEBCHAT",
                        "receive disconnect from server & application is in background "
                    )
                    connection.disconnect()
                    shouldDisconnect = false
                    Logger.d(
                        Pair.create("SipManager", "trySendNextRequest"),
                        "WEBCHAT",
                        "set DISCONNECT_FOR_WEBCHAT_SYNCHRONIZATION preference to TRUE "
                    )
                    // Stored as the string "true" and read back with getBooleanLocked in
                    // handleForceConnect, which only reconnects after this soft disconnect once
                    // the state is IDLE.
                    PreferenceStore.getPreferences(SdkEnvironment.sdkState.context).putString(
                        "disconnected_for_webchat_synchronization",
                        true.toString()
                    )
                    setCurrentConnectionState("IDLE")
                } else if (alwaysConnected) {
                    alwaysConnected = false
                    connection.disconnect()
                    setCurrentConnectionState("CONNECTING")
                    // addRequest posts an event rather than queueing directly, so the new request
                    // enters the queue when the handler processes it, not during this call.
                    addRequest(
                        RequestContext(
                            GetNewMessagesRequest(SdkEnvironment.sdkState.context).apply {
                                this.loaded = false
                            },
                            DataProvider(24),
                            ResponseResolver(false)
                        )
                    )
                } else {
                    val abOptimizationManagerInstance: SdkConfigurationManager =
                        SdkConfigurationManager.getInstance()
                    // The flavor setting and the remote "AlwaysConnected" preference (default
                    // false) are two independent switches; either one turns on reconnecting when
                    // the queue is empty.
                    val isAlwaysConnectedFlavor: Boolean =
                        PreferenceStoreFactory.getPreferences(SdkEnvironment.sdkState.context)
                            .isAlwaysConnectedMode
                    val alwaysConnectedPref: Boolean =
                        PreferenceStore.getPreferences(SdkEnvironment.sdkState.context)
                            .getBooleanLocked("AlwaysConnected", false)
                    Logger.d(
                        Pair.create("SipManager", "trySendNextRequest"),
                        "SIP",
                        ConfigurationTextHelper.translate(
                            "isAlwaysConnectedModeFlavor = ",
                            isAlwaysConnectedFlavor
                        )
                    )
                    Logger.d(
                        Pair.create("SipManager", "trySendNextRequest"),
                        "SIP",
                        ConfigurationTextHelper.translate(
                            "remoteAlwaysConnectedMode = ",
                            alwaysConnectedPref
                        )
                    )
                    // A live, authenticated link needs no new GetNewMessagesRequest, so the method
                    // returns before the always-connected check.
                    if (connection.isAuthenticated
                        && connection.sipStack?.isAlive() == true) {
                        return
                    }
                    if (isAlwaysConnectedFlavor || alwaysConnectedPref) {
                        setCurrentConnectionState("CONNECTING")
                        addRequest(
                            RequestContext(
                                GetNewMessagesRequest(SdkEnvironment.sdkState.context).apply {
                                    this.loaded = false
                                },
                                DataProvider(24),
                                ResponseResolver(false)
                            )
                        )
                    }
                }
            } else {
                // The first entry in the LinkedHashMap iterator is the oldest insertion still
                // present.
                val next = requestQueue.entries.iterator().next()
                // Set before sending, so any trySendNextRequest call made meanwhile finds a
                // request in flight and waits.
                currentRequestUuid = next.value.request!!.uuid
                Logger.d(
                    Pair.create("SipManager", "trySendNextRequest"),
                    "SIP",
                    "Sending next request uuid = $currentRequestUuid"
                )
                // Pairs with select(0, uuid) in onRequestSent for the same UUID.
                RequestsProvider.getInstance().select(
                    1,
                    next.value.request!!.uuid
                )
                connection.sendRequest(next.value)
            }
        }
    }

    companion object {
        /**
         * Created lazily by getInstance; the handler thread starts as soon as the instance is
         * built.
         */
        private var instance: SipManager? = null

        /**
         * The group screens read their groups again: ON_GROUP_CONTACT_UPDATED (main event 2079)
         * is posted, as a group-contact update does.
         */
        @JvmStatic
        fun refreshGroups() {
            MessageEventBusService.getInstance().post(MainEvent(2079, null))
        }
        /**
         * Restarts the retry job from scratch, cancelling the pending one first, but only while
         * RetryManager is registered as a NetworkManager component; otherwise the call is only
         * logged.
         */
        fun forceRetry(context: Context) {
            if (NetworkManager.getInstance().isComponentRegistered(NetworkComponent.RetryManager)) {
                Logger.d(
                    Pair.create("SipManager", "forceRetry"),
                    "SIP",
                    " NETWORK_STATUS_CHANGE force retry"
                )
                Logger.i(
                    Pair.create("SipRetryManager", "forceRetry"),
                    "SIP-RETRY",
                    "force retry"
                )
                SipRetryManager.cancelRetry()
                SipRetryManager.startJob(context)
                return
            }
            Logger.d(
                Pair.create("SipManager", "forceRetry"),
                "SIP",
                "o NETWORK_STATUS_CHANGE to  ignore this action because RetryManager is not registered to NetworkStatus"
            )
        }
        /**
         * Resets the error flags that handleError checks before retrying, clears
         * need_version_update only when it is set to avoid a needless write, unregisters
         * RetryManager from network updates, cancels any pending retry and posts MessageEvent 4.
         */
        fun onConnectionSuccess() {
            val context = SdkEnvironment.sdkState.context
            Logger.i(
                Pair.create("SipRetryManager", "handleConnectionSuccess"),
                "SIP-RETRY",
                "handleConnectionSuccess"
            )
            // Written as the string "false" into the same key that handleError reads with
            // getBooleanLocked to block retries.
            PreferenceStore.getPreferences(context).putString(
                "bad_device_error",
                false.toString()
            )
            if (PreferenceStore.getPreferences(context)
                    .getBooleanLocked("need_version_update", false)
            ) {
                BooleanPreferenceWriter.putBoolean(
                    PreferenceStore.getPreferences(context),
                    false,
                    "need_version_update"
                )
            }
            NetworkManager.getInstance().unregisterNetworkReceiver(NetworkComponent.RetryManager)
            SipRetryManager.cancelRetry()
            MessageEventBusService.getDefault().post(MessageEvent(4, null))
        }
        @JvmStatic
        @Synchronized
        fun getInstance(): SipManager {
            val sipManager: SipManager
            if (instance != null) {
                sipManager = instance!!
            } else {
                sipManager = SipManager()
                instance = sipManager
            }
            return sipManager
        }

        /**
         * Tells the request's provider about the send with result type 1, when a provider exists,
         * and updates RequestsProvider for its UUID; the argument must be a RequestContext.
         */
        fun onRequestSent(holder: Any?) {
            val requestHolder: RequestContext = holder as RequestContext
            if (requestHolder.provider != null) {
                ResultCallback.deliver(requestHolder.provider!!, 1, requestHolder)
            }
            RequestsProvider.getInstance().select(
                0,
                requestHolder.request!!.uuid
            )
        }
    }

    /**
     * Turns an event code into a handler Message, acquiring the SipManager wake lock each time;
     * updateSipStatus is where that lock is released. For example, sendEvent(8, ctx) posts a
     * message with what 7 and obj ctx. Code 0 is rejected by throwing.
     */
    override fun sendEvent(what: Int, objectToSend: Any?) {
        Logger.d(
            Pair.create("SipManager", "sendEvent"),
            "SIP",
            "Start processing send event $what via Handler"
        )
        WakeLockManager.getInstance(SdkEnvironment.sdkState.context).acquire(TaskType.SipManager)
        // Message.obtain reuses a pooled instance instead of allocating.
        val event: Message = Message.obtain()
        // event codes start at 1, handler message codes at 0
        if (what == 0) {
            throw NullPointerException()
        }
        event.what = what - 1
        event.obj = objectToSend
        handler.sendMessage(event)
        Logger.d(
            Pair.create("SipManager", "sendEvent"),
            "SIP",
            "End processing send event $what via Handler"
        )
    }

    /**
     * Handles a failed connection for the request in holder. It drops the link and pending
     * incoming work but keeps the queue, fails the first retryable queued request and sends an
     * error to the failed request unless its retry handling covers it. It then fails and removes
     * any queued logout, logout-message-display or user-disconnect request. Finally, for
     * retryCount 23, 17 or 24, it marks the state IDLE and may start the retry manager.
     */
    override fun handleError(holder: Any?) {
        val requestHolder = holder as RequestContext?
        Logger.d(Pair.create("SipManager", "handleError"),"SIP","handle connection error with SipConnection isAlive = " + (connection.sipStack?.isAlive == true) + " and SipConnection isAuthenticated = " + connection.isAuthenticated)
        // Passing false keeps requestQueue intact, since every step below scans it.
        clearAllRequests(false)
        if (requestHolder != null) {
            Logger.d(Pair.create("SipManager", "handleError"),"SIP","handle connection error : holder not null with errorCode : " + requestHolder.retryCount)
            val request = requestHolder.request
            if (requestHolder.provider != null) {
                // Only the first retryable queued request gets a TYPE_ERROR;
                // handleRemoveRequestFromQueue then deletes its persisted copy and frees the
                // in-flight slot if it held that UUID.
                val nextRequestAsError: RequestContext? = requestQueue.values.firstOrNull() { it.request?.isRetryable() == true }
                if (nextRequestAsError != null) {
                    nextRequestAsError.provider?.let { ResultCallback.deliver(it, 2, nextRequestAsError) }
                    handleRemoveRequestFromQueue(nextRequestAsError.request!!.uuid)
                }
                // Request codes in this list leave error reporting to the retry path. For example,
                // a code 13 request is not listed and gets TYPE_ERROR at once, a code 17 request
                // with retryCount 5 also gets it, and a code 17 request with retryCount 23 gets
                // none here.
                val isRequestManagedByRetry: Boolean =
                    if (request == null) {
                        Logger.e(Pair.create("RequestHelper", "isRequestManagedByRetry"),"REQUEST","Request is null")
                        false
                    } else {
                        request.getRequestCode() == 17
                                || request.getRequestCode() == 41
                                || request.getRequestCode() == 7 || request
                            .getRequestCode() == 2 || request.getRequestCode() == 9 || request
                            .getRequestCode() == 8 || request.getRequestCode() == 22 || request
                            .getRequestCode() == 43 || request.getRequestCode() == 4 || request
                            .getRequestCode() == 25 || request.getRequestCode() == 23 || request
                            .getRequestCode() == 6 || request.getRequestCode() == 12 || request
                            .getRequestCode() == 18 || request.getRequestCode() == 24 || request
                            .getRequestCode() == 1 || request.getRequestCode() == 42
                                || request.getRequestCode() == 34
                                || request.getRequestCode() == 45
                                || request.getRequestCode() == 46
                                || request.getRequestCode() == 47
                                || request.getRequestCode() == 48
                                || request.getRequestCode() == 49
                    }

                Logger.d(Pair.create("SipManager", "handleError"),"SIP",ConfigurationTextHelper.translate("handle connection error : isRequestManagedByRetry = ", isRequestManagedByRetry))
                if (!isRequestManagedByRetry) {
                    Logger.d( Pair.create("SipManager", "handleError"),"SIP","handle connection error : send TYPE_ERROR result with AccessNetCallBack")
                    ResultCallback.deliver(requestHolder.provider!!, 2, requestHolder)
                } else {
                    val errorCode: Int = requestHolder.retryCount
                    // retryCount values 23, 17 and 24 suppress the TYPE_ERROR here; the same three
                    // values later move the state to IDLE and may schedule a retry.
                    if (errorCode != 23 && errorCode != 17 && errorCode != 24) {
                        Logger.d(Pair.create("SipManager", "handleError"),"SIP","handle connection error : send TYPE_ERROR result with AccessNetCallBack")
                        ResultCallback.deliver(requestHolder.provider!!, 2, requestHolder)
                    }
                }
            }

            var logoutRequestHolder: RequestContext? = null
            val abOptimizationManagerInstance = SdkConfigurationManager.getInstance()
            // Local value read from the flavor setting only, not from the alwaysConnected
            // property.
            var alwaysConnected: Boolean = PreferenceStoreFactory.getPreferences(
                SdkEnvironment.sdkState.context
            ).isAlwaysConnectedMode

            if (alwaysConnected && requestQueue.isNotEmpty()) {
                // Request code 16 marks the queued logout request; only the first match is taken.
                requestQueue.values.firstOrNull { it.request!!.getRequestCode() == 16 }?.run {
                    logoutRequestHolder = this
                    Logger.d(
                        Pair.create(
                            "SipManager",
                            "getLogoutRequestHolderFromSipQueue"
                        ), "SIP",
                        "Exist logout request in request queue"
                    )
                }
            }

            if (logoutRequestHolder != null) {
                Logger.d(Pair.create(
                        "SipManager",
                        "handleError"
                    ),"SIP","handle connection error : logoutRequestHolder.getAccessNetCallBack() = " + logoutRequestHolder!!.provider
                )
                val logoutRequest = logoutRequestHolder!!.request
                // When the failed request is itself the logout request, it already received its
                // error above, so no second error is sent; the payload passed is the failed
                // request's context.
                if (logoutRequestHolder!!.provider != null && request!!.uuid != logoutRequest!!.uuid) {
                    Logger.d(
                        Pair.create(
                            "SipManager",
                            "handleError"
                        ),
                        "SIP",
                        "handle connection error : send TYPE_ERROR result with AccessNetCallBack for Logout Request"
                    )
                    ResultCallback.deliver(logoutRequestHolder!!.provider!!, 2, requestHolder)
                }

                Logger.d(
                    Pair.create(
                        "SipManager",
                        "handleError"
                    ),
                    "SIP",
                    "handle connection error : remove logoutRequest from queue"
                )
                // Removed whether or not an error was delivered, so the logout request is not
                // resent after reconnecting.
                handleRemoveRequestFromQueue(logoutRequest!!.uuid)
            }

            // An empty default makes isBlank true, which skips the scan below.
            val uuid: String = PreferenceStore.getPreferences(
                SdkEnvironment.sdkState.context).getStringLocked(
                "logout_message_display_uuid", "")

            var logoutMessageDisplayRequest: RequestContext? = null
            Logger.d(
                Pair.create("SipManager", "getLogoutMessageDisplayHolderFromQueue"), "SIP", "logoutRequestUUID = $uuid")
            if (!StringUtil.isBlank(uuid) && requestQueue.size > 0) {
                Logger.d(
                    Pair.create(
                        "SipManager",
                        "getLogoutMessageDisplayHolderFromQueue"
                    ), "SIP",
                    "mRequestQueue.size = " + requestQueue.size
                )
                // Logs each UUID it passes until the one stored in preferences is found.
                requestQueue.values.firstOrNull { key ->
                    Logger.d(
                        Pair.create(
                            "SipManager",
                            "getLogoutMessageDisplayHolderFromQueue"
                        ), "SIP",
                        "request uuid = " + key.request!!.uuid
                    )
                    key.request!!.uuid == uuid
                }?.run {
                    logoutMessageDisplayRequest = this
                    Logger.d(
                        Pair.create(
                            "SipManager",
                            "getLogoutMessageDisplayHolderFromQueue"
                        ), "SIP",
                        "Exist logout Message display request in request queue"
                    )
                }
            }

            if (logoutMessageDisplayRequest != null) {
                Logger.d(
                    Pair.create(
                        "SipManager",
                        "handleError"
                    ),
                    "SIP",
                    "handle connection error : logoutMessageDisplayRequest.getAccessNetCallBack() = " + logoutMessageDisplayRequest!!.provider
                )
                // Unlike the logout and user-disconnect cases, no UUID comparison is made before
                // sending this error.
                if (logoutMessageDisplayRequest!!.provider != null) {
                    Logger.d(
                        Pair.create(
                            "SipManager",
                            "handleError"
                        ),
                        "SIP",
                        "handle connection error : send TYPE_ERROR result with AccessNetCallBack for logout Message Display Request"
                    )
                    ResultCallback.deliver(logoutMessageDisplayRequest!!.provider!!, 2, requestHolder)
                }

                Logger.d(
                    Pair.create(
                        "SipManager",
                        "handleError"
                    ),
                    "SIP",
                    "handle connection error : remove logout Message Display Request from queue and failed request"
                )
                // handleRemoveRequest also deselects the UUID in RequestsProvider, but it neither
                // deletes the persisted copy nor frees currentRequestUuid.
                handleRemoveRequest(logoutMessageDisplayRequest!!.request!!.uuid)
            }

            var userDisconnectRequestHolder: RequestContext? = null

            if (requestQueue.size > 0) {
                // Request code 35 marks the queued user-disconnect request.
                requestQueue.values.firstOrNull { it.request!!.getRequestCode() == 35}?.run {
                    userDisconnectRequestHolder = this
                    Logger.d(
                        Pair.create("SipManager", "getUserDisconnectRequestHolderFromSipQueue"), "SIP",
                        "Exist user disconnect request in request queue"
                    )
                }
            }

            if (userDisconnectRequestHolder != null) {
                Logger.d(Pair.create("SipManager", "handleError"),"SIP","handle connection error : userDisconnectRequestHolder.getAccessNetCallBack() = " + userDisconnectRequestHolder!!.provider)
                val userDisconnectRequest = userDisconnectRequestHolder!!.request
                if (userDisconnectRequestHolder!!.provider != null && request!!.uuid != userDisconnectRequest!!.uuid) {
                    Logger.d(Pair.create("SipManager", "handleError"),"SIP","handle connection error : send TYPE_ERROR result with AccessNetCallBack for userDisconnect Request")
                    ResultCallback.deliver(userDisconnectRequestHolder!!.provider!!, 2, requestHolder)
                }

                Logger.d(Pair.create("SipManager", "handleError"),"SIP","handle connection error : remove userDisconnect Request from queue")
                handleRemoveRequestFromQueue(userDisconnectRequest!!.uuid)
            }

            val errorCodeForUpdateConnectionState: Int = requestHolder.retryCount
            // These are the same three retryCount values that suppressed the TYPE_ERROR above;
            // only they lead to the connection-closed handling.
            if (errorCodeForUpdateConnectionState == 23 || errorCodeForUpdateConnectionState == 17 || errorCodeForUpdateConnectionState == 24) {
                Logger.i(Pair.create("SipManager", "handleError"),"SIP","handle connection error : notify NETWORK_SIP_CONNECTION_CLOSED")
                setCurrentConnectionState("IDLE")
                val context: Context = SdkEnvironment.sdkState.context
                val userAuthenticated: Boolean = networkChecker.isUserAuthenticated(context)
                val preferences = PreferenceStore.getPreferences(context)
                val isBadDeviceErrorReceived: Boolean = preferences.getBooleanLocked("bad_device_error", false)
                val isOganizationErrorReceived: Boolean = preferences.getBooleanLocked("company_error_received", false)
                Logger.d(Pair.create("SipManager", "handleSipConnectionClosed"),"SIP",ConfigurationTextHelper.translate("Event 'NETWORK_SIP_CONNECTION_CLOSED' : isOganizationErrorReceived = ", isOganizationErrorReceived))
                // A retry is scheduled only for an authenticated user with neither a bad-device
                // nor a company error recorded.
                if (userAuthenticated && !isBadDeviceErrorReceived && !isOganizationErrorReceived) {
                    SipRetryManager.handleConnectionFailure(context)
                }
            }
        }
    }

    /**
     * Gives a blank UUID a random one, persists the request with RequestHelper.saveRequest and
     * posts event 8, which reaches the handler as message 7. A UUID already in the queue aborts
     * the call before saving. For example, a request with UUID "" is given a random UUID, saved
     * and posted.
     */
    fun addRequest(requestContext: RequestContext) {
        System.currentTimeMillis()
        val request = requestContext.request!!
        if (!StringUtil.isBlank(request.uuid) && requestQueue.containsKey(request.uuid)) {
            Logger.d(
                Pair.create(
                    "SipManager",
                    "addRequest"
                ),
                "SIP",
                "request with UUID" + request.uuid + "already in the queue, addition is aborted"
            )
        } else {
            if (StringUtil.isBlank(request.uuid)) {
                request.uuid = UUID.randomUUID().toString()
            }
            RequestHelper.saveRequest(requestContext)
            sendEvent(8, requestContext)
            Logger.d(
                Pair.create("SipManager", "addRequest"),
                "SIP_REQUEST|",
                "send event"
            )
        }
    }

    /**
     * Admits a posted request into the queue, but only on a DEVICE_SECURED device and for an
     * authenticated user, or for request code 19 without authentication. A failed check only logs
     * a warning and does not try to send. A new code 13 request is dropped when one is already
     * queued, yet sending is still attempted so the existing one moves on.
     */
    fun handleAddRequest(holder: Any?) {
        val requestHolder = holder as RequestContext
        val request = requestHolder.request
        if ("DEVICE_SECURED" == SecurityStatusChecker.instance.getSecurityStatus(SdkEnvironment.sdkState.context)
            && (networkChecker.isUserAuthenticated(SdkEnvironment.sdkState.context) || request!!.getRequestCode() == 19)
        ) {
            val requestCodeFromRequest: Int = request!!.getRequestCode()
            if (requestCodeFromRequest == 13) {
                for (entry in requestQueue.entries) {
                    val requestHolderOfInQueue = entry.value
                    if (requestHolderOfInQueue.request?.getRequestCode() == 13) {
                        Logger.w(Pair.create("SipManager", "handleAddRequest"),"SIP","Ignoring GetNewMessagesRequest because there already is one present")
                        trySendNextRequest(false)
                        return
                    }
                }
            }
            val message =
                "handleAddRequest: {" + "uuid:" + request.uuid + ", " + "type:" + request.getProtocolVersion() + ", " + "method:" + request.getChannel() + ", " + "class:" + request.javaClass.name + "}"
            Logger.i(
                Pair.create(
                    "SipManager",
                    "handleAddRequest"
                ),
                "SIP",
                message
            )

            // Keyed by UUID, so a request posted twice ends up queued once, keeping its original
            // position.
            if (!requestQueue.containsKey(request.uuid)) {
                requestQueue.put(request.uuid, requestHolder)
            } else {
                Logger.d(Pair.create("SipManager", "handleAddRequest"),"SIP","handleAddRequest: request already here uuid=" + request.uuid)
            }
            trySendNextRequest(false)
            return
        }
        Logger.w(Pair.create("SipManager", "handleAddRequest"),"SIP","Application is not active. Cannot send SIP message!")
    }

    /**
     * Blank UUIDs are ignored; otherwise event 9 reaches the handler as message 8.
     */
    fun removeRequest(str: String?) {
        if (StringUtil.isBlank(str)) {
            Logger.d(Pair.create("SipManager", "removeRequest"), "SIP", " uuid is empty")
        } else {
            sendEvent(9, str)
        }
    }

    /**
     * Removes the entry and deselects the UUID in RequestsProvider only if something was actually
     * removed. currentRequestUuid and the persisted copy are left as they were.
     */
    fun handleRemoveRequest(requestUuid: Any?) {
        val uuid = requestUuid as String?
        if (requestQueue.remove(uuid) != null) {
            val message = "removed request from queue: uuid=$uuid"
            Logger.d(
                Pair.create(
                    "SipManager",
                    "handleRemoveRequest"
                ), "SIP",
                message
            )
            RequestsProvider.getInstance().deselect(uuid)
        } else Logger.d(
            Pair.create(
                "SipManager",
                "handleRemoveRequest"
            ), "SIP",
            "not removed request from queue: uuid=" + uuid + " because not found"
        )
    }

    /**
     * Sets the flag, which only takes effect in trySendNextRequest once the queue is empty and
     * nothing is in flight; until then it stays pending.
     */
    fun handleDisconnectForWebChat() {
        Logger.d(Pair.create("SipManager", "handleDisconnectForWebChat"),"WEBCHAT","set shouldDisconnect to true and try send next request...")
        shouldDisconnect = true
        trySendNextRequest(false)
    }

    /**
     * Turns one incoming SIP request into a response or a task, but only on a DEVICE_SECURED
     * device. While services are blocked, and for message types the resolver recognises but cannot
     * build a task for, it sends a 488 refusal through event 12 with the JSON body
     * {"error":"REFUSED_MESSAGE"}. If the resolver itself is null, nothing is sent. Otherwise it
     * acquires the incoming wake lock and runs an IncomingSipRequestTask on the IO dispatcher.
     */
    fun handleIncomingRequest(requestEvent: Any?) {
        if (!"DEVICE_SECURED".equals(SecurityStatusChecker.instance.getSecurityStatus(
                SdkEnvironment.sdkState.context))
        ) {
            Logger.w(Pair.create("SipManager", "buildTask"),"SIP|SIP_REQUEST","Application is not active to receive SIP message!")
        } else {
            val event = requestEvent as RequestEvent
            val request = event.request
            if (request == null) {
                return
            }

            // A false flag on entry clears every waiting holder; after that the flag is reset to
            // false before this request is handled.
            if (!incomingBusy) {
                Logger.w(Pair.create("SipManager", "handleIncomingRequest"),"SIP","Previously received messages are stuck. Discard them")
                pendingIncoming.clear()
            }
            incomingBusy = false
            if (ServicesBlockingChecker.checkServicesBlocked()) {
                Logger.w(Pair.create("SipManager", "handleIncomingRequest"),"SIP","Abort processing incoming SIP request because application services are blocked")
                incomingBusy = true
                val errorJson = JSONObject()
                errorJson.put("error", "REFUSED_MESSAGE")
                sendEvent(12, RequestEventHolder(event, 488, errorJson.toString()))
            } else {
                // The cast is non-null, so a request without a MessageType header throws here.
                val serviceMessageTypeHeader = request.getHeader("MessageType") as ExtensionHeader
                val messageType = serviceMessageTypeHeader.value
                // For a "service" message (any letter case) the ServiceMessageType header is
                // passed as the first argument; for any other type it is null. For example,
                // MessageType "service" with ServiceMessageType "X" gives forRequest("X",
                // "service"), while MessageType "TEXT" gives forRequest(null, "TEXT").
                val protocolVersion = if ("SERVICE".equals(messageType, ignoreCase = true)) {
                        val serviceMessageType = request.getHeader("ServiceMessageType") as ExtensionHeader
                        serviceMessageType.value
                    }
                    else { null }

                val messageTypeResolver = ReceiveTaskFactories.forRequest(protocolVersion, messageType)
                // Holds the same header as above for service messages and the MessageType value
                // otherwise; it is the key that buildTask uses to pick a task.
                val serviceMethod =
                    if ("SERVICE".equals(messageType, ignoreCase = true)) {
                        val serviceMessageType2 = request.getHeader("ServiceMessageType") as ExtensionHeader
                        serviceMessageType2.value
                    } else {
                        val serviceMessageTypeHeader2 = request.getHeader("MessageType") as ExtensionHeader
                        serviceMessageTypeHeader2.value
                    }
                Logger.i(Pair.create("SipManager", "handleIncomingRequest"),"SIP","for serviceMessageType :  $serviceMethod")
                if (messageTypeResolver != null) {
                    val task = messageTypeResolver.buildTask(
                        SdkEnvironment.sdkState.context, serviceMethod)
                    if (task == null) {
                        Logger.w(Pair.create("SipManager", "handleIncomingRequest"),"SIP","Unrecognized request received : $serviceMethod")
                        incomingBusy = true
                        val errorJson2 = JSONObject()
                        errorJson2.put("error", "REFUSED_MESSAGE")
                        sendEvent(12, RequestEventHolder(event,488, errorJson2.toString()))
                    } else {
                        // Released in clearAllRequests.
                        WakeLockManager.getInstance(SdkEnvironment.sdkState.context).acquire(TaskType.SipManagerIncoming)
                        Logger.d(Pair.create("SipManager", "handleIncomingRequest"),"SIP","ReceiveTask built successfully for message $serviceMethod")
                        val incomingTask = IncomingSipRequestTask(request,
                                task,
                                handler,
                                ConversationIconCallback(this, serviceMethod, event, task, 5),
                                MultiTargetAction(this, serviceMethod, 11, event))
                        // Runs off the handler on ScopeHolder.scope, so a slow task does not block
                        // later queue events.
                        ScopeHolder.scope.launch(Dispatchers.IO) { incomingTask.run() }
                    }
                }
            }
        }
    }

    /**
     * Blank UUIDs are ignored; otherwise event 15 reaches the handler as message 14.
     */
    fun removeRequestFromQueue(uuid: String?) {
        if (StringUtil.isBlank(uuid)) {
            Logger.d(
                Pair.create("SipManager", "removeRequestFromQueue"), "SIP", " uuid is empty")
        } else {
            sendEvent(15, uuid)
        }
    }

    /**
     * Removes a queued request and deletes its persisted copy, freeing the in-flight slot if it
     * held this UUID. It does not call trySendNextRequest, so the next send waits for another
     * trigger.
     */
    fun handleRemoveRequestFromQueue(obj: Any?) {
        val uuid = obj as String?
        val message = "removed request from queue: uuid = $uuid"
        Logger.d(
            Pair.create(
                "SipManager",
                "handleRemoveRequestFromQueue"
            ), "SIP",
            message
        )

        if (!requestQueue.isEmpty() && requestQueue.containsKey(uuid)) {
            if (!StringUtil.isBlank(currentRequestUuid) && currentRequestUuid == uuid) {
                currentRequestUuid = null
            }

            val requestHolder = requestQueue.remove(uuid)
            if (requestHolder != null) {
                RequestHelper.deleteRequest(requestHolder)
                return
            }

            Logger.w(
                Pair.create("SipManager", "handleRemoveRequestFromQueue"),
                "SIP",
                "requestHolder is null"
            )
        }
    }

    /**
     * After a soft disconnect recorded by trySendNextRequest, it clears that flag and queues a
     * GetNewMessagesRequest, but only once the state is IDLE; while the state is still something
     * else, nothing happens. Without the flag, event 14 reaches the handler as message 13.
     */
    fun handleForceConnect() {
        val softDisconnectedReceived = PreferenceStore.getPreferences(
            SdkEnvironment.sdkState.context).getBooleanLocked("disconnected_for_webchat_synchronization", false)
        if (softDisconnectedReceived) {
            val currentConnectionState = synchronized(this) { connectionState }
            Logger.d(
                Pair.create("SipManager", "handleForceConnect"),
                "SIP",
                "[softDisconnectedReceived : " + softDisconnectedReceived + ", currentConnectionState : " + currentConnectionState + "]"
            )
            if ("IDLE" == currentConnectionState) {
                PreferenceStore.getPreferences(SdkEnvironment.sdkState.context).putString(
                    "disconnected_for_webchat_synchronization",
                    false.toString()
                )
                addRequest(
                    RequestContext(
                        GetNewMessagesRequest(SdkEnvironment.sdkState.context),
                        DataProvider(24), ResponseResolver(false)))
            }
        } else {
            sendEvent(14, null)
        }
    }

    /**
     * Counts the channel as closed unless the connection is both authenticated and alive, and in
     * that case queues a GetNewMessagesRequest with loaded set to false.
     */
    fun handleReconnect() {
        val isChannelSipClosed: Boolean = !(connection.isAuthenticated && connection.sipStack?.isAlive == true)
        Logger.d(
            Pair.create("SipManager", "handleReconnect"),
            "SIP",
            ConfigurationTextHelper.translate("handleReconnect : isChannelSipClosed = ", isChannelSipClosed)
        )
        if (isChannelSipClosed) {
            val getNewMessagesRequest = GetNewMessagesRequest(SdkEnvironment.sdkState.context)
            getNewMessagesRequest.loaded = false
            addRequest(RequestContext(getNewMessagesRequest, DataProvider(24), ResponseResolver(false)))
        }
    }

    /**
     * Acts only when requests are queued; a true argument lets trySendNextRequest skip its
     * network-availability check. The argument must be a Boolean.
     */
    fun handleWakeup(force: Any?) {
        if (requestQueue.size > 0) {
            val forceWakeup = force as Boolean
            Logger.d(
                Pair.create("SipManager", "handleWakeup"),
                "SIP",
                "handle wakeUp : try to send next request with forceWakeup = $forceWakeup"
            )
            trySendNextRequest(forceWakeup)
            return
        }
        Logger.d(
            Pair.create("SipManager", "handleWakeup"),
            "SIP",
            "ignore handle wakeUp when no pending request in queue"
        )
    }

}
