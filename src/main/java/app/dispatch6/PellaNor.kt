/*
 * Implements many callback interfaces in one class, with the mode given at construction choosing
 * what onEvent does with an STWEvent; the other callbacks ignore mode. onEvent logs the event
 * type, matches the type string, and then either updates CallsMainManager or a notification
 * directly or launches work on a coroutine scope. The other methods supply an OkHttpClient,
 * forward KMS log lines, accept polygon clicks, turn audio panning into an
 * AudibleCallChangedEvent, pass permission requests to CallManagerState, fetch a static map API
 * key, and clear the top inset from the status bar insets.
 */
package app.dispatch6

import app.util.CommonUtil
import app.util.AlertHelper
import app.util.AlertType
import app.util.VoipCallUtil



import app.voip2.CallManager as CallManagerState

import app.call.notification.VoipNotificationManager

import app.notify2.CallsMainManager
import callsmain.EmergencyChangedTask
import callsmain.IncomingCallTask
import android.widget.Toast
import app.notify2.RenvaVelRequestCoroutine



import kotlinx.coroutines.launch

import kotlinx.coroutines.Dispatchers




import app.ptt.ChannelTailTimeHandler
import app.ptt.ChannelTailTimeManager










import javax.inject.Provider





import androidx.core.graphics.Insets
import androidx.core.view.OnApplyWindowInsetsListener
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat

import android.app.NotificationManager
import android.os.Build
import android.util.Pair
import android.view.View


import com.dormeren.mikeysakke.Log
import com.dormeren.smartms.MainApplication
import com.dormeren.smartms.lib.core.api.SmartMsSDK
import com.dormeren.smartms.lib.core.api.account.STWAccountManager
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper
import com.dormeren.smartms.lib.core.api_ktx.call.events.AudibleCallChangedEvent
import com.dormeren.smartms.lib.core.api_ktx.call.events.EmergencyChangedEvent
import com.dormeren.smartms.lib.core.api_ktx.call.events.RenvaVelRequestEvent
import com.dormeren.smartms.lib.core.api_ktx.call.events.ReceivedCallEvent
import com.dormeren.smartms.lib.core.api_ktx.events.STWEvent
import com.dormeren.smartms.lib.core.api_ktx.events.STWEventListener
import com.dormeren.smartms.lib.googlemap.IMapApiKeyCallback
import com.dormeren.smartms.lib.logger.Logger
import com.dormeren.smartms.voip.Audio
import com.dormeren.smartms.voip.Call
import com.dormeren.smartms.voip.Configuration
import com.dormeren.smartms.voip.audio.Panning
import com.dormeren.smartms.voip.call.CallAbstract


import okhttp3.OkHttpClient

import org.osmdroid.util.GeoPoint
import org.osmdroid.views.MapView
import org.osmdroid.views.overlay.Polygon
import kotlinx.coroutines.CoroutineScope

