/*
 * Receives hardware button broadcasts and routes them to PTT, SOS and switch handlers chosen from
 * the device configuration held by AutoSupportDevicesManager. The constructor reads that
 * configuration once and registers every configured PTT, SOS and switch action on the inherited
 * intent filter at priority 1000. It then builds at most one delegate per button kind from the
 * configured type numbers. onDataReceived drops emergency-start intents that carry a true
 * "from_agnet" extra and hands every other intent to the SOS, PTT and switch handlers in that
 * order, skipping any that are null. The companion's lastIntentFilter is shared by all instances
 * and is written only on the specificLibrary 2 path.
 */
package com.dormeren.smartms.lib.hardware.internal.autosupportdevices


import delegates.BaseIntentDelegate

import android.annotation.SuppressLint
import android.content.ComponentName
import android.content.Context
import android.os.Build

import com.galmerio.mdm.MdmPolicyManager
import com.dormeren.smartms.lib.hardware.api.devices.STWDeviceConfiguration
import com.dormeren.smartms.lib.hardware.logger.Logger
import com.dormeren.smartms.lib.template.receiver.BaseReceiver
import com.dormeren.smartms.lib.template.serialization.ValidatingIntent

import java.io.InvalidClassException

import bluetooth.ChannelNumberSwitchDelegate
import bluetooth.PttSosDelegate
import bluetooth.PttSosKeyDelegate
import bluetooth.SwitchDelegate

class STWHardwareReceiver : BaseReceiver {
    /**
     * Captured once when the receiver is created, so a later change in AutoSupportDevicesManager
     * is not seen by this instance. Property initializers run before the constructor body, so this
     * value is already set when the filters are built.
     */
    val deviceConfiguration: STWDeviceConfiguration? = AutoSupportDevicesManager.deviceConfiguration
    private var pttHandler: BaseIntentDelegate? = null
    private var sosHandler: BaseIntentDelegate? = null
    private var switchHandler: BaseIntentDelegate? = null
    /**
     * Read from AutoSupportDevicesManager at creation and passed to every delegate the constructor
     * builds, so all handlers report to the same listener.
     */
    private val eventListener = AutoSupportDevicesManager.listener

    override fun onDataReceived(context: Context, action: String, intent: ValidatingIntent) {
        // Check intent is received from internal application or not.
        // If intent is received from current application we ignore it .
        Logger.info(TAG, "action received : $action")
        // Only the emergency-start action is checked for the loop-back flag; any other action goes
        // straight to the handlers.
        if ("com.airbus.pmr.action.EMERGENCY_START" == action) {
            try {
                val extras = intent.extras
                // The intent is dropped only if the extra exists and is true; an absent or false
                // extra lets it through to the handlers.
                if (extras != null && extras.containsKey("from_agnet") && extras.getBoolean("from_agnet")) {
                    Logger.debug(TAG, " Intent is received from current application - Enhanced intent feature - , do not handle it")
                    return
                }
            } catch (e: InvalidClassException) {
                // If reading the extras throws InvalidClassException, it is logged and the intent
                // is then dispatched like any other, not dropped.
                Logger.error(TAG, "Exception = $e")
            }
        }
        // Every non-null handler receives every action, SOS first, then PTT, then switch, and
        // nothing here stops the later handlers once an earlier one has run. Handlers the
        // constructor left null are skipped.
        sosHandler?.consume(context, action, intent)
        pttHandler?.consume(context, action, intent)
        switchHandler?.consume(context, action, intent)
    }

    companion object {

        private const val TAG = "STWHardwareReceiver"

        /**
         * Shared by all instances: each receiver built with specificLibrary 2 overwrites it with
         * its latest prefixed PTT action. Reading it before any such receiver has been built
         * throws UninitializedPropertyAccessException.
         */
        lateinit var lastIntentFilter: String

    }

    /**
     * No-argument form uses an empty package name, which becomes the package of the component
     * handed to the Galmerio PTT assignment.
     */
    @SuppressLint("PrivateApi")
    constructor() : this(packageName = "")

