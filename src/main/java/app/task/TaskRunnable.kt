/*
 * Runs one of many unrelated jobs, chosen by the integer taskType, behind a single Runnable. Each
 * constructor stores its inputs in the untyped slots arg1, arg2 and arg3 in its own order. run()
 * casts those slots back to the types its branch expects, so a slot holding the wrong type fails
 * with a cast error only when run() executes. The branches post a Callable's result, reverse
 * geocode a position, start a view animation, send conversation admin and message events, update
 * an analytics device id, stop an emergency call timeout, start work, complete a future and
 * deliver a request result.
 */
package app.task

import android.animation.ValueAnimator
import android.content.Context
import android.os.Handler
import android.util.Pair
import android.view.View
import com.google.android.gms.common.api.internal.LifecycleCallback
import com.dormeren.smartms.lib.core.api.mybusiness.OnProcessUpdateListener
import com.dormeren.smartms.lib.core.api.mybusiness.STWExternalSystemParams
import com.dormeren.smartms.lib.core.api.mybusiness.STWMyBusinessExternalDBCallback
import com.dormeren.smartms.lib.core.api_ktx.messages.events.ConversationAdministratorUpdated
import com.dormeren.smartms.lib.core.api_ktx.messages.events.MessageReceived
import com.dormeren.smartms.lib.core.data.item.BaseMessage
import com.dormeren.smartms.lib.core.data.item.PhoneItem
import com.dormeren.smartms.lib.core.data.item.ThreadItem
import com.dormeren.smartms.lib.core.network.voip.STWPTTCall
import com.dormeren.smartms.lib.core.network.voip.STWVCall
import com.dormeren.smartms.lib.core.network.voip.VoipSessionManager
import com.dormeren.smartms.lib.core.service.FileStorageService
import com.dormeren.smartms.lib.core.service.EmojiMetadataHolder
import com.dormeren.smartms.lib.logger.Logger
import com.dormeren.smartms.lib.template.map.MapProvider
import com.dormeren.smartms.lib.template.map.Position
import com.dormeren.smartms.service.volley.VolleyError
import app.messaging2.MessagingManager
import app.geolocation.CountryCodeCallbackAdapter
import app.geolocation.DetailedAddressCallbackAdapter
import geolocation2.Callback2
import geolocation2.GeoCoderManager
import app.geolocation3.GeolocationManager
import utils.EmergencyCallUtils
import app.workdb.WorkProcessor
import app.workdb.WorkToken
import app.work.SnapshotParam
import app.concurrent.ErrorListener2
import app.concurrent.ResponseListener
import mybusiness.ExternalSystemRequest
import app.data.entity.ThreadEntity
import app.media3.MultiTypeHolder
import app.util.buffer.BufferedSource
import core.SdkEnvironment
import provider.TaskExecutorBase
import dispatch.TaskRunnableResult
import viewsupport.ViewAnimationState
import viewsupport.ViewCallbackRegistry
import analytics.AnalyticsClient
import analytics.SessionUtils
import identity.IdentitySnapshot
import database.DatabaseProvider
import transfer.AttachmentTransferOperation
import java.util.concurrent.Callable
import java.util.concurrent.CancellationException
import java.util.concurrent.locks.ReentrantReadWriteLock

class TaskRunnable : Runnable {
    /**
     * The slots are public and mutable, so callers may overwrite them after construction. run()
     * reads them only when it executes, and what each slot holds depends entirely on taskType.
     */
    @JvmField
    var arg3: Any? = null
    @JvmField
    var arg1: Any? = null
    @JvmField
    var arg2: Any? = null
    /**
     * Fixed at construction. Any value without its own branch in run() falls to the else branch,
     * which reports administrators removed.
     */
    @JvmField
    val taskType: Int

    /**
     * Selects type 3 and leaves every slot null, so the slots must be assigned before run();
     * otherwise the cast of arg3 to Handler fails.
     */
    constructor() {
        taskType = 3
    }

