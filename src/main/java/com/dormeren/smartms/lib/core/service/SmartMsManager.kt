package com.dormeren.smartms.lib.core.service

import app.main.ScreenOnOffManager
import account.AccountManager
import android.app.Application
import android.content.BroadcastReceiver
import android.content.Context
import android.util.Pair
import app.account2.UserAvailabilityListener
import app.call5.CallManager
import app.call5.ServiceStarter
import app.di.PreferenceStore
import app.eventbus.MessageEventBusService
import app.geolocation.GeolocationManager
import app.messaging2.ForceClosedChannelCallback
import app.receiver.MultiEventReceiver
import app.receiver2.ApplicationLifecycleTracker
import app.receiver2.SystemSettingLocationProviderChangeReceiver
import app.settings2.CugSettingsRareTask2
import app.sip.SipManager
import app.timer.TaskExecutor
import app.valviro.ValviRoManager
import com.dormeren.smartms.lib.core.api.account.settings.STWAccountSettings
import com.dormeren.smartms.lib.core.api.call.STWCallManager
import com.dormeren.smartms.lib.core.network.voip.VoipSessionManager
import com.dormeren.smartms.lib.core.service.receiver.BootCompleteReceiver
import com.dormeren.smartms.lib.logger.Logger
import core.SdkEnvironment
import org.json.JSONException
import org.json.JSONObject

/**
 * The SDK's service manager. SdkEnvironment.initServices registers its receivers, bus observers,
 * availability and lifecycle listeners once per process (initialized); stop undoes that. The
 * account and connection code stops and resumes the SDK services through it.
 */
object SmartMsManager {

    @JvmField
    var initialized = false

    @JvmField
    var bootCompleteReceiver: BootCompleteReceiver? = null

    @JvmField
    var locationProviderReceiver: SystemSettingLocationProviderChangeReceiver? = null

    @JvmField
    var headsetReceiver: MultiEventReceiver? = null

    @JvmField
    var bluetoothReceiver: MultiEventReceiver? = null

    /** Mode 0: MessageEvent; mode 1: BusEvent. */
    @JvmField
    val eventObserver = SmartMsEventObserver(this, 0)

    @JvmField
    val statusObserver = SmartMsEventObserver(this, 1)

    @JvmField
    val userAvailabilityListener = UserAvailabilityListener(this, 1)

    @JvmField
    val lifecycleListener = AppStateCallback(this)

    @JvmStatic
    fun getInstance(): SmartMsManager = this

    /** Starts the SIP and call services of the application (ServiceStarter modes 0 and 2). */
    @JvmStatic
    fun startServices() {
        val context = SdkEnvironment.sdkState.context
        Logger.d(Pair.create("SmartMsManager", "start"), "SERVICE", "start services")
        TaskExecutor.execute(ServiceStarter(CallManager.getInstance(), context, 0))
        TaskExecutor.execute(ServiceStarter(CallManager.getInstance(), context, 2))
    }

    /** Starts the services that need a signed-in user; nothing runs without one. */
    @JvmStatic
    fun initializeLoggedInServices() {
        val context = SdkEnvironment.sdkState.context
        if (!AccountManager.isUserAuthenticated(context)) {
            return
        }
        GeolocationManager.instance!!.handleStartGeolocationEvent(context)
        GeolocationManager.instance!!.handleStartGeolocationBeaconEvent(context)
        VoipSessionManager.getInstance().checkVoipAlwaysConnectedMode(context)
    }

    /** The geolocation rules depend on the user availability, so they are evaluated again. */
    @JvmStatic
    fun handleUserAvailability() {
        GeolocationManager.instance!!.handleStartGeolocationEvent(SdkEnvironment.sdkState.context)
    }

    /** Back in the foreground: a manager stopped meanwhile is started again. */
    fun force() {
        if (!initialized) {
            SdkEnvironment.initServices()
        }
    }

    fun onAccountRegistered() {
        initializeLoggedInServices()
        startChannelAlreadyForceClosed()
    }

