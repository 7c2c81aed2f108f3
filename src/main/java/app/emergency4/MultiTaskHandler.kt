/*
 * Routes work by the integer kind fixed at construction, so one class can act as an event
 * listener, a URL provider and a callback URL source. onEvent sends each STWEvent to the branch
 * for that kind: TPL accessory updates over BLE or USB, a vibration-device check, MyRules setup or
 * teardown, or clearing the PTT floor queue. getUrl builds an endpoint from the ContactsUpdater
 * base URL, with the path chosen by kind, while getURL ignores kind. Several branches read and
 * write shared state on TplBleDeviceHandler and TplUsbHandler, so listeners of different kinds act
 * on the same objects.
 */
package app.emergency4

import android.util.Pair
import com.google.android.gms.internal.auth.BleAccessoryHandler
import com.dormeren.smartms.MainApplication
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper
import com.dormeren.smartms.lib.core.api_ktx.call.STWCallApi
import com.dormeren.smartms.lib.core.api_ktx.call.events.AudibleCallChangedEvent
import com.dormeren.smartms.lib.core.api_ktx.events.STWEvent
import com.dormeren.smartms.lib.core.api_ktx.events.STWEventListener
import com.dormeren.smartms.lib.core.api_ktx.myrules.events.MyRulesStatusEvents
import com.dormeren.smartms.lib.hardware.api.bluetooth.ble.contract.BleDeviceHandler
import com.dormeren.smartms.myrules.MyRulesManager
import app.device.TplUsbHandler
import app.giphy.util.ContactsUpdater
import ptt.queuing.PttQueuingManager
import callbacks2.MyRulesSetup
import app.webbridge.PackageListSubscription
import net.gotev.uploadservice.http.CallbackUrlSource

// kind selects which of the callbacks below this instance carries out
class MultiTaskHandler(val kind: Int) : STWEventListener<STWEvent>, app.download.UrlProvider, CallbackUrlSource {

    /**
     * Kinds 13 and 14 each get their own path, and every other kind falls through to invite_guest;
     * for example, kind 13 gives the base URL followed by /contact_favorite. A null base URL makes
     * the safe calls return null instead of throwing.
     */
    override fun getUrl(): String? {
        return when (kind) {
            13 -> ContactsUpdater.getBaseUrl()?.append("/contact_favorite")?.toString()
            14 -> ContactsUpdater.getBaseUrl()?.append("/set_user_settings")?.toString()
            else -> ContactsUpdater.getBaseUrl()?.append("/invite_guest")?.toString()
        }
    }

    /**
     * Uses the same base URL as getUrl, but the path is fixed and kind plays no part; a null base
     * still yields null.
     */
    override fun getURL(): String? {
        return ContactsUpdater.getBaseUrl()?.append("/user_profile_settings")?.toString()
    }

