/*
 * Gives one shared manager that connects hardware-button broadcast receivers to
 * CriticalCommunicationController. Registration builds KeyEventReceiver instances from integer
 * codes, stores each one on a controller field and registers it at runtime, with at most one
 * device-specific receiver picked from the requested device codes between the shared ones.
 * Unregistering those receivers is left to the controller, while the auto-support path runs a
 * registrar on a background coroutine and has a teardown of its own. The button and switch methods
 * only forward to the controller, which is looked up again on every access.
 */
package com.dormeren.smartms.lib.hardware.api.devices

import kotlinx.coroutines.launch
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.GlobalScope


import com.dormeren.smartms.lib.hardware.internal.autosupportdevices.AutoSupportDevicesManager

import app.ui.places.CriticalCommunicationController

import android.content.BroadcastReceiver
import android.content.ComponentName
import android.content.Context
import android.content.IntentFilter
import android.os.Build


import bluetooth.KeyEventReceiver
import bluetooth.GalmerioPTTReceiver

import com.galmerio.mdm.MdmPolicyManager
import com.dormeren.smartms.lib.hardware.internal.autosupportdevices.STWHardwareReceiver
import com.dormeren.smartms.lib.hardware.internal.receiver.CriticalCommunicationReceiver
import com.dormeren.smartms.lib.hardware.logger.Logger
import com.dormeren.smartms.lib.template.receiver.BaseReceiver

import hardware.autosupport.AutoSupportDeviceRegistrar
import kotlinx.coroutines.Dispatchers

/**
 * Registers and unregisters the receivers handling the hardware buttons of supported devices.
 */
class STWSupportedDeviceManager {
    // Looked up on each access; the controller keeps its own single instance.
    private val criticalCommunicationController: CriticalCommunicationController
        get() = CriticalCommunicationController.getInstance()

    /**
     * Private so that instances come only from getInstance.
     */
    private constructor()

    /**
     * Retrieve device's and configuration detail.
     *
     * @return [STWDeviceConfiguration]
     */
    val deviceConfiguration: STWDeviceConfiguration?
        get() {
            // Makes sure the controller instance exists.
            CriticalCommunicationController.getInstance()
            // The value is whatever AutoSupportDevicesManager holds, and the type is nullable, so
            // callers must handle the case where nothing is there.
            return AutoSupportDevicesManager.deviceConfiguration
        }

