/*
 * Runs each SIP manager event in turn on the manager's handler thread and maps its code to a
 * SipManager call, a result delivery or an event bus post. A failure while handling a message is
 * logged and then goes through the recovery path in the catch block, which may also sleep the
 * thread. The finally block runs updateSipStatus after every message, whether it succeeded, failed
 * or had an unknown code.
 */
package app.sip

import android.annotation.SuppressLint
import android.os.Handler
import android.os.Message
import android.util.Pair
import app.prefs.PreferenceStoreFactory
import app.di.PreferenceStore
import com.dormeren.smartms.lib.logger.Logger
import core.SdkEnvironment
import events.BusEvent
import app.eventbus.MessageEventBusService as EventBus

/**
 * The handler is bound to the looper of manager.handlerThread, so handleMessage, and the error
 * counters it updates, run only on that one thread. A sleep in throttleOnErrors therefore stalls
 * every message queued behind the failing one.
 */
@SuppressLint("HandlerLeak")
internal class SipEventHandler(private val manager: SipManager) : Handler(manager.handlerThread.looper) {

    /**
     * Counts errors in the current window. It resets to 0 on the first error of a new window, so
     * that error counts as 0, not 1.
     */
    private var errorCount = 0L
    /**
     * Kept in milliseconds derived from System.nanoTime, so wall clock changes do not move the
     * window.
     */
    private var windowStartMillis = 0L

    /**
     * To avoid CPU consuming at max handling exceptions in handler, it waits until the end of the
     * current 60 seconds window, if more than 5 errors
     */
    private fun throttleOnErrors() {
        val now = System.nanoTime() / 1_000_000
        if (now - windowStartMillis > Companion.errorWindowMillis) {
            windowStartMillis = now
            errorCount = 0
        } else errorCount++
        if (errorCount > Companion.errorThreshold) {
            val delay = Companion.errorWindowMillis - (now - windowStartMillis)
            try {
                Logger.e(
                    Pair.create(SipManager::class.java.simpleName, "loopProtect"),
                    "SIP",
                    "Too many errors in handler in a short time, waiting $delay ms"
                )
                // This blocks the looper thread, so later messages wait until the window ends.
                Thread.sleep(delay)
            } catch (e: InterruptedException) {
                // Restores the interrupt flag that Thread.sleep cleared, so code later on this
                // thread can still see the interrupt.
                Thread.currentThread().interrupt()
            }
        }
    }