    override fun run() {
        when (taskType) {
            3 -> {
                var obj: Any? = null
                try {
                    // Any exception from the Callable is swallowed and leaves obj null, so the
                    // Handler still receives a kind-14 TaskRunnableResult with the
                    // TaskExecutorBase from arg1 and a null value.
                    obj = (arg2 as Callable<*>).call()
                } catch (e: Exception) {
                }
                (arg3 as Handler).post(TaskRunnableResult(14, arg1 as TaskExecutorBase, obj))
            }

            4 -> {
                val context: Context = SdkEnvironment.sdkState.context
                val listener = MultiTypeHolder(arg3 as GeoCoderManager, arg1 as CountryCodeCallbackAdapter, false, 3)
                // The !! throws NullPointerException when no map provider is returned, and the
                // exception leaves run() before any geocoding request is made.
                val provider: MapProvider = GeolocationManager.getMapProvider(context, "Map provider reverse geocoder service")!!
                val position = arg2 as Position
                provider.getCountryCode(context, position.latitude, position.longitude, listener)
            }

            // Same flow as type 4, but asks for a detailed address through a
            // GeoCoderResultListener wrapping the manager in arg3 and the adapter in arg1.
            5 -> {
                val context: Context = SdkEnvironment.sdkState.context
                val listener = GeoCoderResultListener(arg3 as GeoCoderManager, arg1 as DetailedAddressCallbackAdapter)
                val provider: MapProvider = GeolocationManager.getMapProvider(context, "Map provider reverse geocoder service")!!
                val position = arg2 as Position
                provider.handleDetailedAddressFromLocation(context, position.latitude, position.longitude, listener)
            }

            // Like type 5, but requests the plain address and wraps the Callback2 from arg1.
            6 -> {
                val context: Context = SdkEnvironment.sdkState.context
                val listener = GeoCoderResultListener(arg3 as GeoCoderManager, arg1 as Callback2<*>)
                val provider: MapProvider = GeolocationManager.getMapProvider(context, "Map provider reverse geocoder service")!!
                val position = arg2 as Position
                provider.handleAddressFromLocation(context, position.latitude, position.longitude, listener)
            }

            // The view is registered with the callback before start(), so the registration is
            // already in place when the animation begins.
            7 -> {
                ViewCallbackRegistry.register(arg2 as View?, arg1 as FileStorageService?)
                (arg3 as ValueAnimator).start()
            }

            8 -> {
                // The thread id is parsed to Int for this event, while the second notification
                // receives the raw string. A non-numeric id throws NumberFormatException before
                // either is sent, and both receive the same list from arg1 and string from arg3.
                MessagingManager.dispatch(ConversationAdministratorUpdated(java.lang.Integer.parseInt((arg2 as ThreadItem).getId()), arg1 as ArrayList<String>, arg3 as String, "conversation.recipient.become.admin"))
                app.messaging3.MessagingManager.notifyNewAdministratorsAssigned((arg2 as ThreadItem).getId(), arg3 as String, arg1 as ArrayList<String>)
            }

            // The ?. call skips everything when arg1 is null, and the context and list are passed
            // on even when null.
            9 -> {
                (arg1 as OnProcessUpdateListener?)?.processDeleted(arg2 as Context?, arg3 as List<Nothing>?)
            }

            // Nothing starts when the request's callback is null; otherwise the callback receives
            // arg1 and the templateUUID from the params in arg3.
            10 -> {
                ((arg2 as ExternalSystemRequest).callback as STWMyBusinessExternalDBCallback<*>?)?.startExternalDataActivity(arg1 as String?, (arg3 as STWExternalSystemParams).templateUUID)
            }

            12 -> {
                val analyticsClient: AnalyticsClient = arg2 as AnalyticsClient
                // When the options are blocked, the branch does nothing and the device id, storage
                // and identity stay untouched.
                if (!SessionUtils.isBlocked(analyticsClient.options)) {
                    // The client in arg2 takes the new id in memory, while the client in arg3
                    // persists it under the key device_id; a null id is passed through as is.
                    val uUIDString: String? = arg1 as String?
                    analyticsClient.deviceId = uUIDString
                    (arg3 as AnalyticsClient).storage.write("device_id", uUIDString)
                    // Replace only the device id, keeping the stored user id and properties
                    val identityStore = analyticsClient.identityContainer.store
                    // The lock is released in finally, so it is freed even if the cast throws, and
                    // the replacement snapshot is built only after the lock is released.
                    val lock = (identityStore.a as ReentrantReadWriteLock).readLock()
                    lock.lock()
                    val current: IdentitySnapshot = try {
                        identityStore.b as IdentitySnapshot
                    } finally {
                        lock.unlock()
                    }
                    // For example, a snapshot holding userId u, device id old and properties p
                    // becomes IdentitySnapshot(u, new id, p).
                    identityStore.i(IdentitySnapshot(current.userId, uUIDString, current.properties))
                }
            }

            15 -> {
                val message = arg1 as BaseMessage
                // Messages lacking either a thread id or a message id are ignored entirely.
                if (message.threadId != null && message.id != null) {
                    val threadId: Int = java.lang.Integer.parseInt(message.threadId)
                    val context = arg2 as Context
                    val thread: ThreadEntity? = DatabaseProvider.getInstance(context).threadDao().findById(threadId)
                    // Only a thread whose hidden value equals 1 suppresses the event. A missing
                    // thread row or any other value lets it through.
                    if (thread != null && thread.hidden == 1L) {
                        Logger.w(Pair.create("AlwaysConnectedNotificationManager", "showNotification"), "NOTIFICATION",
                            "showNotification : conversation is hidden no need any notification")
                    } else {
                        val phoneItem = arg3 as PhoneItem
                        // Both dispatchers get the phone item's international number and false;
                        // the ids are parsed to Int only for this first event.
                        MessagingManager.dispatchEvent(MessageReceived(java.lang.Integer.parseInt(message.threadId), java.lang.Integer.parseInt(message.id), false, phoneItem.internationalNumber, "message.received"))
                        app.messaging3.MessagingManager.notifyNewMessageReceived(message.threadId, message, phoneItem.internationalNumber, false)
                    }
                }
            }

            16 -> {
                val context = arg2 as Context?
                val sessionId = arg1 as String?
                val timer = arg3 as EmojiMetadataHolder
                Logger.i(Pair.create("VoipCallDelayTimer", "stopEmergencyCellularTimeOut"), "EMERGENCY",
                    "Stop emergency cellular timeout")
                // The handler and the pending timeout task are kept in the holder in arg3. The
                // task is removed and the handler reference cleared, so a second stop finds null
                // and skips the removal.
                val handler = timer.executorProvider as Handler?
                if (handler != null) {
                    val timeoutTask = timer.viewProvider as TaskRunnable?
                    if (timeoutTask != null) {
                        handler.removeCallbacks(timeoutTask)
                    }
                    timer.executorProvider = null
                }
                // The same session id serves as both lookup keys. The single-argument constructor
                // sets only arg3, so arg1 and arg2 must be assigned through the fields, or the
                // lookup and stop run with null.
                val call: STWVCall? = VoipSessionManager.getInstance().retrieveVCall(sessionId, sessionId)
                if (call != null) {
                    Logger.d(Pair.create("VoipCallDelayTimer", "stopEmergencyCellularTimeOut"), "EMERGENCY",
                        "sessionId = " + call.sessionID + " - localId = " + call.localID)
                    VoipSessionManager.stopVoipSession(context, call)
                }
                // The fallback number is fetched whenever fallback is allowed, but it is used only
                // when a call was found.
                if (EmergencyCallUtils.isAllowCallFallback()) {
                    val fallbackTarget = EmergencyCallUtils.getFallbackNumber()
                    if (call != null) {
                        // When fallback is enabled, a found STWPTTCall gets its fallback callback;
                        // any other call type is skipped.
                        val pttCall = call as? STWPTTCall
                        pttCall?.fallBackCallBack?.onFallback(fallbackTarget)
                    }
                }
            }

            // Passes the token and the transfer operation, either of which may be null, to the
            // processor's start.
            20 -> {
                val snapshotParam: WorkProcessor = arg2 as WorkProcessor
                snapshotParam.start(arg1 as WorkToken?, arg3 as AttachmentTransferOperation?)
            }

            // Completes the future held by the SnapshotParam according to how the
            // ResponseListener's run ends. A normal return sets null, CancellationException
            // cancels, and any other exception is recorded through setException.
            21 -> {
                val completer = arg2 as SnapshotParam
                try {
                    (arg1 as ResponseListener).run(arg3 as ErrorListener2)
                    // set returning false means the future was already completed, and this is
                    // treated as an error.
                    if (!(completer.future as ErrorListener2).set(null)) {
                        throw IllegalStateException("Cannot set the result of a completed task.")
                    }
                } catch (e10: CancellationException) {
                    if (!(completer.future as ErrorListener2).cancel()) {
                        throw IllegalStateException("Cannot cancel a completed task.")
                    }
                } catch (e11: Exception) {
                    completer.setException(e11)
                }
            }

            22 -> {
                val request = arg2 as BufferedSource
                // A canceled request is only finished: neither listener is called, and the
                // Runnable in arg3 does not run.
                if (request.canceled) {
                    request.finish()
                } else {
                    val result = arg1 as com.google.android.gms.internal.auth.k_2
                    // result.c selects the path. When it is null, result.b is delivered as the
                    // response body; otherwise it goes to errorListener.
                    val error = result.c as VolleyError?
                    if (error == null) {
                        val body = result.b as String?
                        val l = synchronized(request.lock) {
                            request.listener
                        }
                        l?.onResponse(body)
                    } else {
                        request.errorListener?.onErrorResponse(error)
                    }
                    // finish() runs after delivery on both paths, followed by the optional
                    // Runnable in arg3, which the two-argument constructor sets to null.
                    request.finish()
                    (arg3 as Runnable?)?.run()
                }
            }

            else -> {
                // Reached by every taskType without its own branch. It mirrors type 8 but reports
                // administrators removed, and a non-numeric thread id throws NumberFormatException
                // in the same way.
                MessagingManager.dispatch(ConversationAdministratorUpdated(java.lang.Integer.parseInt((arg2 as ThreadItem).getId()), arg1 as List<String>, arg3 as String, "conversation.recipient.no.longer.admin"))
                app.messaging3.MessagingManager.notifyAdministratorsRemoved((arg2 as ThreadItem).getId(), arg3 as String, arg1 as List<String>)
            }
        }
    }