    /**
     * Register receivers for supported devices
     *
     * @param context          [Context].
     * @param supportedDevices [Set] supportedDevices to register.
     * @param callback         [IDeviceEventCallback] notified of device events.
     */
    fun registerForSupportedDevicesCallback(
            context: Context,
            supportedDevices: Set<Int>?, callback: IDeviceEventCallback?
    ) {
        val controller = criticalCommunicationController
        // For a null or empty set only the else branch's log line runs: no receiver is registered
        // and the callback is not stored.
        if (supportedDevices != null && supportedDevices.size > 0) {
            // These three shared receivers are registered before the device loop whatever codes
            // were passed, and each is kept on the controller, which holds the references.
            val receiver4: BaseReceiver = KeyEventReceiver(4)
            controller.keyEventReceiver4 = receiver4
            registerReceiverExported(context, receiver4, receiver4.getIntentFilter(), true)
            val receiver6: BaseReceiver = KeyEventReceiver(6)
            controller.keyEventReceiver6 = receiver6
            registerReceiverExported(context, receiver6, receiver6.getIntentFilter(), true)
            val receiver11: BaseReceiver = KeyEventReceiver(11)
            controller.keyEventReceiver11 = receiver11
            registerReceiverExported(context, receiver11, receiver11.getIntentFilter(), true)
            // The loop breaks at the first code that leaves a deviceReceiver on the controller, so
            // when several codes match, the set's iteration order decides which one wins. For
            // example, with {17, 10} on a device whose manufacturer matches the 17 branch, if 17
            // comes first KeyEventReceiver(3) is registered and 10 is never looked at.
            for (device in supportedDevices) {
                Logger.info("SupportedDeviceManager", "Satrt register Receivers")
                // A code is acted on only when its manufacturer string also matches
                // Build.MANUFACTURER ignoring case; codes with no branch, such as 2 or 5, change
                // nothing.
                when (device) {
                    183 -> if (Build.MANUFACTURER.equals("Hytera", ignoreCase = true)) {
                        Logger.info("SupportedDeviceManager", "registerForSupportedDevices HYTERA_PNC_550 : start hytera service and register for HYTERA_PNC_550 reciever")
                        controller.deviceReceiver = KeyEventReceiver(0)
                    }
                    17 -> if (Build.MANUFACTURER.equals("SNOPOW", ignoreCase = true)) {
                        Logger.info("SupportedDeviceManager", "registerForSupportedDevices Atex 300 : register for PTE300Receiver")
                        controller.deviceReceiver = KeyEventReceiver(3)
                    }
                    19 -> if (Build.MANUFACTURER.equals("Bittium", ignoreCase = true)) {
                        Logger.info("SupportedDeviceManager", "registerForSupportedDevices Bittium : register for BittiumReceiver")
                        controller.deviceReceiver = KeyEventReceiver(13)
                    }
                    21 -> if (Build.MANUFACTURER.equals("CYBERTEL", ignoreCase = true)) {
                        Logger.info("SupportedDeviceManager", "registerForSupportedDevices Cybertel : register for CybertelReceiver")
                        controller.deviceReceiver = KeyEventReceiver(18)
                    }
                    180 -> if (Build.MANUFACTURER.equals("Pepperl+Fuchs GmbH", ignoreCase = true)) {
                        Logger.info("SupportedDeviceManager", "registerForSupportedDevices Ecom : register for Ecom reciever")
                        controller.deviceReceiver =
                                KeyEventReceiver(20)
                    }
                    // For Galmerio the receiver is built only when the manufacturer matches;
                    // otherwise only a log line is written.
                    10 -> if (!Build.MANUFACTURER.equals(
                                            "GALMERIO",
                                            ignoreCase = true
                                    )
                    ) {
                        Logger.info("SupportedDeviceManager", "registerForSupportedDevices Galmerio : Can not register")
                    } else {
                        Logger.info("SupportedDeviceManager", "registerForSupportedDevices Galmerio : register for GalmerioReceiver")
                        val galmerioPTTReceiver = GalmerioPTTReceiver()
                        // actions is a collection shared through the companion object, so each
                        // registration adds to the same instance rather than to a fresh one.
                        val actions = GalmerioPTTReceiver.actions
                        actions.addAll(listOf(
                                "com.dormeren.smartms.lib.hardware.intent.action.GALMERIO_PTT_KEY",
                                "com.kodiak.intent.action.PTT_BUTTON",
                                "android.intent.action.PHONE_DC_KEY",
                                "com.galmerio.android.intent.action.PHONE_PTT_KEY"
                        ))
                        actions.add("com.galmerio.android.intent.action.PTT_BUTTON")
                        @Suppress("UNCHECKED_CAST")
                        for (action in actions as HashSet<String>) {
                            galmerioPTTReceiver.addIntentFilter(action)
                        }
                        // Always true here, since the else branch is reached only when the
                        // manufacturer is Galmerio.
                        if (Build.MANUFACTURER.equals("GALMERIO", ignoreCase = true)) {
                            // The component handed to the MDM call is this app's package together
                            // with the GalmerioPTTReceiver class name.
                            val packageName: String = context.getPackageName()
                            val cls: String = GalmerioPTTReceiver::class.java.getName()
                            val componentName = ComponentName(packageName, cls)
                            // NoClassDefFoundError and NoSuchMethodError are Errors, not
                            // Exceptions, so they are caught separately; on a device without that
                            // MDM API only a debug line is written and registration goes on.
                            try {
                                val mdmPolicyManager = MdmPolicyManager()
                                // Assigns the PTT key to this app's receiver through the Galmerio
                                // MDM API; a false result is only left unlogged.
                                val result = mdmPolicyManager.setAssignePttApp(
                                        componentName,
                                        packageName,
                                        "com.dormeren.smartms.lib.hardware.intent.action.GALMERIO_PTT_KEY"
                                )
                                if (result) {
                                    Logger.debug(
                                            "GalmerioPTTReceiver",
                                            "supported Keyocera Device API" + " (device :" + Build.DEVICE + ")"
                                    )
                                }
                            } catch (e: NoClassDefFoundError) {
                                Logger.debug(
                                        "GalmerioPTTReceiver",
                                        "can not support this Keyocera Device API" + " (device :" + Build.DEVICE + ")"
                                )
                            } catch (e: NoSuchMethodError) {
                                Logger.debug(
                                        "GalmerioPTTReceiver",
                                        "can not support this Keyocera Device API" + " (device :" + Build.DEVICE + ")"
                                )
                            } catch (e: Exception) {
                                Logger.debug(
                                        "GalmerioPTTReceiver",
                                        "can not support this Keyocera Device API" + " (device :" + Build.DEVICE + ")"
                                )
                            }
                        }
                        // The priority is set before the filter is registered below, so it applies
                        // when ordered broadcasts are delivered; SYSTEM_HIGH_PRIORITY is the
                        // highest value an app filter may use.
                        galmerioPTTReceiver.getIntentFilter().setPriority(IntentFilter.SYSTEM_HIGH_PRIORITY)
                        controller.deviceReceiver = galmerioPTTReceiver
                    }
                }
                // The check reads the controller field rather than a local, so a deviceReceiver
                // already on the controller also satisfies it.
                val deviceReceiver = controller.deviceReceiver as BaseReceiver?
                if (deviceReceiver != null) {
                    // Like the shared receivers, the device receiver is registered with the last
                    // flag true.
                    registerReceiverExported(context, deviceReceiver, deviceReceiver.getIntentFilter(), true)
                    break
                }
            }
            // The remaining ten shared receivers are registered after the loop, whether or not a
            // device receiver was found.
            val receiver16: BaseReceiver = KeyEventReceiver(16)
            controller.keyEventReceiver16 = receiver16
            registerReceiverExported(context, receiver16, receiver16.getIntentFilter(), true)
            val receiver19: BaseReceiver = KeyEventReceiver(19)
            controller.keyEventReceiver19 = receiver19
            registerReceiverExported(context, receiver19, receiver19.getIntentFilter(), true)
            val receiver5: BaseReceiver = KeyEventReceiver(5)
            controller.keyEventReceiver5 = receiver5
            registerReceiverExported(context, receiver5, receiver5.getIntentFilter(), true)
            val receiver9: BaseReceiver = KeyEventReceiver(9)
            controller.keyEventReceiver9 = receiver9
            registerReceiverExported(context, receiver9, receiver9.getIntentFilter(), true)
            val receiver7: BaseReceiver = KeyEventReceiver(7)
            controller.keyEventReceiver7 = receiver7
            registerReceiverExported(context, receiver7, receiver7.getIntentFilter(), true)
            val receiver15: BaseReceiver = KeyEventReceiver(15)
            controller.keyEventReceiver15 = receiver15
            registerReceiverExported(context, receiver15, receiver15.getIntentFilter(), true)
            val receiver8: BaseReceiver = KeyEventReceiver(8)
            controller.keyEventReceiver8 = receiver8
            registerReceiverExported(context, receiver8, receiver8.getIntentFilter(), true)
            val receiver10: BaseReceiver = KeyEventReceiver(10)
            controller.keyEventReceiver10 = receiver10
            registerReceiverExported(context, receiver10, receiver10.getIntentFilter(), true)
            val receiver2: BaseReceiver = KeyEventReceiver(2)
            controller.keyEventReceiver2 = receiver2
            registerReceiverExported(context, receiver2, receiver2.getIntentFilter(), true)
            val receiver17: BaseReceiver = KeyEventReceiver(17)
            controller.keyEventReceiver17 = receiver17
            registerReceiverExported(context, receiver17, receiver17.getIntentFilter(), true)
            // After the key receivers, STWHardwareReceiver is enabled and
            // CriticalCommunicationReceiver is disabled through the controller's helpers, and then
            // a new CriticalCommunicationReceiver instance is registered at runtime.
            CriticalCommunicationController.enableReceiver(context, STWHardwareReceiver::class.java)
            CriticalCommunicationController.disableReceiver(context, CriticalCommunicationReceiver::class.java)
            val criticalCommunicationReceiver: BaseReceiver = CriticalCommunicationReceiver()
            controller.criticalCommunicationReceiver = criticalCommunicationReceiver
            registerReceiverExported(
                    context,
                    criticalCommunicationReceiver,
                    criticalCommunicationReceiver.getIntentFilter(),
                    true
            )
            // The callback is stored last, after every receiver is registered; null is stored as
            // given.
            controller.deviceEventCallback = callback
        } else {
            Logger.info(
                    "SupportedDeviceManager", "registerForSupportedHardware" +
                    " : " + "supportedHardwareList received is empty"
            )
        }
    }