    fun onMessageEvent(action: Int, data: Any?) {
        val context = SdkEnvironment.sdkState.context
        when (action) {
            // The SIP authentication was refused (SipEventHandler, AUTHENTICATION_FAILED): data is the
            // server's answer, whose "error" names the refusal.
            5 -> LoginAuthenticationHandler.getInstance().handleAuthenticationFail(context, data, authenticationError(data))
            // The SIP authentication was accepted (SipEventHandler, event 13): a password login under way completes.
            4 -> LoginAuthenticationHandler.getInstance().handleAuthenticationSuccess()
            // A CugSettingsRare request was stored as a sync row (ParseRequestTask, sync type 7): its
            // sync task applies it and tells the CUG settings listeners.
            157 -> CugSettingsRareTask2(context).syncData(context)
            // A CugSettingsFrequent request was stored as a sync row (sync type 6): its sync task applies it
            // (SynchronizeWithOtherDevices, availability, ...).
            156 -> app.settings2.CugSettingsFrequentTask(context).syncData(context)
            // The organization's subscribers (CugSubscribers, sync type 9) are stored as company contacts.
            159 -> app.contacts4.CugSubscribersSyncTask(context).syncData(context)
            // The organization's groups (CugGroups, sync type 8) are stored as company group contacts.
            158 -> app.contacts4.CugGroupsSyncTask(context).syncData(context)
            // A page of a conversation's messages (MessagesList, sync type 18; the answer to a ConversationRequest) is
            // stored in that conversation.
            31 -> app.webchat.RemoteDataSyncTask(context).syncData(context)
            // The user's conversations kept by the server (ConversationsList, sync type 2) get their server ids.
            2 -> f.t.a.l.d.j.g.m.a.ConversationsListTask(context).syncData(context)
            // The organization's process templates (ProcessTemplates, sync type 3) are stored and their packages downloaded.
            3 -> app.template.download.TemplatesSyncTask(context).syncData(context)
            // The user's My Rules packages (MyRulesPackageList, sync type 14) are stored and the My Rules module set up.
            328 -> app.myrules.MyRulesPackageListSyncTask(context).syncData(context)
            // A call the server announced (VoipSessionInvitation, SipReceiveTask's tag 344) is shown as an incoming call.
            344 -> (data as? com.dormeren.smartms.lib.core.network.voip.STWVCall)?.let { app.voip2.CallSessionRegistry.onIncomingCall(it) }
            // The server ended a call (VoipSessionEnd, ReceiveTask's tag 36): data is its Parameters, whose local id names the
            // missed session kept; the call still ringing under its session id is ended.
            36 -> com.dormeren.smartms.lib.core.data.provider.VoipSessionProvider.instance.getVoipSessionByLocalId((data as? com.dormeren.smartms.voip.call.Parameters)?.localId)
                ?.let { VoipSessionManager.getInstance().handleVoipSessionEnd(it) }
            // Another user asks where this one is (SubscriberDataRequest, SipReceiveTask's tag 34): data is the asker (swfrom).
            34 -> geolocation2.GeolocRequestHelper.handleSubscriberDataRequestReceived(context, data as String?)
            // The lone worker settings changed (CugSettingsRareTask.dispatchValviRoChanged): the lone worker service follows them.
            143 -> ValviRoManager.lwManagerInstance.handleValviRoFeaturesChanged(context, data as com.dormeren.smartms.lib.core.data.sync.item.ValviRoSettings.ValviRoProfileResult?)
            // The PDF of a forwarded process is ready (ProcessPdfReady, DataReceiveTask's tag 55; data: its headers) or
            // could not be made (ProcessPdfFailure, ProcessReceiveTask's tag 54; data: the process id).
            55 -> (data as? Map<*, *>)?.let { app.mybusiness.ProcessForwardManager.getInstance().handleProcessPdfReady(it) }
            54 -> app.mybusiness.ProcessForwardManager.getInstance().handleProcessPdfFailure(data as String?)
            // A new version of a process was stored (ProcessUpdated, SipRequestTask's tag 63; data: its ProcessId and
            // Action): the process listeners (MainManager's, the open form's) hear of it as a MyBusinessProcessUpdated.
            63 -> ((data as? Pair<*, *>)?.first as? String)?.let { processUUID ->
                com.dormeren.smartms.lib.core.internal_ktx.mybusiness.ProcessManager.dispatchEvent(
                    com.dormeren.smartms.lib.core.api_ktx.mybusiness.events.MyBusinessProcessUpdated(processUUID, (data as Pair<*, *>).second as String? ?: ""))
            }
            // The lead of a process taken or given back (ProcessOwnerRequestSuccess, ProcessReceiveTask's tag 53; data: its
            // ProcessId, blank when the task wrote nothing): the process listeners hear of it as a MyBusinessProcessOwnSuccess.
            53 -> (data as? String)?.takeIf { it.isNotBlank() }?.let { processUUID ->
                com.dormeren.smartms.lib.core.internal_ktx.mybusiness.ProcessManager.dispatchEvent(
                    com.dormeren.smartms.lib.core.api_ktx.mybusiness.events.MyBusinessProcessOwnSuccess(processUUID))
            }
            else -> Logger.d(Pair.create("SmartMsManager", "onMessageEvent"), "MESSAGE", "unhandled event action = $action")
        }
    }