class PellaNor(val mode: Int) :
    OnApplyWindowInsetsListener,
    STWEventListener<STWEvent>,
    Polygon.OnClickListener,
    Provider<Any>,
    Log.LoggerInterface,
    IMapApiKeyCallback,
    Audio.TokenHolderCallback,
    Configuration.PermissionRequesterInterface {

    /**
     * Each call builds a new OkHttpClient, so no client is shared between two get calls.
     */
    override fun get(): Any {
        return OkHttpClient()
    }

    /**
     * Only the message is forwarded, at debug level under fixed KMS tags; level, file, line,
     * function and timestamp are dropped, and a null message logs nothing.
     */
    override fun log(level: Int, tag: String?, line: Int, file: String?, function: String?, timestamp: Long, message: String?) {
        if (message != null) {
            Logger.d(Pair.create("KmsManager", "KMS"), "KMS", message)
        }
    }

    /**
     * Every polygon click is reported as handled, so osmdroid does not pass it on to other
     * handlers.
     */
    override fun onClick(polygon: Polygon, view: MapView, point: GeoPoint): Boolean {
        return true
    }

    override fun onEvent(event: STWEvent) {

        // Modes 12, 13, 2, 10 and 11 are matched explicitly; every other mode, 0 included, falls
        // to the emergency branch.
        when (mode) {
            12 -> {
                val delegate = STWLoggerHelper.LOGGER
                val pair = Pair.create("CallsMainManager", "registerToCallEvents")
                var type = event.type
                delegate.d(pair, "VOIP", "received call event : $type")
                type = event.type
                val hashCode = type.hashCode()
                val invitationType = AlertType.VoIPSessionInvitation
                // The hash narrows the case first and string equality then confirms it; any type
                // outside the two incoming kinds is only logged.
                if (hashCode != -1604967768) {
                    if (hashCode != -1387782818) {
                        if (hashCode == 1126966185 && type == "incoming.call.received") {
                            val vCall = (event as ReceivedCallEvent.IncomingCallReceived).vCall
                            // The invitation alert is stopped before the incoming call is handled,
                            // in both incoming branches.
                            AlertHelper.getInstance(MainApplication.context).stopAlert(invitationType)
                            // jobRef starts empty and receives the Job only after launch returns,
                            // so IncomingCallTask gets a holder that later refers to its own job.
                            val jobRef = kotlin.jvm.internal.Ref.ObjectRef<kotlinx.coroutines.Job?>()
                            val mainApplicationCoroutineScope =
                                MainApplication.mMainApplicationCoroutineScope
                            jobRef.element = mainApplicationCoroutineScope.launch(Dispatchers.Main, block = IncomingCallTask(vCall, jobRef, null) as suspend CoroutineScope.() -> Unit)
                        }
                    } else {
                        type == "missed.call.received"
                    }
                } else if (type == "incoming_merged.call.received") {
                    val vCall1 = (event as ReceivedCallEvent.IncomingMergedCallReceived).vCall
                    AlertHelper.getInstance(MainApplication.context).stopAlert(invitationType)
                    val context = MainApplication.context
                    val applicationActive = SmartMsSDK.getInstance().isApplicationActive
                    val screenOn = (context.getSystemService(android.content.Context.POWER_SERVICE) as android.os.PowerManager).isInteractive
                    val locked = CommonUtil.isDeviceLocked(context)
                    // && binds tighter than ||, so the call screen opens when the app is active
                    // below API 29, or when it is active with the screen on and the device
                    // unlocked; for example, active on API 30 with the screen off shows the
                    // notification instead.
                    if (applicationActive && Build.VERSION.SDK_INT < 29 || applicationActive && screenOn && !locked) {
                        delegate.d(
                            Pair.create("VoipCallUtil", "handleIncomingMergedCall"),
                            "VOIP",
                            "startCallScreen"
                        )
                        VoipCallUtil.startCallScreen(
                            context,
                            vCall1.currentCallType,
                            vCall1.sessionIdentifier,
                            false,
                            false,
                            false
                        )
                    } else {
                        // Otherwise the merged call is shown as a notification for its session
                        // identifier.
                        VoipNotificationManager.getInstance(context).showNotification(vCall1.sessionIdentifier, true)
                    }
                }
            }
            13 -> {
                val delegate2 = STWLoggerHelper.LOGGER
                val pair2 = Pair.create("CallsMainManager", "subscribeToRestoreChannelEvent")
                var type = event.type
                delegate2.d(pair2, "VOIP", "eventType: $type")
                type = event.type
                // restoringChannel is raised on start and lowered on end, and only the end event
                // runs the custom-channel check, so that check sees restoration finished.
                if (type == "voip.channel.restore.started") {
                    CallsMainManager.restoringChannel = true
                } else if (event.type == "voip.channel.restore.ended") {
                    CallsMainManager.restoringChannel = false
                    CallsMainManager.checkIfNeedToConnectCustomChannel()
                }
            }
            2 -> {
                // Each event gets its own coroutine on ChannelTailTimeManager's scope, so onEvent
                // does not wait for the handler to finish.
                ChannelTailTimeManager.scope.launch { ChannelTailTimeHandler(event).run() }
            }
            10 -> {
                // The cast happens before the type check, so every event in this mode must be a
                // RenvaVelRequest or it throws.
                val renvaVelRequest = (event as RenvaVelRequestEvent.RenvaVelRequest).renvaVelRequest
                // Only this type counts as a new request; any other type is handled as a
                // cancellation, which removes the notification and informs CallsMainManager.
                if (event.type == "reach_back_request.received") {
                    val mainApplicationCoroutineScope2 =
                        MainApplication.mMainApplicationCoroutineScope
                    mainApplicationCoroutineScope2.launch(Dispatchers.Default) { RenvaVelRequestCoroutine(renvaVelRequest) }
                } else {
                    val s = MainApplication.context
                    // The notification tag is the reception time as text, paired with id 41, so
                    // cancel removes only a notification posted with that same tag and id.
                    val receptionTime = renvaVelRequest.receptionTime.toString()
                    (s.getSystemService("notification") as NotificationManager).cancel(receptionTime, 41)
                    STWLoggerHelper.LOGGER.d(
                        Pair.create("RenvaVelRequestReceivedNotification", "cancelNotification"),
                        "Call",
                        "Cancel renvaVelRequest Notification"
                    )
                    val currentCall = CallsMainManager.currentVoipCall
                    CallsMainManager.onRenvaVelRequestCancelled(renvaVelRequest)
                }
            }
            11 -> {
                // The message starts as a default string and is replaced for the two specific
                // failure types, so any other type shows the default; the ObjectRef lets the
                // launched lambda read the final value.
                val messageRef = kotlin.jvm.internal.Ref.ObjectRef<String>()
                messageRef.element = MainApplication.context.getString(2132018743)
                val type2 = event.type
                if (type2 == "reach_back_request.sent_dispatcher.failure") {
                    messageRef.element = MainApplication.context
                        .getString(2132018735)
                } else if (type2 == "reach_back_request.sent.failure") {
                    messageRef.element = MainApplication.context
                        .getString(2132018731)
                }
                val mainApplicationCoroutineScope3 =
                    MainApplication.mMainApplicationCoroutineScope
                // The toast is made and shown on Dispatchers.Main, because Toast needs a thread
                // with a Looper.
                mainApplicationCoroutineScope3.launch(Dispatchers.Main) { Toast.makeText(MainApplication.context, messageRef.element, Toast.LENGTH_LONG).show() }
            }
            else -> {
                val delegate = STWLoggerHelper.LOGGER
                val pair = Pair.create("CallsMainManager", "subscribeToEmergencyEvent")
                var type = event.type
                delegate.d(pair, "VOIP", "eventType: $type")
                type = event.type
                // Only emergency_changed events act here; every other type is just logged.
                if (type == "voip.session.emergency_changed") {
                    val emergencySession = (event as EmergencyChangedEvent).isEmergencySession
                    delegate.d(
                        Pair.create("CallsMainManager", "subscribeToEmergencyEvent"),
                        "VOIP",
                        "isEmergency: $emergencySession"
                    )
                    val mainApplicationCoroutineScope4 =
                        MainApplication.mMainApplicationCoroutineScope
                    // The new emergency flag is handed to EmergencyChangedTask on the main
                    // dispatcher.
                    mainApplicationCoroutineScope4.launch(Dispatchers.Main, block = EmergencyChangedTask(emergencySession, null) as suspend CoroutineScope.() -> Unit)
                }
            }
        }
    }

    override fun onUpdate(panning: Panning?, ca: CallAbstract?) {
        // A null or non-Call value is ignored, so nothing is dispatched for it.
        if (ca != null && ca is Call) {
            var callId = (ca as Call).localId
            // localId is preferred and sessionId is used only when localId is empty.
            if (callId.length == 0) {
                callId = (ca as Call).sessionId
            }
            Logger.i(
                Pair.create("CallManagerKt", "TokenHolderCallback"), "VOIP",
                "dispatch new Audible Call : callId = $callId"
            )
            val events = CallManagerState
            // panning is asserted non-null, so a Call with null panning throws
            // NullPointerException; LEFT maps to 2, RIGHT to 1, BOTH to 3 and anything else to 0,
            // so RIGHT dispatches AudibleCallChangedEvent(callId, 1).
            val eventPanning = when (panning!!) {
                Panning.LEFT -> 2
                Panning.RIGHT -> 1
                Panning.BOTH -> 3
                else -> 0
            }
            events.dispatch(AudibleCallChangedEvent(callId, eventPanning))
        }
    }

    override fun requestPermission(
        permission: String,
        callback: Configuration.OnRequestPermissionResultCallback?
    ) {
        Logger.d(
            Pair.create("CallManagerKt", "setPermissionRequester"), "VOIP|VOIP_Call",
            "permission = $permission"
        )
        // Forwarding is skipped when no permissionsCallback is set, but the result callback is
        // stored anyway and replaces any earlier one, so only the latest request's callback can
        // get a result.
        CallManagerState.permissionsCallback?.requestPermission(permission)
        CallManagerState.permissionResultCallback = callback
    }

    override fun staticMapApiKey(): String? {
        // The account manager is asked for the key, with the context and a string resource passed
        // in.
        return STWAccountManager.getInstance().getGoogleStaticMapsApiKey(
            MainApplication.context,
            MainApplication.context
                .getString(2132017315)
        )
    }

    override fun onApplyWindowInsets(view: View, insets: WindowInsetsCompat): WindowInsetsCompat {
        // The default handling runs first and its result is then edited, so only the top edge
        // changes and left, right and bottom pass through unchanged.
        val defaultInsets = ViewCompat.onApplyWindowInsets(view, insets)

        val insets2: WindowInsetsCompat

        if (Build.VERSION.SDK_INT >= 30) {
            // Re-apply the status bar insets with the top edge cleared.
            val statusBars = defaultInsets.getInsets(1)
            val builder: WindowInsetsCompat.Builder
            if (Build.VERSION.SDK_INT >= 30) {
                builder = WindowInsetsCompat.Builder(defaultInsets)
            } else if (Build.VERSION.SDK_INT >= 29) {
                builder = WindowInsetsCompat.Builder(defaultInsets)
            } else {
                builder = WindowInsetsCompat.Builder(defaultInsets)
            }
            val right: Int = statusBars.right
            val bottom = statusBars.bottom
            // For example, status bar insets (10, 63, 10, 5) become (10, 0, 10, 5), and (0, 63, 0,
            // 0) become all zero.
            val statusBarInsets = Insets.of(statusBars.left, 0, right, bottom)
            builder.setInsets(1, statusBarInsets)
            insets2 = builder.build()
        } else {
            // Below API 30 the system window insets, which include the status bar, are replaced
            // with a top of 0 and the other three sides kept.
            insets2 = defaultInsets.replaceSystemWindowInsets(
                defaultInsets.systemWindowInsetLeft,
                0,
                defaultInsets.systemWindowInsetRight,
                defaultInsets.systemWindowInsetBottom
            )
        }
        return insets2
    }

}
