/*
 * Coordinates hardware accessories from one companion object. It stops emergencies by option,
 * connects Bluetooth Low Energy accessories, starts the Bluetooth classic socket, and registers
 * for supported-device and Knox licence callbacks. The Bluetooth entry points share one pattern.
 * Below Android 12 they connect directly. Otherwise they check the runtime permission and, if it
 * is missing, ask through the current BaseActivity when the app is in the foreground or post a
 * notification when it is not. The static fields are the shared state: startSocketDelayed stores
 * pendingSocketAddress and a main-thread handler, which handleStartSocket later reads and clears,
 * and a flag stops registerForHardwareCallback from registering again after its first call.
 */
package app.hardware

import android.Manifest
import android.content.Context
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.util.Pair
import androidx.appcompat.app.AppCompatActivity
import app.config7.AppConfig
import app.dispatch.StartupTask
import app.notification4.PermissionRequestNotifier
import app.permission.PermissionRequestListener2
import preferences.PreferenceHelper
import app.util.CommonUtil
import app.util.DeviceCompatibility
import app.util.PermissionUtil
import app.util.StringUtils
import app.util2.PermissionRequestListener
import kotlinx.coroutines.Dispatchers
import com.dormeren.smartms.MainApplication
import com.dormeren.smartms.R
import com.dormeren.smartms.lib.core.api.account.STWAccountManager
import com.dormeren.smartms.lib.core.api.call.STWCallManager
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper
import com.dormeren.smartms.lib.core.api_ktx.emergency.STWEmergencyApi
import com.dormeren.smartms.lib.core.api_ktx.events.Disposable
import com.dormeren.smartms.lib.core.api_ktx.hardware.STWAutoSupportDevicesApi
import com.dormeren.smartms.lib.hardware.api.bluetooth.ble.STWBLEManager
import com.dormeren.smartms.lib.hardware.api.bluetooth.classic.STWBluetoothClassicManager
import com.dormeren.smartms.lib.hardware.api.devices.STWKnoxLicenceManager
import com.dormeren.smartms.lib.hardware.api.devices.STWSupportedDeviceManager
import com.dormeren.smartms.ui.activity.BaseActivity
import emergency.EmergencyCollectLambda
import emergency2.stopEmergencyCall as stopEmergencyCallLambda
import kotlinx.coroutines.launch

/**
 * All members live in the companion object, so state is shared across the process and callers use
 * the class name without an instance.
 */
