package app.task

import android.content.Context
import android.util.Pair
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
import com.dormeren.smartms.lib.core.service.EmojiMetadataHolder
import com.dormeren.smartms.lib.logger.Logger
import com.dormeren.smartms.lib.template.map.MapProvider
import com.dormeren.smartms.lib.template.map.Position
import app.messaging2.MessagingManager
import app.geolocation.CountryCodeCallbackAdapter
import app.geolocation.DetailedAddressCallbackAdapter
import geolocation2.Callback2
import geolocation2.GeoCoderManager
import app.geolocation3.GeolocationManager
import utils.EmergencyCallUtils
import mybusiness.ExternalSystemRequest
import app.data.entity.ThreadEntity
import core.SdkEnvironment
import database.DatabaseProvider

/**
 * One Runnable that dispatches on taskType to one of the app's small jobs; arg1, arg2 and arg3
 * carry that job's inputs, and their meaning depends on taskType: 4, 5 and 6 ask the map
 * provider's reverse geocoder (country code, detailed address, address), 8 and any other type
 * announce conversation administrators added or removed, 9 tells a process listener about deleted
 * processes, 10 opens the external data screen of a MyBusiness external request, 15 announces a
 * received message unless its conversation is hidden, and 16 ends the emergency cellular timeout.
 * These are the live types of the R8-merged app.task.TaskRunnable, as a class of their own (its
 * other types, WorkManager/Volley/analytics internals, are built by no call).
 */
class AppTaskRunnable : Runnable {
    @JvmField
    var arg3: Any? = null
    @JvmField
    var arg1: Any? = null
    @JvmField
    var arg2: Any? = null
    @JvmField
    val taskType: Int

    override fun run() {
        when (taskType) {
            4 -> {
                val context: Context = SdkEnvironment.sdkState.context
                val listener = GeoCoderResultListener(arg3 as GeoCoderManager, arg1 as CountryCodeCallbackAdapter)
                // The !! makes the job throw at once when no map provider is available, before any
                // listener is called.
                val provider: MapProvider = GeolocationManager.getMapProvider(context, "Map provider reverse geocoder service")!!
                val position = arg2 as Position
                provider.getCountryCode(context, position.latitude, position.longitude, listener)
            }

            5 -> {
                val context: Context = SdkEnvironment.sdkState.context
                val listener = GeoCoderResultListener(arg3 as GeoCoderManager, arg1 as DetailedAddressCallbackAdapter)
                val provider: MapProvider = GeolocationManager.getMapProvider(context, "Map provider reverse geocoder service")!!
                val position = arg2 as Position
                provider.handleDetailedAddressFromLocation(context, position.latitude, position.longitude, listener)
            }

            6 -> {
                val context: Context = SdkEnvironment.sdkState.context
                val listener = GeoCoderResultListener(arg3 as GeoCoderManager, arg1 as Callback2<*>)
                val provider: MapProvider = GeolocationManager.getMapProvider(context, "Map provider reverse geocoder service")!!
                val position = arg2 as Position
                provider.handleAddressFromLocation(context, position.latitude, position.longitude, listener)
            }

            8 -> {
                // Both the event and the dispatcher parse or use the thread id; a non-numeric id
                // makes parseInt throw before the dispatcher is updated.
                MessagingManager.dispatch(ConversationAdministratorUpdated(java.lang.Integer.parseInt((arg2 as ThreadItem).getId()), arg1 as ArrayList<String>, arg3 as String, "conversation.recipient.become.admin"))
                app.messaging3.MessagingManager.notifyNewAdministratorsAssigned((arg2 as ThreadItem).getId(), arg3 as String, arg1 as ArrayList<String>)
            }

            9 -> {
                (arg1 as OnProcessUpdateListener?)?.processDeleted(arg2 as Context?, arg3 as List<Nothing>?)
            }

            10 -> {
                ((arg2 as ExternalSystemRequest).callback as STWMyBusinessExternalDBCallback<*>?)?.startExternalDataActivity(arg1 as String?, (arg3 as STWExternalSystemParams).templateUUID)
            }

            15 -> {
                val message = arg1 as BaseMessage
                // A message with no thread id or no id is ignored; both ids must be numeric
                // strings or parseInt throws.
                if (message.threadId != null && message.id != null) {
                    val threadId: Int = java.lang.Integer.parseInt(message.threadId)
                    val context = arg2 as Context
                    val thread: ThreadEntity? = DatabaseProvider.getInstance(context).threadDao().findById(threadId)
                    // Only hiddenState 1 suppresses the notification; a thread missing from the
                    // database is treated as visible.
                    if (thread != null && thread.hidden == 1L) {
                        Logger.w(Pair.create("AlwaysConnectedNotificationManager", "showNotification"), "NOTIFICATION",
                            "showNotification : conversation is hidden no need any notification")
                    } else {
                        val phoneItem = arg3 as PhoneItem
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
                // Pending timeout callbacks are removed and the handler cleared before the call is
                // stopped, so the timeout cannot fire on a call already being ended.
                timer.stopEmergencyCellularTimer()
                // The session id is passed for both lookup keys.
                val call: STWVCall? = VoipSessionManager.getInstance().retrieveVCall(sessionId, sessionId)
                if (call != null) {
                    Logger.d(Pair.create("VoipCallDelayTimer", "stopEmergencyCellularTimeOut"), "EMERGENCY",
                        "sessionId = " + call.sessionID + " - localId = " + call.localID)
                    VoipSessionManager.stopVoipSession(context ?: SdkEnvironment.sdkState.context, call)
                }
                if (EmergencyCallUtils.isAllowCallFallback()) {
                    val fallbackTarget = EmergencyCallUtils.getFallbackNumber()
                    if (call != null) {
                        // When fallback is enabled, a found call that is an STWPTTCall gets the
                        // fallback callback; any other call type is skipped here.
                        val pttCall = call as? STWPTTCall
                        pttCall?.fallBackCallBack?.onFallback(fallbackTarget)
                    }
                }
            }

            else -> {
                // This default branch handles any other taskType, including unexpected values, as
                // an admin removal.
                MessagingManager.dispatch(ConversationAdministratorUpdated(java.lang.Integer.parseInt((arg2 as ThreadItem).getId()), arg1 as List<String>, arg3 as String, "conversation.recipient.no.longer.admin"))
                app.messaging3.MessagingManager.notifyAdministratorsRemoved((arg2 as ThreadItem).getId(), arg3 as String, arg1 as List<String>)
            }
        }
    }

    constructor(type: Int, context: Context?, arg1: Any?, arg3: Any?) {
        this.taskType = type
        this.arg1 = arg1
        this.arg2 = context
        this.arg3 = arg3
    }

    constructor(arg2: Any?, arg1: Any?, type: Int, arg3: Any?) {
        this.taskType = type
        this.arg2 = arg2
        this.arg1 = arg1
        this.arg3 = arg3
    }

    /**
     * flag is accepted but never stored.
     */
    constructor(arg3: Any?, arg2: Any?, arg1: Any?, type: Int, flag: Boolean) {
        this.taskType = type
        this.arg3 = arg3
        this.arg2 = arg2
        this.arg1 = arg1
    }

    constructor(timer: EmojiMetadataHolder?) {
        this.taskType = 16
        this.arg3 = timer
    }
}