    /**
     * Kind selects one subscription: 0/1 for TPL over BLE, 5/6 for TPL over USB, 12 for MyRules,
     * and the default (PTT queue: the floor queue is cleared).
     */
    public override fun onEvent(event: STWEvent) {
        when (kind) {
            0 -> {
                // Other event types reaching a kind 0 listener are ignored. A null sessionId skips
                // the lookup, so calculateCurrentState receives null.
                if (event is AudibleCallChangedEvent) {
                    STWLoggerHelper.LOGGER.d(Pair.create("TPLBleDeviceHandler", "subscribeForAudibleCallChanges"), "HARDWARE_TPL_BLE", "Received AUDIBLE_CALL_CHANGED event" + " , with sessionId = " + event.sessionId)
                    TplBleDeviceHandler.calculateCurrentState(event.sessionId?.let { sessionId: String ->
                        STWCallApi.getCallWithId(sessionId)
                    })
                }
            }
            1 -> {
                STWLoggerHelper.LOGGER.d(Pair.create("TPLBleDeviceHandler", "registerToEmergencyEvents"), "SETTINGS", "type = " + event.type)
                when (event.type) {
                    "emergency.alert.received" -> {
                        // While reconnecting, nothing is written and lastSentEvent keeps its old
                        // value. Otherwise 67 is recorded as lastSentEvent before the write, even
                        // when no device handler is present.
                        if (!TplBleDeviceHandler.isReconnecting) {
                            TplBleDeviceHandler.lastSentEvent = 67
                            BleAccessoryHandler.deviceHandler?.let { gattServer: BleDeviceHandler ->
                                STWLoggerHelper.LOGGER.d(Pair.create("TPLBleDeviceHandler", "handleTPLEvent"), "HARDWARE_TPL_BLE", "connected BLE device is TPL : send event with value 67")
                                gattServer.writeCharacteristic(67)
                            }
                        }
                    }
                    "emergency.alert.off_status.sent",
                    "emergency.ambient_listening.off.status.sent",
                    "emergency.alert.off_status.received",
                    "emergency.ambient_listening.off.status.received" -> {
                        // The four off-status types share one path. It follows the same rule as
                        // the alert path, with the value 1 instead of 67.
                        if (!TplBleDeviceHandler.isReconnecting) {
                            TplBleDeviceHandler.lastSentEvent = 1
                            BleAccessoryHandler.deviceHandler?.let { gattServer: BleDeviceHandler ->
                                STWLoggerHelper.LOGGER.d(Pair.create("TPLBleDeviceHandler", "handleTPLEvent"), "HARDWARE_TPL_BLE", "connected BLE device is TPL : send event with value 1")
                                gattServer.writeCharacteristic(1)
                            }
                        }
                    }
                }
            }
            2 -> {
                // Runs for every event delivered to a kind 2 listener, whatever its type.
                XVibesBleDeviceHandler.checkForOngoingVoipSession()
            }
            5 -> {
                if (event is AudibleCallChangedEvent) {
                    STWLoggerHelper.LOGGER.d(Pair.create("TPLUsbDeviceHandler", "subscribeForAudibleCallChanges"), "HARDWARE_TPL_USB", "Received AUDIBLE_CALL_CHANGED event" + " , with sessionId = " + event.sessionId)
                    val newCall = event.sessionId?.let { sessionId: String ->
                        STWCallApi.getCallWithId(sessionId)
                    }
                    // The stored pendingCall is passed alongside the new call. pendingCall is
                    // cleared only when the new call is null, so an event with a live call leaves
                    // the old pendingCall in place.
                    TplUsbHandler.calculateCurrentState(null, TplUsbHandler.pendingCall, newCall)
                    if (newCall == null) {
                        TplUsbHandler.pendingCall = null
                    }
                }
            }
            6 -> {
                STWLoggerHelper.LOGGER.d(Pair.create("TPLUsbDeviceHandler", "registerToEmergencyEvents"), "SETTINGS", "type = " + event.type)
                // Sent and received off-status events both produce PD, and alert received produces
                // PB; any other type sends nothing.
                when (event.type) {
                    "emergency.alert.received" -> {
                        TplUsbHandler.sendTPLEvent("PB")
                    }
                    "emergency.alert.off_status.sent",
                    "emergency.ambient_listening.off.status.sent" -> {
                        TplUsbHandler.sendTPLEvent("PD")
                    }
                    "emergency.alert.off_status.received",
                    "emergency.ambient_listening.off.status.received" -> {
                        TplUsbHandler.sendTPLEvent("PD")
                    }
                }
            }
            12 -> {
                STWLoggerHelper.LOGGER.d(Pair.create("MyRulesMainManager", "registerToMyRulesEvents"), "MY_RULES", "received  event : " + event.type)
                // The type string is the only check made before the cast. The cast relies on
                // events of this type being MyRulesStatusEvents.
                if (event.type == "myrules.pacakge_list.status") {
                    val status = (event as MyRulesStatusEvents).enable
                    if (status) {
                        MyRulesSetup.setupMyRulesModule(MainApplication.context)
                    } else {
                        // Disabling clears stored MyRules data first, then disposes the package
                        // list subscription if one exists.
                        MyRulesManager.resetData(MainApplication.context)
                        PackageListSubscription.subscription?.dispose()
                    }
                }
            }
            else -> {
                STWLoggerHelper.LOGGER.d(Pair.create("PttQueuingManager", "subscribeEvents"), "VOIP_PTT", "eventType: " + event.type)
                // The queue is cleared for any event, whatever its type; the type is only logged.
                PttQueuingManager.clearFloorQueue()
            }
        }
    }
}