    @Suppress("NestedBlockDepth")
    override fun handleMessage(msg: Message) {
        // msg.what is the event code minus one (SipManager.sendEvent). An unknown code is logged
        // under its number and does nothing.
        val event = msg.what + 1
        Logger.d(
            Pair.create(SipManager::class.java.simpleName, "handleMessage"),
            "SIP",
            "Start processing handle message for event $event"
        )
        try {
            // The queue dump only runs when file logging is on, so normal runs skip walking the
            // queue.
            if (Logger.isFileLogEnabled()) {
                Logger.d(
                    Pair.create(SipManager::class.java.simpleName, "handleMessage"),
                    "SIP",
                    "Current request id: ${manager.currentRequestUuid ?: "null"}"
                )
                val requestQueue = manager.requestQueue
                if (requestQueue.isEmpty()) {
                    Logger.d(
                        Pair.create(SipManager::class.java.simpleName, "handleMessage"),
                        "SIP",
                        "Request queue: (empty)"
                    )
                } else {
                    // Logs one line per queued request with its uuid, channel and class name.
                    for (messageId in requestQueue.keys) {
                        val mgmContext = requestQueue[messageId]
                        Logger.d(
                            Pair.create(SipManager::class.java.simpleName, "handleMessage"),
                            "SIP",
                            "Request queue: [${mgmContext!!.request.uuid}] ${mgmContext.request.getChannel()} ${mgmContext.request.javaClass.name}"
                        )
                    }
                }
            }
            when (event) {
                // SUCCESS: the response body is in the context's label.
                1 -> {
                    val requestContext = msg.obj as RequestContext
                    // With no provider, the result is not delivered at all.
                    requestContext.provider?.let { ResultCallback.deliver(it, 0, requestContext) }
                }
                // AUTHENTICATION_FAILED
                2 -> {
                    val payload = msg.obj
                    manager.currentRequestUuid = null
                    // Cancels the retry coroutine and clears its scheduled flag, so no reconnect
                    // attempt follows an authentication failure.
                    SipRetryManager.stopRetry()
                    EventBus.getInstance().post(BusEvent(5, payload))
                }
                3 -> SipManager.onRequestSent(msg.obj)
                4 -> manager.handleError(msg.obj)
                5 -> manager.handleIncomingRequest(msg.obj)
                6 -> manager.clearCurrentRequest(msg.obj)
                7 -> manager.onReceiveFinished(msg.obj)
                8 -> manager.handleAddRequest(msg.obj)
                9 -> manager.handleRemoveRequest(msg.obj)
                10 -> manager.handleDisconnectForWebChat()
                11 -> manager.handleWakeup(msg.obj)
                // ADD_RESPONSE
                12 -> {
                    val holder = msg.obj as RequestEventHolder
                    // Only the first pending response is sent here. Later ones wait in
                    // pendingIncoming, so at most one response is in flight at a time.
                    manager.pendingIncoming.add(holder)
                    if (manager.pendingIncoming.size == 1) {
                        manager.connection.sendResponse(holder)
                    }
                }
                // the authentication request completed
                13 -> EventBus.getInstance().post(BusEvent(4, null))
                14 -> manager.handleReconnect()
                15 -> manager.handleRemoveRequestFromQueue(msg.obj)
                // ALWAYS_CONNECTED_MODE_CHANGED: the next send cycles the session
                16 -> {
                    // This path only ever sets the flag to true.
                    manager.alwaysConnected = true
                    manager.trySendNextRequest(false)
                }
                // DOUBLE_CRLF keep-alive, after a reconnect if the channel is closed
                17 -> {
                    // The reconnect comes first, so the keep-alive is written to the reconnected
                    // channel.
                    manager.handleReconnect()
                    manager.connection.sendDoubleCRLF()
                }
                18 -> manager.clearAllRequests(msg.obj)
                19 -> manager.handleForceConnect()
            }
        } catch (e: Exception) {
            Logger.e(
                Pair.create(SipManager::class.java.simpleName, "handleMessage"),
                e,
                "SIP",
                "Uncaught exception processing handle message"
            )
            // After any failure all requests are cleared and the thread is throttled, then the
            // code either reconnects, in always connected mode, or queues a wakeup.
            manager.clearAllRequests(false)
            throttleOnErrors()
            // The flavor setting and the remote AlwaysConnected flag are combined with OR, so
            // either one alone is enough to pick the reconnect branch. This is the same test that
            // SipRetryManager.handleConnectionFailure uses.
            val alwaysConnectedMode = PreferenceStoreFactory.getPreferences(SdkEnvironment.sdkState.context)
                .isAlwaysConnectedMode()
            val remoteAlwaysConnectedMode = PreferenceStore.getPreferences(SdkEnvironment.sdkState.context)
                .getBooleanLocked("AlwaysConnected", false)
            if (alwaysConnectedMode || remoteAlwaysConnectedMode) {
                manager.handleReconnect()
            } else {
                manager.sendEvent(11, false)
            }
        } finally {
            manager.updateSipStatus()
            Logger.d(
                Pair.create(SipManager::class.java.simpleName, "handleMessage"),
                "SIP",
                "End processing handle message for event $event"
            )
        }
    }

    companion object {
        /**
         * Sleeping starts when the count goes above this, which is on the sixth error within one
         * errorWindowMillis window.
         */
        private const val errorThreshold = 4
        private const val errorWindowMillis = 60_000L

    }
}