    /**
     * Unregister [BroadcastReceiver]s of supported devices.
     *
     * @param context [Context].
     */
    fun unregisterForSupportedDevices(context: Context) {
        // All teardown of the receivers set up above is delegated to the controller.
        criticalCommunicationController.unregisterForSupportedDevices(context)
    }

    /**
     * Set up the auto-supported device configuration in the background.
     *
     * @param context                  [Context].
     * @param packageName              [String] package name.
     * @param deviceJsonContent        [String] device Json content.
     * @param configurationJsonContent [String] configuration Json content.
     * @param hardwareEventListener    [HardwareEventListener] listener for hardware events.
     */
    fun setAutoSupportDeviceConfiguration(
            context: Context,
            packageName: String, deviceJsonContent: String, configurationJsonContent: String, hardwareEventListener: HardwareEventListener
    ) {
        // Makes sure the controller instance exists.
        CriticalCommunicationController.getInstance()
        // The registrar runs on the IO dispatcher in GlobalScope, so this method returns before
        // registration finishes; no Job is kept, so it cannot be cancelled from here.
        GlobalScope.launch(Dispatchers.IO) { AutoSupportDeviceRegistrar(configurationJsonContent, deviceJsonContent, context, hardwareEventListener, packageName).register() }
    }

    /**
     * Unregister the auto-support and critical communication [BroadcastReceiver]s.
     *
     * @param context [Context].
     */
    fun unregisterForAutoSupportDeviceConfiguration(context: Context) {
        val controller = criticalCommunicationController
        Logger.debug(
                "AutoSupportDevicesManager",
                "unregisterForAutoSupportDeviceConfiguration"
        )
        // AutoSupport unregister
        if (AutoSupportDevicesManager.registered) {
            // The registered flag is cleared even when the receiver is null, so a second call
            // skips this block.
            val autoSupportReceiver = AutoSupportDevicesManager.receiver
            if (autoSupportReceiver != null) {
                autoSupportReceiver.unregisterReceiver(context)
            }
            AutoSupportDevicesManager.registered = false
        }
        // The cast throws ClassCastException if the field holds another BaseReceiver type, and
        // Context.unregisterReceiver throws IllegalArgumentException for a receiver not registered
        // with that context; the field is cleared afterwards, so a repeat call does nothing.
        val criticalCommunicationReceiver = controller.criticalCommunicationReceiver as CriticalCommunicationReceiver?
        if (criticalCommunicationReceiver != null) {
            context.unregisterReceiver(criticalCommunicationReceiver)
            controller.criticalCommunicationReceiver = null
        }
    }