class HardwareMainManager {
    companion object {

        @JvmField var delayedStartHandler: Handler? = null
        /**
         * Address stored by startSocketDelayed; when non-null, handleStartSocket passes it to the
         * address form of startSocket.
         */
        var pendingSocketAddress: String? = null
        var hardwareEventsDisposable: Disposable? = null
        /**
         * Set once registerForHardwareCallback has registered a callback; later calls then return
         * at once.
         */
        private var mHardwareEventsRegistred =false
        /**
         * The same handler instances are handed to STWSupportedDeviceManager and
         * STWKnoxLicenceManager when registering.
         */
        private val autoSupportedDevicesHandler: HardwareEventHandler2 = HardwareEventHandler2()
        private val supportedDevicesCallback: HardwareEventHandler = HardwareEventHandler()
        val knoxLicenceCallback: KnoxLicenceCallbackHandler = KnoxLicenceCallbackHandler()
        /**
         * Set by connectBluetoothDevice before it shows the permission dialog; while it is true
         * that dialog is not shown again, though the rationale path does not check it.
         */
        var permissionRequested: Boolean = false


        /**
         * stops the emergency according to the given option
         * @param option the option defining how to stop the emergency
         * */
        fun stopEmergency(option: Int) {
            STWLoggerHelper.LOGGER.i(
                Pair.create("HardwareMainManager", "stopEmergency"), "HARDWARE",
                "EMERGENCY_STOP : emergencyOption = $option"
            )
            // Example: option 2 runs emergencyCollectLambda, 3 runs stopEmergencyCall, and any
            // other value such as 1 is only logged.
            when (option) {
                2 -> emergencyCollectLambda()
                3 -> stopEmergencyCall()
                else -> STWLoggerHelper.LOGGER.i(
                    Pair.create("HardwareMainManager", "stopEmergency"),
                    "HARDWARE",
                    "launchEmergencyAlert, nothing to stop"
                )
            }

        }

        /**
         * init stop emergency call from hardware in background.
         */
        private fun stopEmergencyCall() {
            STWLoggerHelper.LOGGER.i(
                Pair.create("EmergencyHardwareManager", "stopEmergencyCall"),
                "EMERGENCY",
                "init stop emergency call from hardware in background"
            )

            val mMainApplicationCoroutineScope = MainApplication.mMainApplicationCoroutineScope
            // Runs on the Dispatchers.IO dispatcher in the application scope, so the stop outlives the caller
            // and does not block it.
            mMainApplicationCoroutineScope.launch(Dispatchers.IO) {
                // Refers to emergency2.stopEmergencyCall through the import alias; the plain name
                // here would resolve to this private method.
                stopEmergencyCallLambda()
            }
        }


        /**
         * start the socket after a delay
         * @param intentsDelay the delay before starting the socket
         * @param bluetoothAddress the address of the new connected device
         * */
        @JvmStatic fun startSocketDelayed(context: Context, intentsDelay: Int, bluetoothAddress: String?) {
            // The address is stored before any cancellation, so the newest address is the one used
            // even when an earlier delayed start is dropped.
            pendingSocketAddress = bluetoothAddress
            if (delayedStartHandler != null) {
                STWLoggerHelper.LOGGER.d(
                    Pair.create("HardwareMainManager", "startSocket"), "BLUETOOTH",
                    "Stop delayed " +
                            "start socket, bluetoothDeviceAddress = " + bluetoothAddress
                )
                // Cancels every pending message on the old handler so only one delayed start is
                // queued at a time; without it two StartupTask runs could fire.
                delayedStartHandler?.removeCallbacksAndMessages(null)
                delayedStartHandler = null
            }
            // A fresh handler on the main looper posts StartupTask(context, 2) after intentsDelay
            // milliseconds; for example 3000 delays the start by three seconds.
            delayedStartHandler = Handler(Looper.getMainLooper())
            delayedStartHandler?.postDelayed(
                StartupTask(context, 2),
                intentsDelay.toLong()
            )
        }


        /**
         * init stop emergency custom alert from hardware in background
         * */
        private fun emergencyCollectLambda() {
            STWLoggerHelper.LOGGER.i(
                Pair.create("EmergencyHardwareManager", "stopEmergencyCustomAlert"),
                "EMERGENCY",
                "init stop emergency custom alert from hardware in background"
            )

            val mMainApplicationCoroutineScope = MainApplication.mMainApplicationCoroutineScope
            // Launched in the scope's own context, unlike stopEmergencyCall, which switches to
            // Dispatchers.IO.
            mMainApplicationCoroutineScope.launch {
                // Builds an EmergencyCollectLambda and invokes it at once.
                EmergencyCollectLambda()()
            }
        }


        /**
         * connect to last know accessory
         * */
         @JvmStatic fun connectLastAccessoryIfExist(context: Context) {
            // Reads the address saved under selected_le_bluetooth_device_address, the same key
            // connectLowEnergyDevice compares against.
            val lastConnectedAddress =PreferenceHelper.getPreferences(context).getString("selected_le_bluetooth_device_address","")
            STWLoggerHelper.LOGGER.d(
                Pair.create("HardwareMainManager", "connectLastAccessoryIfExist"), "onServiceConnected",
                "lastConnectedAddress = $lastConnectedAddress"
            )

            // The BLE switch defaults to AppConfig.enableVibrate when the preference was never
            // written.
            val isBLEScanEnabled =
                PreferenceHelper.getPreferences(context)
                    .getBoolean("bluetooth_low_energy_enabled", AppConfig.enableVibrate)

            STWLoggerHelper.LOGGER.d(
                Pair.create("HardwareMainManager", "connectLastAccessoryIfExist"), "BLUETOOTH",
                "isBLEScanEnabled = $isBLEScanEnabled"
            )

            // All three conditions must hold; if BLE is unsupported or disabled, the method does
            // nothing beyond logging.
            if (lastConnectedAddress != null && STWBLEManager.getInstance()
                    .isBLESupported(context) && isBLEScanEnabled
            ) {
                // Below Android 12 there is no runtime BLUETOOTH_SCAN permission, so it connects
                // directly with the value 10000.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.S)
                    STWBLEManager.getInstance()
                        .connectIfAvailable(context, lastConnectedAddress, 10000)
                else {
                    val isBluetoothPermissionGranted = PermissionUtil.hasPermission(
                        context,
                        Manifest.permission.BLUETOOTH_SCAN
                    )
                    STWLoggerHelper.LOGGER.d(
                        Pair.create("HardwareMainManager", "connectLastAccessoryIfExist"), "BLUETOOTH",
                        "isBluetoothPermissionGranted = $isBluetoothPermissionGranted"
                    )
                    if (isBluetoothPermissionGranted) {
                        STWBLEManager.getInstance()
                            .connectIfAvailable(context, lastConnectedAddress, 10000)
                    } else {
                        // Without the permission, the request goes only through the foreground
                        // activity; in the background it falls back to a notification with the
                        // value 56.
                        val isAppFront = CommonUtil.isApplicationInForeground(context)

                        STWLoggerHelper.LOGGER.d(
                            Pair.create("HardwareMainManager", "connectBluetoothDevice"),
                            "BLUETOOTH",
                            "isAppFront = $isAppFront"
                        )
                        //Request permission
                        val currentActivity = MainApplication.instance!!.currentActivity
                        if (isAppFront && currentActivity != null) {
                            // A foreground activity that is not a BaseActivity gets no request,
                            // only an info log.
                            if (currentActivity is BaseActivity) {
                                val shouldShowRequest =
                                    currentActivity.shouldShowRequestPermissionRationale(
                                        Manifest.permission.BLUETOOTH_SCAN
                                    )

                                // When a rationale should be shown, the activity's
                                // registerForPermission is used with a listener given the context
                                // and the address; otherwise the generic permission dialog is
                                // shown with no callback.
                                if (shouldShowRequest) {
                                    currentActivity.registerForPermission(
                                        Manifest.permission.BLUETOOTH_SCAN,
                                        PermissionRequestListener2(
                                            context,
                                            lastConnectedAddress
                                        )
                                    )
                                } else {
                                    // Request code 882 is the same value the other two dialog
                                    // calls in this class pass.
                                    PermissionUtil.showRequestPermissionDialog(
                                        activity = currentActivity,
                                        permissionsIn = arrayOf(currentActivity.getString(R.string.permission_bluetooth_message)),
                                        requestCode = 882,
                                        callback = null
                                    )
                                }

                            } else {
                                STWLoggerHelper.LOGGER.i(
                                    Pair.create("HardwareMainManager", "connectBluetoothDevice"), "BLUETOOTH_LE",
                                    "activity is not an instance of BaseActivity"
                                )
                            }
                        } else {
                            val permissionRequestNotifier = PermissionRequestNotifier(context)

                            permissionRequestNotifier.showPermissionNotification(
                                56, Manifest.permission.BLUETOOTH_SCAN,
                                context.getString(R.string.permission_notification_message)
                            )
                        }

                    }
                }
            }
        }


        /**
         * check if socket already opened then connect last paired accessory if exist
         * and start socket
         * */
        fun connectBluetooth(context: Context) {
            // Both links are checked separately, so either, both or neither reconnect step may run
            // in one call.
            val isSocketConnected = STWBluetoothClassicManager.getInstance().isSocketConnected()
            val isBluetoothLEConnected = STWBLEManager.getInstance().isConnected()
            STWLoggerHelper.LOGGER.d(
                Pair.create("HardwareMainManager", "connectBluetooth"), "APPLICATION",
                "isSocketConnected = $isSocketConnected - isBlueLowEnergyConnected = $isBluetoothLEConnected"
            )

            // connectLastAccessoryIfExist applies its own preference, support and permission
            // checks before connecting.
            if (!isBluetoothLEConnected) {
                connectLastAccessoryIfExist(context)
            }
            if (!isSocketConnected) {
                // The false flag is passed where handleStartSocket passes
                // startSocketIfCustomAccessoryOnly.
                STWBluetoothClassicManager.getInstance().startSocket(context, false)
            }
        }


        /**
         * connect the bluetooth accessories or start the socket when the bluetooth
         * permission is granted, otherwise request it
         * */
        fun connectBluetoothDevice(context: Context, connectBroadcast: Boolean, listener: (()->Unit)?) {
            val isUserAuthenticated = STWAccountManager.getInstance().isUserAuthenticated(context)
            // The adapter state is read once here and used by both branches below.
            val isBluetoothAdapterEnabled = STWBLEManager.getInstance().isBluetoothAdapterEnabled(context)

            STWLoggerHelper.LOGGER.d(
                Pair.create("HardwareMainManager", "connectBluetoothDevice"), "BLUETOOTH",
                "isBluetoothAdapterEnabled = $isBluetoothAdapterEnabled" +
                        " , isUserAuthenticated = $isUserAuthenticated"
            )
            // The runtime BLUETOOTH_CONNECT check (and request) applies on Android 12 and later for
            // an authenticated user; otherwise the connect below runs only when the permission is
            // not needed or already granted.
            if (isUserAuthenticated && isBluetoothAdapterEnabled && Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                    val isBluetoothPermissionGranted = PermissionUtil.hasPermission(
                        context,
                        Manifest.permission.BLUETOOTH_CONNECT
                    )
                    STWLoggerHelper.LOGGER.d(
                        Pair.create("HardwareMainManager", "connectBluetoothDevice"),
                        "BLUETOOTH",
                        "isBluetoothPermissionGranted = $isBluetoothPermissionGranted"
                    )

                    // Example: with the permission granted, connectBroadcast true reconnects both
                    // links through connectBluetooth, while false only starts the classic socket
                    // through handleStartSocket.
                    if (isBluetoothPermissionGranted) {
                        if (connectBroadcast) {
                            connectBluetooth(context)
                        } else {
                            handleStartSocket(context)
                        }
                    } else {
                        val isAppFront = CommonUtil.isApplicationInForeground(context)
                        STWLoggerHelper.LOGGER.d(
                            Pair.create("HardwareMainManager", "connectBluetoothDevice"),
                            "BLUETOOTH",
                            "isAppFront = $isAppFront"
                        )
                        //Request permission
                        val currentActivity = MainApplication.instance!!.currentActivity
                        // A null current activity counts as background here, so the notification
                        // is posted instead; a foreground activity that is not a BaseActivity gets
                        // neither a request nor a log.
                        if (isAppFront  && currentActivity != null) {
                            if (currentActivity is BaseActivity) {
                                val shouldShowRequest = currentActivity.shouldShowRequestPermissionRationale(
                                    Manifest.permission.BLUETOOTH_CONNECT)

                                // The rationale path does not check permissionRequested, so it can
                                // register again on each call; the dialog path runs only while the
                                // flag is still false.
                                if (shouldShowRequest) {
                                    currentActivity.registerForPermission(
                                        Manifest.permission.BLUETOOTH_CONNECT, PermissionRequestListener2(connectBroadcast,context,currentActivity))
                                }else  if(!permissionRequested){
                                    // The flag is set before the dialog is shown, so another call
                                    // arriving meanwhile does not stack a second dialog.
                                    permissionRequested = true

                                    PermissionUtil.showRequestPermissionDialog(
                                        activity = currentActivity,
                                        permissionsIn = arrayOf(context.getString(R.string.permission_bluetooth_message)),
                                        requestCode = 882,
                                        callback = PermissionRequestListener()
                                    )
                                }
                            }
                        }else{
                            // The value 55 is the same one onDeviceConnected passes, while
                            // connectLastAccessoryIfExist passes 56.
                            val permissionRequestNotifier = PermissionRequestNotifier(context)

                            permissionRequestNotifier.showPermissionNotification(55, Manifest.permission.BLUETOOTH_CONNECT,
                                context.getString(R.string.permission_notification_message)
                            )

                        }
                    }
            } else if (isBluetoothAdapterEnabled && (Build.VERSION.SDK_INT < Build.VERSION_CODES.S ||
                        PermissionUtil.hasPermission(context, Manifest.permission.BLUETOOTH_CONNECT))) {
                // Reached when the first branch is skipped. With the adapter on, it connects below
                // Android 12 or when BLUETOOTH_CONNECT is already granted, and it never asks for
                // the permission. For example, an unauthenticated user on Android 13 without the
                // permission gets nothing.
                if (connectBroadcast) {
                    connectBluetooth(context)
                } else {
                    handleStartSocket(context)
                }
            }

            // The listener runs on every path, including adapter off and a pending permission
            // request, so it marks the end of this call, not a successful connection.
            listener?.invoke()


        }

        /**
         * start the bluetooth classic socket, restricted to the last given device address if any
         * */
         fun handleStartSocket(context: Context) {
            // Clearing the reference marks the delayed start as consumed, so a later
            // startSocketDelayed does not try to cancel it.
            delayedStartHandler = null
            val existActiveSession = STWCallManager.getInstance().existActiveSession()
            val isReceivedAlertMessage =
                StringUtils.isNotNullOrEmpty(STWEmergencyApi.currentThreadIdForReceivedAlertMessage)
            STWLoggerHelper.LOGGER.d(
                Pair.create("HardwareMainManager", "handleStartSocket"),
                "BLUETOOTH",
                "existActiveSession = $existActiveSession" +
                        " ,isReceivedAlertMessage = $isReceivedAlertMessage"
            )

            // Example: no active session and a non-empty alert thread ID give true; an active
            // session, or no alert message, gives false.
            val startSocketIfCustomAccessoryOnly = (!existActiveSession && isReceivedAlertMessage)

            STWLoggerHelper.LOGGER.d(
                Pair.create("HardwareMainManager", "handleStartSocket"),
                "BLUETOOTH",
                " startSocketIfCustomAccessoryOnly = $startSocketIfCustomAccessoryOnly"
            )

            // The address form is used when startSocketDelayed stored an address;
            // pendingSocketAddress is not cleared here, so it stays in effect for later starts.
            if (pendingSocketAddress != null)
                STWBluetoothClassicManager.getInstance()
                    .startSocket(
                        context,
                        pendingSocketAddress,
                        startSocketIfCustomAccessoryOnly
                    )
            else
                STWBluetoothClassicManager.getInstance()
                    .startSocket(context, startSocketIfCustomAccessoryOnly)
        }

        /**
         * Connects to the new Bluetooth Low Energy device or to
         * the last known device
         * */
        @JvmStatic fun onDeviceConnected(context: Context, address: String): Boolean {
            // Returns connectLowEnergyDevice's result only when the connect runs; every
            // permission-request path falls through to return false.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.S)
                return connectLowEnergyDevice(context, address)
            else {
                val isBluetoothPermissionGranted = PermissionUtil.hasPermission(
                    context,
                    Manifest.permission.BLUETOOTH_CONNECT
                )
                STWLoggerHelper.LOGGER.d(
                    Pair.create("HardwareMainManager", "onDeviceConnected"),
                    "BLUETOOTH",
                    "isBluetoothPermissionGranted = $isBluetoothPermissionGranted"
                )
                if (isBluetoothPermissionGranted) {
                   return connectLowEnergyDevice(context, address)
                } else {
                    //Request permission
                    val currentActivity = MainApplication.instance!!.currentActivity as AppCompatActivity?
                    val isAppFront = CommonUtil.isApplicationInForeground(context)
                    // Unlike connectBluetoothDevice, a null current activity in the foreground
                    // reaches the BaseActivity check and is logged rather than notified.
                    if (isAppFront) {
                        if (currentActivity is BaseActivity) {
                            val shouldShowRequest =
                                currentActivity.shouldShowRequestPermissionRationale(
                                    Manifest.permission.BLUETOOTH_CONNECT)
                            if (shouldShowRequest) {
                                currentActivity.registerForPermission(
                                    Manifest.permission.BLUETOOTH_CONNECT,
                                    PermissionRequestListener2(context, address)
                                )
                            } else  {

                                // Shown with no callback, so nothing here resumes the connection
                                // after the dialog; the rationale path passes a listener with the
                                // address instead.
                                PermissionUtil.showRequestPermissionDialog(
                                    activity = currentActivity,
                                    permissionsIn = arrayOf(currentActivity.getString(R.string.permission_bluetooth_message)),
                                    requestCode = 882,
                                    callback = null
                                )
                            }

                        } else {
                            STWLoggerHelper.LOGGER.i(
                                Pair.create("HardwareMainManager", "onDeviceConnected"), "BLUETOOTH_LE",
                                "activity is not an instance of BaseActivity"
                            )
                        }
                    }else{
                        val permissionRequestNotifier = PermissionRequestNotifier(context)
                        permissionRequestNotifier.showPermissionNotification(55, Manifest.permission.BLUETOOTH_CONNECT,
                            context.getString(R.string.permission_notification_message)
                        )


                    }

                }
            }
            return false
        }

        /**
         * Registers for auto support devices event
         */
        fun registerForHardwareCallback(context: Context, packageName: String) {
            // The flag is set only after a branch registers, so a second call also returns before
            // the Knox registration below.
            if (mHardwareEventsRegistred) {
                return
            }
            var isAutoSupportedDevice = false
            val deviceContentV2 =
                STWAutoSupportDevicesApi.getDeviceContent(context)

            val configurationContent =
                STWAutoSupportDevicesApi.getConfigurationContent(context)

            // Auto-support needs both the device and the configuration content; if either is null,
            // the older supported-devices callback is registered instead.
            if (deviceContentV2 != null && configurationContent != null) {
                isAutoSupportedDevice = true
            }
            if (isAutoSupportedDevice) {
                STWLoggerHelper.LOGGER.d(
                    Pair.create("HardwareMainManager", "registerForHardwareCallback"),
                    "HARDWARE",
                    "register For auto support device"
                )

                // The !! operators hold because isAutoSupportedDevice is true only when both
                // values were non-null.
                STWSupportedDeviceManager.getInstance()
                    .setAutoSupportDeviceConfiguration(
                        context,
                        packageName,
                        deviceContentV2!!,
                        configurationContent!!,
                        autoSupportedDevicesHandler
                    )

            } else {
                STWLoggerHelper.LOGGER.d(
                    Pair.create("HardwareMainManager", "registerForHardwareCallback"),
                    "HARDWARE",
                    "register For old SupportedDevicesCallback"
                )

                // call registerForSupportedDevicesCallback
                val supportedDevices = STWSupportedDeviceManager.getInstance().allSupportedDevices
                // Registers with the full list from allSupportedDevices.
                STWSupportedDeviceManager.getInstance()
                    .registerForSupportedDevicesCallback(
                        context,
                        supportedDevices,
                        supportedDevicesCallback!!
                    )
            }

            mHardwareEventsRegistred = true

            val supportXCover = context.resources.getBoolean(R.bool.support_x_cover_enreg)
            val isXCoverDevice = DeviceCompatibility.isSamsungFlagged()
            val deviceConfiguration =STWSupportedDeviceManager.getInstance().deviceConfiguration
            // specificLibrary stays 0 when there is no device configuration or no device in it.
            var specificLibrary = 0
            if (deviceConfiguration!=null){
                val device = deviceConfiguration.device
                if (device!=null){
                    specificLibrary = device.specificLibrary
                }
            }

            STWLoggerHelper.LOGGER.d(
                Pair.create("HardwareMainManager", "registerToHardwareEvents"),
                "HARDWARE", "supportXCover = $supportXCover , isXCoverDevice = $isXCoverDevice"
            )

            // Example: the resource set to true on a device DeviceCompatibility flags registers,
            // as does specificLibrary 1 on any device; with the resource false and specificLibrary
            // 0, nothing is registered.
            if ((supportXCover && isXCoverDevice) || specificLibrary == 1) {

                STWLoggerHelper.LOGGER.d(
                    Pair.create("HardwareMainManager", "registerToHardwareEvents"),
                    "HARDWARE",
                    "registerForKnoxLicenceChanges"
                )

                // register for KNOX licence callback on XCover
                STWKnoxLicenceManager.getInstance()
                    .registerForKnoxLicenceChanges(context, knoxLicenceCallback!!)
            }
        }

        /**
         * Connects immediately to the new Bluetooth Low Energy device or to
         * the last known device
         * @param context the application context
         * @param address address of the new connected device
         * */
        fun connectLowEnergyDevice(context: Context, address: String): Boolean {
            // The ?. chain yields null when getBluetoothAdapter returns null, and the method then
            // returns false.
            val bluetoothDevice =
                STWBLEManager.getInstance().getBluetoothAdapter(context)?.getRemoteDevice(address)
            if (bluetoothDevice == null) {
                STWLoggerHelper.LOGGER.w(
                    Pair.create("HardwareMainManager", "connectLowEnergyDevice"),
                    "BLUETOOTH", "bluetoothDevice is null"
                )
                return false
            }
            val lastSelectedBluetoothDeviceAddress =
                PreferenceHelper.getPreferences(context).getString(
                    "selected_le_bluetooth_device_address",
                    ""
                )

            // Uses the same preference key and default as connectLastAccessoryIfExist, so both
            // methods agree on whether BLE is enabled.
            val isBleEnabled = PreferenceHelper.getPreferences(context)
                .getBoolean("bluetooth_low_energy_enabled", AppConfig.enableVibrate)
            val isBLEConnected =
                STWBLEManager.getInstance().isConnected

            STWLoggerHelper.LOGGER.d(
                Pair.create("HardwareMainManager", "connectLowEnergyDevice"),
                "BLUETOOTH",
                "isBleEnabled = $isBleEnabled - isBLEConnected = $isBLEConnected"
            )
            if (isBleEnabled && !isBLEConnected) {
                STWLoggerHelper.LOGGER.d(
                    Pair.create("HardwareMainManager", "connectLowEnergyDevice"),
                    "BLUETOOTH",
                    "lastSelectedBluetoothDeviceAddress = $lastSelectedBluetoothDeviceAddress"
                )


                // The decision uses the stored address, not only the new one: equal addresses
                // connect directly, while differing ones try the stored device with
                // connectIfAvailable and 10000.
                when {
                    // A null or empty stored address returns true without connecting; this is the
                    // only case where the method returns true.
                    lastSelectedBluetoothDeviceAddress.isNullOrEmpty() -> {
                        STWLoggerHelper.LOGGER.w(
                            Pair.create("HardwareMainManager", "connectLowEnergyDevice"),
                            "BLUETOOTH",
                            "last connected ble device address is empty : no auto reconnection "
                        )
                        return true
                    }
                    // Example: stored A and new A call connect with A; stored A and new B still
                    // target A, not B.
                    lastSelectedBluetoothDeviceAddress == address -> {
                        STWLoggerHelper.LOGGER.d(
                            Pair.create("HardwareMainManager", "connectLowEnergyDevice"),
                            "BLUETOOTH",
                            "automatic BLE connect because it is the last successfully connected BLE device "
                        )
                        STWBLEManager.getInstance().connect(context, lastSelectedBluetoothDeviceAddress)
                    }
                       else ->
                            STWBLEManager.getInstance().connectIfAvailable(
                               context,
                                lastSelectedBluetoothDeviceAddress,
                               10000
                            )

                }

            } else {
                STWLoggerHelper.LOGGER.w(
                    Pair.create("HardwareMainManager", "connectLowEnergyDevice"),
                    "BLUETOOTH",
                    "do not connect to this device because ble is disabled or there is already a BLE device connected"

                )
            }
            // Also reached after a connect or connectIfAvailable call, so false does not mean no
            // attempt was made.
            return false
        }

    }
}