    /**
     * The context goes into arg2, and arg1 and arg3 keep their names.
     */
    constructor(type: Int, context: Context?, arg1: Any?, arg3: Any?) {
        this.taskType = type
        this.arg1 = arg1
        this.arg2 = context
        this.arg3 = arg3
    }

    /**
     * arg1 is set to a fixed label string, and the callback goes into arg2.
     */
    constructor(arg3: Any?, callback: LifecycleCallback?, type: Int) {
        this.taskType = type
        this.arg3 = arg3
        this.arg2 = callback
        this.arg1 = "ConnectionlessLifecycleHelper"
    }

    /**
     * The parameter order is arg2, arg1, type, arg3, which differs from the neighbouring
     * constructors, so swapped arguments compile but fail in run().
     */
    constructor(arg2: Any?, arg1: Any?, type: Int, arg3: Any?) {
        this.taskType = type
        this.arg2 = arg2
        this.arg1 = arg1
        this.arg3 = arg3
    }

    /**
     * Stores the slots in arg3, arg2, arg1 order.
     */
    constructor(arg3: Any?, arg2: Any?, arg1: Any?, type: Int, flag: Boolean) {
        this.taskType = type
        this.arg3 = arg3
        this.arg2 = arg2
        this.arg1 = arg1
    }

    /**
     * Fixes type 16 and stores only the timer holder in arg3.
     */
    constructor(timer: EmojiMetadataHolder?) {
        this.taskType = 16
        this.arg3 = timer
    }

    /**
     * Fixes type 20, with the processor in arg2, the token in arg1 and the transfer operation in
     * arg3.
     */
    constructor(processor: WorkProcessor, token: WorkToken?, extras: AttachmentTransferOperation?) {
        this.taskType = 20
        this.arg2 = processor
        this.arg1 = token
        this.arg3 = extras
    }

    /**
     * Fixes type 22, with the request in arg2, the result in arg1 and no trailing Runnable.
     */
    constructor(request: BufferedSource?, result: com.google.android.gms.internal.auth.k_2?) {
        this.taskType = 22
        this.arg2 = request
        this.arg1 = result
        this.arg3 = null
    }

    /**
     * Fixes type 7, with the view in arg2, the callback in arg1 and the animator in arg3.
     */
    constructor(view: View?, state: ViewAnimationState?, callback: FileStorageService?, animator: ValueAnimator?) {
        this.taskType = 7
        this.arg2 = view
        this.arg1 = callback
        this.arg3 = animator
    }
}