    /**
     * Runs once per receiver, and the filters and handlers set here are never rebuilt, so a
     * configuration change needs a new receiver. With a null device configuration or a null
     * configuration, nothing is registered and all three handlers stay null, so onDataReceived
     * only logs.
     */
    @SuppressLint("PrivateApi")
    constructor(packageName: String){

        if (deviceConfiguration != null) {
            val configuration = deviceConfiguration.configuration
            if (configuration != null) {

                configuration.pttParameters?.pttIntentFilters?.forEach {
                    Logger.debug(TAG, "PttIntentFilters : $it")

                    // specificLibrary 2 registers a prefixed action and assigns the PTT app
                    // through the Galmerio MDM API; 0 registers the raw filter; any other value
                    // registers no PTT filter at all.
                    if (deviceConfiguration.device?.specificLibrary == 2) {
                        //Register permission for Galmerio Specific library
                        lastIntentFilter = "com.dormeren.smartms.lib.hardware.$it"
                        // For a configured filter X, the action registered and assigned is
                        // com.dormeren.smartms.lib.hardware.X. The component names this receiver
                        // class inside packageName.
                        val compo = ComponentName(packageName, STWHardwareReceiver::class.java.name)
                        // NoClassDefFoundError and NoSuchMethodError are Errors, not Exceptions,
                        // so they need their own catch clauses. They occur when the MDM library
                        // classes or this method are absent at runtime, and every failure is only
                        // logged.
                        try {
                            val mdmPM = MdmPolicyManager()
                            // A false result is neither logged nor acted on; the action is
                            // registered either way.
                            val result = mdmPM.setAssignePttApp(compo, packageName, lastIntentFilter)
                            if (result) {
                                Logger.debug(TAG, "supported Keyocera Device API (device :"+Build.DEVICE+")")
                            }
                        }catch (e: NoClassDefFoundError) {
                            //Involves only the exception treatment!
                            Logger.debug(TAG, "NoClassDefFoundError : can not support this Keyocera Device API (device :"+Build.DEVICE+")")
                        }catch (e: NoSuchMethodError) {
                            //Involves only the exception treatment!
                            Logger.debug(TAG, "NoSuchMethodError : can not support this Keyocera Device API (device :"+Build.DEVICE+")")
                        }catch (e: Exception) {
                            //Involves only the exception treatment!
                            Logger.debug(TAG, "can not support this Keyocera Device API (device :"+Build.DEVICE+")")
                        }
                        // Reached whether the MDM assignment succeeded, returned false or threw,
                        // so on this path the prefixed action is listened for in every case.
                        addIntentFilter(lastIntentFilter)
                    } else if (deviceConfiguration.device?.specificLibrary == 0) {
                            addIntentFilter(it)
                    }
                }
                // SOS actions are registered exactly as configured, whatever specificLibrary is;
                // only PTT actions get the prefix.
                configuration.sosParameters?.sosIntentFilters?.forEach {
                        Logger.debug(TAG, "sosIntentFilters : $it")
                  addIntentFilter(it)
                }

                // Switch actions are likewise registered unchanged.
                configuration.switchParameters?.switchIntentFilters?.forEach {
                    Logger.debug(TAG, "switchIntentFilters : $it")
                  addIntentFilter(it) }

                // Set after all actions are added; for ordered broadcasts, a receiver with higher
                // priority is called earlier.
                intentFilter.priority = 1000

                Logger.debug(TAG, "pttIntentType : " + deviceConfiguration.configuration?.pttIntentType.toString())

                // pttIntentType 1 uses the default PttSosDelegate (configured press/release
                // actions), 3 the one that also checks a key-code extra, 2 the key-based delegate;
                // any other value leaves PTT unhandled.
                pttHandler = when (configuration.pttIntentType) {
                    // The same delegate classes serve PTT and SOS. The third argument is true here
                    // and false in the SOS handler below, which is the only difference between the
                    // two calls.
                    1 ->
                        PttSosDelegate.DefaultPttSosDelegate(
                            configuration,
                            deviceConfiguration.device?.hasMultipleButtons,
                            true,
                            eventListener
                        )
                    // Unlike the other two delegates, the key delegate gets the whole device
                    // configuration, not just its configuration part.
                    2 ->
                        PttSosKeyDelegate(
                            deviceConfiguration,
                            deviceConfiguration.device?.hasMultipleButtons,
                            true,
                            eventListener
                        )
                    3 ->
                        PttSosDelegate.CustomExtraPttSosDelegate(
                            configuration,
                            deviceConfiguration.device?.hasMultipleButtons,
                            true,
                            eventListener
                        )
                    else -> null
                }

                Logger.debug(TAG, "sosIntentType : " + configuration.sosIntentType.toString())

                // sosIntentType uses the same numbers as pttIntentType: 1 default, 2 key-based, 3
                // key-code extra. Any other value leaves SOS unhandled.
                sosHandler = when (configuration.sosIntentType) {
                    1 ->
                        PttSosDelegate.DefaultPttSosDelegate(
                            configuration,
                            deviceConfiguration.device?.hasMultipleButtons,
                            false,
                            eventListener
                        )
                    2 ->
                        PttSosKeyDelegate(
                            deviceConfiguration,
                            deviceConfiguration.device?.hasMultipleButtons,
                            false,
                            eventListener
                        )
                    3 ->
                        PttSosDelegate.CustomExtraPttSosDelegate(
                            configuration,
                            deviceConfiguration.device?.hasMultipleButtons,
                            false,
                            eventListener
                        )
                    else -> null
                }

                Logger.debug(TAG, "switchType : " + configuration.switchType.toString())

                // switchType 1 builds SwitchDelegate and 2 builds ChannelNumberSwitchDelegate; any
                // other value leaves switch events unhandled. Switch delegates take no
                // multiple-buttons flag.
                switchHandler = when (configuration.switchType) {
                    1 ->
                        SwitchDelegate(configuration, eventListener)
                    2 ->
                        ChannelNumberSwitchDelegate(configuration, eventListener)
                    else -> null
                }
            }
        }
    }

}