    /** The "error" of a refused authentication's JSON answer; null when it has none. */
    private fun authenticationError(answer: Any?): String? {
        val text = answer as? String
        if (text.isNullOrBlank()) {
            return null
        }
        return try {
            JSONObject(text).optString("error", null)
        } catch (e: JSONException) {
            null
        }
    }

    /**
     * Starts the signed-in services and opens the SIP session: a new-messages request, queued while the
     * channel is closed (SipManager.handleReconnect), makes the connection authenticate first, and the
     * server then sends the synchronization (CugSettingsRare).
     */
    fun startSynchronization() {
        initializeLoggedInServices()
        SipManager.getInstance().sendEvent(14, null)
    }

    /** Restarts the channels saved by VoipSessionManager.saveForceClosedChannels. */
    fun startChannelAlreadyForceClosed() {
        val context = SdkEnvironment.sdkState.context
        val ids = PreferenceStore.getPreferences(context).getString("channels_sessions_ids_force_stopped", null)
        if (ids.isNullOrBlank()) {
            return
        }
        Logger.d(Pair.create("SmartMsManager", "startChannelAlreadyForceClosed"), "VOIP", "restart channels $ids")
        val callback = ForceClosedChannelCallback(this)
        for (channelId in ids.split(",")) {
            if (channelId.isNotBlank()) {
                SipVoipManager.getInstance().startVoipGroupCall(context, channelId.trim(), false, callback)
            }
        }
    }

    /** Ends every call and stops the VoIP, lone worker and geolocation services (account errors). */
    fun stopAllCalls(context: Context) {
        VoipSessionManager.saveForceClosedChannels()
        STWCallManager.getInstance().stopAllCalls(context)
        VoipSessionManager.getInstance().unregisterAcmUA(true)
        ValviRoManager.lwManagerInstance.stopValviRo(context)
        GeolocationManager.instance!!.handleStopGeolocationEvent(context)
        GeolocationManager.instance!!.handleStopGeolocationBeaconEvent(context)
    }

    fun stopAllCalls2(context: Context) {
        stopAllCalls(context)
    }

    /** Undoes SdkEnvironment.initServices and stops the services. */
    fun stop() {
        Logger.d(Pair.create("SmartMsManager", "stop"), "SERVICE", "stop SmartMsManager")
        val context = SdkEnvironment.sdkState.context
        stopAllCalls(context)
        TaskExecutor.execute(ServiceStarter(CallManager.getInstance(), context, 1))
        TaskExecutor.execute(ServiceStarter(CallManager.getInstance(), context, 3))
        if (!initialized) {
            return
        }
        initialized = false
        MessageEventBusService.getInstance().unregister(eventObserver)
        MessageEventBusService.getInstance().unregister(statusObserver)
        STWAccountSettings.instance.unregisterToUserAvailability(userAvailabilityListener)
        ApplicationLifecycleTracker.getInstance(context as Application).listeners.remove(lifecycleListener)
        for (receiver in listOf<BroadcastReceiver?>(bootCompleteReceiver, headsetReceiver, bluetoothReceiver,
                locationProviderReceiver?.receiver as BroadcastReceiver?)) {
            if (receiver != null) {
                try {
                    context.unregisterReceiver(receiver)
                } catch (e: IllegalArgumentException) {
                    // not registered
                }
            }
        }
        ScreenOnOffManager.unregisterScreenReceiver(context)
        bootCompleteReceiver = null
        headsetReceiver = null
        bluetoothReceiver = null
        locationProviderReceiver = null
    }
}