    /**
     * This and the five methods after it each forward one button or switch event straight to the
     * controller.
     */
    fun onPttButtonPressed() {
        criticalCommunicationController.onPttButtonPressed()
    }

    fun onPttButtonReleased() {
        criticalCommunicationController.onPttButtonReleased()
    }

    fun onSosButtonPressed() {
        criticalCommunicationController.onSosButtonPressed()
    }

    fun onSosButtonReleased() {
        criticalCommunicationController.onSosButtonReleased()
    }

    fun onSwitchPrevious() {
        criticalCommunicationController.onSwitchPrevious()
    }

    fun onSwitchNext() {
        criticalCommunicationController.onSwitchNext()
    }

    val allSupportedDevices: Set<Int>
        get() {
            // A new set is built on every access, so callers may change it without affecting
            // anyone else. It holds thirteen codes, and six of them (10, 17, 19, 21, 180, 183)
            // have a branch in registerForSupportedDevicesCallback.
            val supportedDevices: MutableSet<Int> = HashSet()
            supportedDevices.add(2)
            supportedDevices.add(5)
            supportedDevices.add(10)
            supportedDevices.add(11)
            supportedDevices.add(12)
            supportedDevices.add(15)
            supportedDevices.add(17)
            supportedDevices.add(19)
            supportedDevices.add(20)
            supportedDevices.add(21)
            supportedDevices.add(22)
            supportedDevices.add(180)
            supportedDevices.add(183)
            return supportedDevices
        }

    companion object {
        private var mInstance: STWSupportedDeviceManager? = null
        private const val CLASS_NAME = "STWSupportedDeviceManager"

        @JvmStatic
        fun getInstance(): STWSupportedDeviceManager {
            // The instance is created lazily on the first call and reused after that.
            if (mInstance == null) mInstance = STWSupportedDeviceManager()
            return mInstance!!
        }
    }
}

/**
 * Registers a runtime receiver; exported receivers take broadcasts from other apps (the device's
 * key and PTT services), the others only from the system and this app.
 */
private fun registerReceiverExported(context: Context, receiver: BroadcastReceiver, filter: IntentFilter?, exported: Boolean) {
    // Maps the flag to Context.RECEIVER_EXPORTED or RECEIVER_NOT_EXPORTED; every call in this file
    // passes true.
    context.registerReceiver(receiver, filter, if (exported) Context.RECEIVER_EXPORTED else Context.RECEIVER_NOT_EXPORTED)
}
