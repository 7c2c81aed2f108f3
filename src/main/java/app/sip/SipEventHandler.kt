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

@SuppressLint("HandlerLeak")
internal class SipEventHandler(private val manager: SipManager) : Handler(manager.handlerThread.looper) {

    private var errorCount = 0L
    private var windowStartMillis = 0L

    /**
     * To avoid CPU consuming at max handling exceptions in handler, it waits until the end of the
     * current 60 seconds window, if more than 5 errors
     */
    private fun throttleOnErrors() {
        // nanoTime is monotonic, so a change to the wall clock cannot move the window.
        val now = System.nanoTime() / 1_000_000
        // A new 60 second window starts once the old one has passed. Inside a window each error
        // adds one, so the sleep begins from the sixth error in the window, when the count passes
        // 4.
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
                // This sleeps the handler thread for the rest of the window, so every queued SIP
                // event waits. An interrupt ends the sleep early and the interrupt flag is set
                // again.
                Thread.sleep(delay)
            } catch (e: InterruptedException) {
                Thread.currentThread().interrupt()
            }
        }
    }

    @Suppress("NestedBlockDepth")
    override fun handleMessage(msg: Message) {
        // msg.what must be an ordinal of LifecycleEvents. This line is outside the try, so a bad
        // value throws out of handleMessage.
        val event = LifecycleEvents.values()[msg.what]
        Logger.d(
            Pair.create(SipManager::class.java.simpleName, "handleMessage"),
            "SIP",
            "Start processing handle message for event ${event.name}"
        )
        try {
            if (Logger.isFileLogEnabled()) {
                Logger.d(
                    Pair.create(SipManager::class.java.simpleName, "handleMessage"),
                    "SIP",
                    "Current request id: ${manager.currentRequestUuid?.let { false }
                        ?: "null"}"
                )
                val requestQueue = manager.requestQueue
                if (requestQueue.isEmpty()) {
                    Logger.d(
                        Pair.create(SipManager::class.java.simpleName, "handleMessage"),
                        "SIP",
                        "Request queue: (empty)"
                    )
                } else {
                    for (messageId in requestQueue.keys) {
                        val mgmContext = requestQueue[messageId]
                        Logger.d(
                            Pair.create(SipManager::class.java.simpleName, "handleMessage"),
                            "SIP",
                            "Request queue: [${mgmContext!!.request.id}] ${mgmContext.request.description()} ${mgmContext.request.javaClass.name}"
                        )
                    }
                }
            }
            when (event) {
                LifecycleEvents.RequestSent -> {
                    val requestContext = msg.obj as RequestContext
                    requestContext.listener?.onRequestResult(0, requestContext)
                }
                LifecycleEvents.Connected -> {
                    val payload = msg.obj
                    // Clearing the current request and stopping the retry loop before posting the
                    // event keeps a late retry from reconnecting a session that is already up.
                    manager.currentRequestUuid = null
                    SipRetryManager.stopRetry()
                    EventBus.getInstance().post(BusEvent(5, payload))
                }
                LifecycleEvents.Dns -> manager.handleDnsResolved(msg.obj)
                LifecycleEvents.Authenticated -> manager.handleAuthenticated(msg.obj)
                LifecycleEvents.Error -> manager.handleError(msg.obj)
                LifecycleEvents.IncomingSipError -> manager.onReceiveFinished(msg.obj)
                LifecycleEvents.AddRequest -> manager.handleAddRequest(msg.obj)
                LifecycleEvents.RemoveRequest -> manager.handleRemoveRequest(msg.obj)
                LifecycleEvents.RemoveRequestForClient -> manager.handleRemoveRequestForClient(msg.obj)
                LifecycleEvents.RequestTimeout -> manager.handleRequestTimeout()
                LifecycleEvents.Disconnect -> manager.disconnect(msg.obj)
                LifecycleEvents.IncomingMessage -> {
                    val incomingMessage = msg.obj as RequestEventHolder
                    // Only the first pending message is processed here. Later ones wait in
                    // pendingIncoming, so at most one incoming message is handled at a time.
                    manager.pendingIncoming.add(incomingMessage)
                    if (manager.pendingIncoming.size == 1) {
                        manager.connection.process(incomingMessage)
                    }
                }
                LifecycleEvents.DisconnectForWebChat -> manager.handleDisconnectForWebChat()
                LifecycleEvents.Reconnect -> manager.handleReconnect()
                LifecycleEvents.Wakeup -> manager.handleWakeup(msg.obj)
                LifecycleEvents.Shutdown -> {
                    com.google.android.gms.internal.auth.l.c(SdkEnvironment.sdkState.context)
                    manager.isStopped = true
                    manager.closeConnection(false)
                }
                LifecycleEvents.ForceConnect -> {
                    manager.handleReconnect()
                    manager.connection.connect()
                }
                LifecycleEvents.ClearQueue -> manager.clearAllRequests(msg.obj)
                LifecycleEvents.CheckConnection -> manager.checkConnection()
            }
        } catch (e: Exception) {
            Logger.e(
                Pair.create(SipManager::class.java.simpleName, "handleMessage"),
                e,
                "SIP",
                "Uncaught exception processing handle message"
            )
            // After any failure all requests are cleared and the thread is throttled, then the
            // code either reconnects, in always connected mode, or queues a Disconnect.
            manager.clearAllRequests(false)
            throttleOnErrors()
            val alwaysConnectedMode = PreferenceStoreFactory.getInstance(SdkEnvironment.sdkState.context)
                .isAlwaysConnectedModeFlavor()
            val remoteAlwaysConnectedMode = PreferenceStore.getInstance(SdkEnvironment.sdkState.context)
                .getBooleanLocked("AlwaysConnected", false)
            if (alwaysConnectedMode || remoteAlwaysConnectedMode) {
                manager.handleReconnect()
            } else {
                manager.sendEvent(LifecycleEvents.Disconnect, false)
            }
        } finally {
            // This runs on success and on failure so the SIP status always reflects the result of
            // the event.
            manager.updateSipStatus()
            Logger.d(
                Pair.create(SipManager::class.java.simpleName, "handleMessage"),
                "SIP",
                "End processing handle message for event ${event.name}"
            )
        }
    }

    companion object {
        private const val errorThreshold = 4
        private const val errorWindowMillis = 60_000L

    }
}
