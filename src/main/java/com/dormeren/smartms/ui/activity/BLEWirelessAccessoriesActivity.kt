/*
 * Drives a Bluetooth LE accessory screen: turning scanning on, asking for missing permissions or
 * settings, and showing scan, connect and connected state. onCreate binds the views, sets this
 * activity as MainManager's bleAccessoriesView, and registers a status listener and a scan
 * callback with the STWBLEManager singleton; onDestroy undoes these and aborts any running scan.
 * updateBleView reads the manager state, the stored preference and the permission state, and
 * redraws the switch, refresh icon, progress bar and device label. Actions call it again
 * afterwards. startBluetoothScan checks location permission, system location and the adapter in
 * that order and asks for the first one missing; replies come back through the registered
 * launchers and onRequestPermissionsResult.
 */
package com.dormeren.smartms.ui.activity

import app.util.CommonUtil
import app.util.PermissionUtil
import app.util.StringUtils
import app.callbacks.BleActionButtonTwoClickListener
import app.callbacks.BleButtonOneClickListener
import app.callbacks.BleChannelButtonClickListener
import app.callbacks.BleConnectionStatusListener
import app.callbacks.BleEmergencyClickListener
import app.callbacks.BleOptionOneCallback
import app.callbacks.BleOptionTwoCallback
import app.callbacks.BleResultCallback
import app.callbacks.BleScanCallback
import app.callbacks.BleScanCallback2
import app.callbacks.BleSettingsClickListener
import app.callbacks.BleSosOptionCallback
import app.callbacks.BleStatusRunnable
import app.callbacks.BleToggleListener
import app.callbacks.ChannelActionButtonTwoClickListener
import app.callbacks.LocationSettingsCancelListener
import app.callbacks.LocationSettingsOkListener
import app.callbacks.ActivityClickListener
import app.callbacks.UiStateObserver
import app.callbacks.VoipChannelCallback
import app.dialog.DialogHelper
import android.Manifest
import android.app.Activity
import android.bluetooth.BluetoothAdapter
import android.content.Intent
import android.graphics.Typeface
import android.os.Build
import android.os.Bundle
import android.util.Pair
import android.view.View
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.Toolbar
import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultCallback
import androidx.activity.result.contract.ActivityResultContracts
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.asLiveData
import com.dormeren.smartms.MainApplication
import com.dormeren.smartms.R
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper
import com.dormeren.smartms.lib.core.api_ktx.account.STWAccountManagerKt
import com.dormeren.smartms.lib.hardware.api.bluetooth.ble.STWBLEManager
import com.dormeren.smartms.ui.view.SwSwitch
import com.dormeren.smartms.ui.view.customfont.CustomFontButton
import com.dormeren.smartms.ui.view.SwitchResponseRevertListener
import app.accessories.VoipPttViewModel
import app.main.ManagerMarker
import app.main.MainManager
import events.MainEvent
import preferences.PreferenceHelper
import app.config7.AppConfig
import app.callforwarding.ThemeColors
import app.res.DrawableLoader
import java.util.ArrayList
import java.util.Collections
import java.util.Objects

/**
 * Most of the wiring goes through small callback and listener classes, each given this activity as
 * a constructor argument.
 */
class BLEWirelessAccessoriesActivity : BaseActivity(), FragmentManager.OnBackStackChangedListener, ManagerMarker {

    companion object {
        /**
         * Passed as the flags argument of DialogHelper.showDialog in showLocationEnableDialog.
         */
        const val NO_FLAGS = 0
    }

    /**
     * Assigned in onCreate before initData reads channelState from it.
     */
    lateinit var viewModel: VoipPttViewModel

    /**
     * Every view property is lateinit and bound in onCreate, so updateBleView,
     * setRefreshButtonStatus and the other view methods throw UninitializedPropertyAccessException
     * if they run before those lookups.
     */
    lateinit var toolbar: Toolbar
    lateinit var refreshButton: AppCompatImageView
    lateinit var scanLayout: LinearLayout
    lateinit var connectedLayout: LinearLayout
    lateinit var idleLayout: LinearLayout
    lateinit var scanButton: CustomFontButton
    lateinit var disconnectButton: CustomFontButton
    lateinit var forgetButton: CustomFontButton
    lateinit var pairButton: CustomFontButton
    lateinit var settingsButton: CustomFontButton
    lateinit var bluetoothSwitch: SwSwitch
    lateinit var deviceNameText: TextView
    lateinit var progressBar: ProgressBar
    lateinit var rotateAnimation: Animation

    val voipChannelCallback0 = VoipChannelCallback(this, 0)
    val voipChannelCallback1 = VoipChannelCallback(this, 1)

    val optionOneCallback = BleOptionOneCallback(this)
    val optionTwoCallback = BleOptionTwoCallback(this)

    val sosOptionCallback = BleSosOptionCallback(this)

    /**
     * The launchers are built as properties, during construction, because
     * registerForActivityResult must be called before the activity reaches STARTED. Each one wraps
     * a BleResultCallback with its own index (0 to 4), so one callback class can tell the five
     * requests apart.
     */
    val bluetoothConnectPermissionLauncher = this.registerForActivityResult(
        ActivityResultContracts.RequestPermission(), BleResultCallback(this, 0) as ActivityResultCallback<Boolean>
    )

    val bluetoothScanPermissionLauncher = this.registerForActivityResult(
        ActivityResultContracts.RequestPermission(), BleResultCallback(this, 1) as ActivityResultCallback<Boolean>
    )

    /**
     * Both enable launchers send the same ACTION_REQUEST_ENABLE intent. requestEnableBluetooth
     * picks one by request code, so the result reaches BleResultCallback index 2 or index 3.
     */
    val enableBluetoothLauncher = this.registerForActivityResult(
        ActivityResultContracts.StartActivityForResult(), BleResultCallback(this, 2) as ActivityResultCallback<ActivityResult>
    )

    val enableBluetoothAltLauncher = this.registerForActivityResult(
        ActivityResultContracts.StartActivityForResult(), BleResultCallback(this, 3) as ActivityResultCallback<ActivityResult>
    )

    val bleScanCallback = BleScanCallback(this)

    /**
     * Receives the fine and coarse location grants together as a map, on API 31 and above, from
     * requestLocationPermission.
     */
    val locationPermissionsLauncher = this.registerForActivityResult(
        ActivityResultContracts.RequestMultiplePermissions(), BleResultCallback(this, 4) as ActivityResultCallback<Map<String, Boolean>>
    )

    val voipChannelCallback2 = VoipChannelCallback(this, 2)
    val voipChannelCallback3 = VoipChannelCallback(this, 3)

    /**
     * The same instance must be passed to both register and unregister, so it is held as a field.
     */
    val connectionStatusListener = BleConnectionStatusListener(this)

    fun updateBleView() {
        // Before API 31 there is no BLUETOOTH_CONNECT runtime permission, so the check counts as
        // granted there.
        val isBluetoothConnectPermissionGranted =
            if (Build.VERSION.SDK_INT < 31 || PermissionUtil.hasPermission(this, Manifest.permission.BLUETOOTH_CONNECT)) {
                true
            } else {
                false
            }
        val bluetoothLowEnergyEnabled =
            PreferenceHelper.getPreferences(this).getBoolean("bluetooth_low_energy_enabled", AppConfig.enableVibrate)

        val isBluetoothAdapterEnabled: Boolean = STWBLEManager.getInstance().isBluetoothAdapterEnabled(this)

        STWLoggerHelper.LOGGER.d(
            Pair.create(BLEWirelessAccessoriesActivity::class.java.simpleName,
                "initBLeView"), "SETTINGS",
            "isBluetoothConnectPermissionGranted = $isBluetoothConnectPermissionGranted - isBluetoothAdapterEnabled = $isBluetoothAdapterEnabled"
        )

        // All three must hold for the switch to show on; if any fails, the else branch hides the
        // refresh icon and progress bar and shows setting_none.
        if (isBluetoothConnectPermissionGranted && isBluetoothAdapterEnabled && bluetoothLowEnergyEnabled) {
            // get the information from BLE manager
            val isScanning = STWBLEManager.getInstance().isScanning
            val isConnecting = STWBLEManager.getInstance().isConnecting
            val isConnected = STWBLEManager.getInstance().isConnected
            STWLoggerHelper.LOGGER.d(
                Pair.create(BLEWirelessAccessoriesActivity::class.java.simpleName, "initBLeView"), "SETTINGS",
                "isScanning = $isScanning - isConnecting = $isConnecting - isConnected = $isConnected"
            )
            bluetoothSwitch.isChecked = true
            // Scanning wins over connecting, and connecting wins over connected. If the manager
            // reports scanning and connected together, the label shows the scan text, and the
            // device name appears only after a later updateBleView call.
            if (isScanning) {
                refreshButton.visibility = View.VISIBLE
                if (refreshButton != null) {
                    // INFINITE is set again before each start, so the icon keeps spinning until
                    // clearRefreshAnimation or setRefreshButtonStatus stops it.
                    rotateAnimation.repeatCount = Animation.INFINITE

                    refreshButton.startAnimation(rotateAnimation) // Animate

                }
                progressBar.visibility = View.VISIBLE
                deviceNameText.setText(R.string.appSettings_bleDeviceName_scan_text)
                deviceNameText.setTypeface(null, Typeface.NORMAL)
            } else if (isConnecting) {
                refreshButton.visibility = View.VISIBLE
                clearRefreshAnimation()
                progressBar.visibility = View.VISIBLE
                deviceNameText.setText(R.string.appSettings_bleDeviceName_connect_text)
                deviceNameText.setTypeface(null, Typeface.NORMAL)
            } else {
                progressBar.visibility = View.GONE
                val connectedDevice = STWBLEManager.getInstance().connectedBluetoothDevice
                // Connected but with a null device falls through to the not-connected branch,
                // which shows the saved name.
                if (isConnected && connectedDevice != null) {
                    deviceNameText.setText(connectedDevice.name)
                    // Disabling the label stops taps on it from reaching BleSettingsClickListener
                    // while a device is connected. A saved name turns the label back on, but the
                    // setting_none path leaves its enabled state as it was.
                    deviceNameText.isEnabled = false
                    // Bold typeface
                    deviceNameText.setTypeface(null, Typeface.BOLD)
                    refreshButton.visibility = View.VISIBLE

                    clearRefreshAnimation()
                } else { // not connected
                    val savedDeviceName = PreferenceHelper.getPreferences(this).getString(
                        "selected_le_bluetooth_device_name",
                        ""
                    )

                    refreshButton.visibility = View.VISIBLE

                    clearRefreshAnimation()

                    // A null or empty saved name shows setting_none.
                    if (StringUtils.isEmpty(savedDeviceName)) {
                        deviceNameText.setText(R.string.setting_none)
                    } else {
                        deviceNameText.text = savedDeviceName
                        deviceNameText.isEnabled = true
                    }
                    deviceNameText.setTypeface(null, Typeface.NORMAL)
                }
            }
        } else {
            bluetoothSwitch.isChecked = false

            refreshButton.visibility = View.GONE
            refreshButton?.clearAnimation()

            progressBar.visibility = View.GONE

            deviceNameText.setText(R.string.setting_none)
            deviceNameText.setTypeface(null, Typeface.NORMAL)
        }
    }

    /**
     * Starts a scan only while the manager is idle. If startLeScan only asked for a permission,
     * the manager is not scanning, and the updateBleView call that follows shows the idle state.
     */
    fun onRefreshClick() {
        if (!STWBLEManager.getInstance().isScanning && !STWBLEManager.getInstance().isConnecting) { //can perform the scan
            startLeScan()
            updateBleView()
        } else {
            STWLoggerHelper.LOGGER.d(
                Pair.create(BLEWirelessAccessoriesActivity::class.java.simpleName, "onRefreshClick"), "BLUETOOTH_LE",
                "already scanning! ignore the click "
            )
        }
    }

    /**
     * Expects a Pair whose first component is the status and second is the error, both Int. A null
     * pair is only logged, and a component that is not a non-null Int makes the cast throw.
     */
    fun refreshConnectionStatus(connectionStatus: Pair<*, *>?) {
        //check the connection status is null or not
        if (connectionStatus == null) {
            STWLoggerHelper.LOGGER.w(Pair.create(
                BLEWirelessAccessoriesActivity::class.java.simpleName,
                "refreshBLEDeviceConnectionStatus"
            ), "BLUETOOTH_LE", "mBluetoothLEManager or connectionStatus are is null ignore refresh the view ")
            return
        }
        val status = connectionStatus.first as Int
        val error = connectionStatus.second as Int
        STWLoggerHelper.LOGGER.w(Pair.create(
            BLEWirelessAccessoriesActivity::class.java.simpleName,
            "refreshBLEDeviceConnectionStatus"
        ), "BLUETOOTH_LE", "status = $status - error = $error")
        // BleStatusRunnable takes the error before the status, the reverse of the pair order.
        // runOnUiThread runs it at once on the main thread, or otherwise posts it there.
        runOnUiThread(BleStatusRunnable(this, error, status))
    }

    /**
     * Request code 1830 launches enableBluetoothLauncher and 1831 launches
     * enableBluetoothAltLauncher; any other code launches nothing. On API 31 and above, a missing
     * BLUETOOTH_CONNECT grant is requested instead, and the request code is not carried over, so
     * what follows a grant depends on BleResultCallback index 0.
     */
    fun requestEnableBluetooth(requestCode: Int) {
        if (Build.VERSION.SDK_INT < 31) {
            val enableBtIntent =
                Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE)
            when (requestCode) {
                1830 -> enableBluetoothLauncher.launch(
                    enableBtIntent
                )
                1831 -> enableBluetoothAltLauncher.launch(
                    enableBtIntent
                )
            }

            return
        } else {

            val isBluetoothConnectGranted = PermissionUtil.hasPermission(
                this,
                Manifest.permission.BLUETOOTH_CONNECT
            )

            STWLoggerHelper.LOGGER.d(Pair.create(
                BLEWirelessAccessoriesActivity::class.java.simpleName,
                "requestEnableBluetooth"
            ), "BLUETOOTH_LE", "isBluetoothConnectGranted = $isBluetoothConnectGranted")
            // check bluetooth permission
            if (!isBluetoothConnectGranted) {
                // Only the permission is requested on this call; the enable prompt is not shown.
                bluetoothConnectPermissionLauncher.launch(Manifest.permission.BLUETOOTH_CONNECT)
            } else {
                val enableBtIntent =
                    Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE)

                when (requestCode) {
                    1830 -> enableBluetoothLauncher.launch(
                        enableBtIntent
                    )
                    1831 -> enableBluetoothAltLauncher.launch(
                        enableBtIntent
                    )
                }
            }
        }
    }

    /**
     * isAltRequest is handed to LocationSettingsOkListener. The body text is formatted with the
     * app name from STWAccountManagerKt.getAppName, with R.string.app_name also passed to that
     * call.
     */
    fun showLocationEnableDialog(isAltRequest: Boolean) {
        DialogHelper.showDialog(
            this,
            resources.getString(R.string.location_access_title),
            resources.getString(
                R.string.location_access_dialog_body,
                STWAccountManagerKt.getAppName(this, getString(R.string.app_name))
            ),
            R.string.allow,
            R.string.str_cancel,
            NO_FLAGS,
            true,
            LocationSettingsOkListener(this, isAltRequest),
            LocationSettingsCancelListener()
        )
    }

    /**
     * shouldShowRequestPermissionRationale is false both before the first request and after a
     * permanent denial. In those cases a PermissionUtil dialog with code 785 is shown instead of
     * the system prompt.
     */
    fun requestLocationPermission() {
        val shouldShowPermissionRationaleForFineLocation = this.shouldShowRequestPermissionRationale(
            Manifest.permission.ACCESS_FINE_LOCATION
        )

        val shouldShowPermissionRationaleForCoarseLocation =
            this.shouldShowRequestPermissionRationale(
                Manifest.permission.ACCESS_COARSE_LOCATION
            )
        // When a rationale is due for either permission, both are requested directly. Below API 31
        // this goes through PermissionUtil with code 785, whose result arrives in
        // onRequestPermissionsResult; from API 31 it goes through locationPermissionsLauncher.
        if (shouldShowPermissionRationaleForFineLocation || shouldShowPermissionRationaleForCoarseLocation) {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.S) {
                PermissionUtil.requestPermissions(
                    this,
                    arrayOf(
                        Manifest.permission.ACCESS_FINE_LOCATION,
                        Manifest.permission.ACCESS_COARSE_LOCATION
                    ), 785
                )
            } else {
                val permissions: Array<String> = arrayOf(
                    Manifest.permission.ACCESS_FINE_LOCATION,
                    Manifest.permission.ACCESS_COARSE_LOCATION
                )
                locationPermissionsLauncher.launch(permissions)
            }
        } else {
            PermissionUtil.showRequestPermissionDialog(
                this,
                arrayOf(getString(R.string.app_setting_ble_location_permission)),
                785,
                null
            )
        }
    }

    /**
     * Below API 31 the scan starts without checking permissions here. From API 31, both grants
     * start the scan. A missing CONNECT grant is asked for through the launcher when a rationale
     * is due, and through the 882 dialog otherwise. If only SCAN is missing, it is requested
     * directly. For example, CONNECT granted with SCAN denied takes the last branch.
     */
    fun startLeScan() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.S) {
            STWBLEManager.getInstance().scanLeDevices(this, 10000, bleScanCallback)
        } else {
            val isBluetoothConnectPermissionGranted: Boolean = PermissionUtil.hasPermission(
                this,
                Manifest.permission.BLUETOOTH_CONNECT
            )
            val isScanPermissionGranted: Boolean = PermissionUtil.hasPermission(
                this,
                Manifest.permission.BLUETOOTH_SCAN
            )

            STWLoggerHelper.LOGGER.d(Pair.create(
                BLEWirelessAccessoriesActivity::class.java.simpleName,
                "scanLEDevice"
            ), "BLUETOOTH_LE",
                "isBluetoothConnectPermissionGranted = $isBluetoothConnectPermissionGranted - isScanPermissionGranted $isScanPermissionGranted")
            // bleScanCallback is passed with each scan, separate from the BleScanCallback2 set on
            // the manager in onCreate.
            if (isBluetoothConnectPermissionGranted && isScanPermissionGranted) {
                STWBLEManager.getInstance().scanLeDevices(this, 10000, bleScanCallback)
            } else if (!isBluetoothConnectPermissionGranted) {
// check if we should request the permission directly
                if (this.shouldShowRequestPermissionRationale(Manifest.permission.BLUETOOTH_CONNECT)) {
                    this@BLEWirelessAccessoriesActivity.bluetoothConnectPermissionLauncher.launch(
                        Manifest.permission.BLUETOOTH_CONNECT
                    )
                } else {
                    PermissionUtil.showRequestPermissionDialog(
                        this,
                        arrayOf(
                            getString(R.string.app_setting_ble_bluetooth_connect_permission)
                        ),
                        882,
                        null
                    )
                }
            } else {
                bluetoothScanPermissionLauncher.launch(Manifest.permission.BLUETOOTH_SCAN)
            }
        }
    }

    /**
     * Status 1 stops the spin and shows the icon, 2 stops it and hides the icon, 3 shows the icon
     * and spins it endlessly, and 4 stops the spin without changing visibility. Any other value is
     * only logged.
     */
    fun setRefreshButtonStatus(buttonStatus: Int) {
        if (refreshButton == null) {
            STWLoggerHelper.LOGGER.w(
                Pair.create(
                    BLEWirelessAccessoriesActivity::class.java.simpleName,
                    "setRefreshButtonStatus"
                ), "BLUETOOTH_LE", "mBluetoothLERefreshButton is null "
            )
            return
        }

        when (buttonStatus) {
            1 -> {
                clearRefreshAnimation()
                refreshButton.visibility = View.VISIBLE
            }
            2 -> {
                clearRefreshAnimation()
                refreshButton.visibility = View.GONE
            }
            3 -> {
                refreshButton.visibility = View.VISIBLE

                if (refreshButton != null) {

                    rotateAnimation.repeatCount = Animation.INFINITE

                    refreshButton.startAnimation(rotateAnimation) // Animate

                }
            }
            4 -> {
                clearRefreshAnimation()
            }
            else -> {
                STWLoggerHelper.LOGGER.d(
                    Pair.create(
                        BLEWirelessAccessoriesActivity::class.java.simpleName,
                        "setRefreshButtonStatus"
                    ), "APPLICATION", "unsupported action "
                )
            }
        }
    }

    /**
     * isBluetoothLEScanAllowed is the single gate. The switch outcome goes to
     * confirmDialogListener when one is given; the elvis sets bluetoothSwitch directly when the
     * listener is null or its call yields null.
     */
    fun startBluetoothScan(confirmDialogListener: SwitchResponseRevertListener?) {
        val isBluetoothLEScanAllowed: Boolean =
            STWBLEManager.getInstance().isBluetoothLEScanAllowed(this)
        STWLoggerHelper.LOGGER.d(Pair.create(
            BLEWirelessAccessoriesActivity::class.java.simpleName,
            "startBluetoothScan"
        ), "BLUETOOTH_LE", "isBluetoothLEScanAllowed $isBluetoothLEScanAllowed")
        if (isBluetoothLEScanAllowed) { // permission location and bluetooth enabled
            // Only this path stores true. The refusal path below does not store false, so a value
            // already saved stays as it was.
            PreferenceHelper.getPreferences(this)
                .putBoolean("bluetooth_low_energy_enabled", true)
            // start scanning
            startLeScan()
            updateBleView()
            confirmDialogListener?.onConfirmed(true)
                ?: bluetoothSwitch?.setChecked(true)
        } else {
            confirmDialogListener?.onConfirmed(false)
                ?: bluetoothSwitch?.setChecked(false)

            val isFineLocationPermissionEnabled: Boolean = PermissionUtil.hasPermission(
                this,
                Manifest.permission.ACCESS_FINE_LOCATION
            )

            val isCoarseLocationPermissionEnabled: Boolean = PermissionUtil.hasPermission(
                this,
                Manifest.permission.ACCESS_COARSE_LOCATION
            )

            // Only the first missing prerequisite is requested on each call: permissions, then
            // system location, then the adapter. If all three pass but the manager still refuses
            // the scan, nothing is requested.
            if (!isFineLocationPermissionEnabled || !isCoarseLocationPermissionEnabled) {
                STWLoggerHelper.LOGGER.d(
                    Pair.create(
                        BLEWirelessAccessoriesActivity::class.java.simpleName,
                        "startBluetoothScan"
                    ), "BLUETOOTH_LE", "request location permission"
                )

                requestLocationPermission()
            } else if (!CommonUtil.isLocationEnabled(this)) {
                STWLoggerHelper.LOGGER.d(
                    Pair.create(
                        BLEWirelessAccessoriesActivity::class.java.simpleName,
                        "startBluetoothScan"
                    ), "BLUETOOTH_LE", "request system location enable"
                )

                showLocationEnableDialog(false)
            } else if (!STWBLEManager.getInstance().getBluetoothAdapter(this).isEnabled()) {
                STWLoggerHelper.LOGGER.d(
                    Pair.create(
                        BLEWirelessAccessoriesActivity::class.java.simpleName,
                        "startBluetoothScan"
                    ), "BLUETOOTH_LE", "request bluetooth enable"
                )

                // Code 1830 routes the result to enableBluetoothLauncher's callback,
                // BleResultCallback index 2.
                requestEnableBluetooth(1830)
            }
        }
    }

    /**
     * Turns any change to the fragment back stack into a back press through the dispatcher.
     */
    override fun onBackStackChanged() {
        onBackPressedDispatcher.onBackPressed()
    }

    fun clearRefreshAnimation() {
        refreshButton?.clearAnimation()
    }

    /**
     * Results of the registered launchers go to their own callbacks, not here. A result acts only
     * when it is RESULT_OK and system location is on: 1836 reruns the full startBluetoothScan
     * without a listener, 1837 reruns onRefreshClick, and other codes are only logged.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        STWLoggerHelper.LOGGER.d(
            Pair.create(BLEWirelessAccessoriesActivity::class.java.simpleName, "onActivityResult"),
            "SETTINGS|SETTINGS_USER", "requestCode $requestCode"
        )
        if (resultCode == Activity.RESULT_OK && CommonUtil.isLocationEnabled(this)) {
            if (requestCode == 1836) {
               startBluetoothScan(null)
            } else if (requestCode == 1837) {
                onRefreshClick()
            }
        }
    }

    /**
     * ThemeColors.resolveThemeColor runs before super.onCreate and before setContentView inflates
     * the layout.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        ThemeColors.resolveThemeColor(this)

        super.onCreate(savedInstanceState)

        viewModel = ViewModelProvider(this)[VoipPttViewModel::class.java]

        // Cleared again in onDestroy.
        MainManager.getInstance().bleAccessoriesView = this

        setContentView(R.layout.activity_ble_accessories)

        MainApplication.instance.setCurrentActivity(this)

        // Retrieve the toolbar

        toolbar = findViewById<Toolbar>(R.id.toolbar)!!

        toolbar.setTitle(R.string.navigation_drawer_activity_bluetooth_accessories)
        this.setSupportActionBar(toolbar)

        val backDrawable =
            DrawableLoader.getDrawable(this, R.drawable.ic_back_to_they_page_responsetoken)

        getSupportActionBar()!!.setDisplayHomeAsUpEnabled(true)
        getSupportActionBar()!!.show()

        getSupportActionBar()!!.setHomeAsUpIndicator(
            backDrawable
        )

        // ActivityClickListener is shared by the toolbar navigation and the refresh icon; index 0
        // and index 1 tell the two clicks apart.
        toolbar.setNavigationOnClickListener(ActivityClickListener(this, 0))


        // Initialize views
        scanButton = findViewById<CustomFontButton>(R.id.btn_ble_scan)!!

        disconnectButton = findViewById<CustomFontButton>(R.id.btn_ble_disconnect)!!

        forgetButton = findViewById<CustomFontButton>(R.id.btn_ble_forget)!!

        pairButton = findViewById<CustomFontButton>(R.id.btn_ble_pair)!!

        settingsButton = findViewById<CustomFontButton>(R.id.btn_ble_settings)!!

        bluetoothSwitch = findViewById<SwSwitch>(R.id.mSwSwitch)!!

        progressBar = findViewById<ProgressBar>(R.id.title_progress_bar)!!

        deviceNameText = findViewById<TextView>(R.id.txt_wireless_devices)!!

        // The rotation below is loaded once and reused for every spin of this icon.
        refreshButton = findViewById<AppCompatImageView>(R.id.img_ble_refresh)!!

        // Preload animation
        rotateAnimation = AnimationUtils.loadAnimation(this, R.anim.sw_rotate)

        scanLayout = findViewById<LinearLayout>(R.id.layout_scan)!!
        connectedLayout = findViewById<LinearLayout>(R.id.layout_connected)!!
        idleLayout = findViewById<LinearLayout>(R.id.layout_idle)!!

        // Both manager hooks are registered before the first updateBleView, so status changes
        // after that point can reach this screen.
        STWBLEManager.getInstance().registerBluetoothConnexionStatusChanged(connectionStatusListener)

        // The manager holds a single scan callback, which onDestroy sets back to null.
        STWBLEManager.getInstance().setScanCallback(BleScanCallback2(this))


        scanButton.setOnClickListener(BleButtonOneClickListener(this))

        pairButton.setOnClickListener(BleChannelButtonClickListener(this))

        disconnectButton.setOnClickListener(BleActionButtonTwoClickListener(this))


        settingsButton.setOnClickListener(ChannelActionButtonTwoClickListener(this))

        forgetButton.setOnClickListener(BleEmergencyClickListener(this))

        bluetoothSwitch.setOnCheckedChangeListener(BleToggleListener(this))


        refreshButton.setOnClickListener(ActivityClickListener(this, 1))

        deviceNameText.setOnClickListener(BleSettingsClickListener(this))

        // initData needs viewModel, which is assigned above. updateBleView comes last because it
        // reads every bound view.
        initData()

        updateBleView()
    }

    public override fun onDestroy() {
        super.onDestroy()
        STWLoggerHelper.LOGGER.d(Pair.create(
            BLEWirelessAccessoriesActivity::class.java.simpleName,
            "onDestroy"
        ), "SETTINGS|SETTINGS_USER", "onDestroy")
        STWBLEManager.getInstance().unregisterBluetoothLEStatusChanged(connectionStatusListener)
        // The scan is aborted with the application context, and the scan callback is cleared
        // afterwards, so no scan or callback started from this screen outlives it.
        MainManager.getInstance().bleAccessoriesView = null

        //stop any scan
        STWBLEManager.getInstance().abortCurrentLeScan(MainApplication.context)

        // unregister main callback
        MainManager.getInstance().bleAccessoriesView = null
        STWBLEManager.getInstance().setScanCallback(null)
    }

    override fun onMainEventReceived(evt: MainEvent) {

    }

    /**
     * Observing with this activity as the lifecycle owner stops UiStateObserver updates once the
     * activity is destroyed.
     */
    private fun initData() {
        STWLoggerHelper.LOGGER.d(Pair.create(
            BLEWirelessAccessoriesActivity::class.java.simpleName,
            "initData"
        ), "SETTINGS", "initData")

        // observe the channel state
        viewModel.channelState.asLiveData().observe(this, UiStateObserver(this))
    }

    /**
     * Only code 785, used by requestLocationPermission, is handled here; 882 and other codes just
     * go to super. The current grant state is read instead of grantResults, so both location
     * permissions must be held now.
     */
    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray
    ) {
        STWLoggerHelper.LOGGER.d(Pair.create(
            BLEWirelessAccessoriesActivity::class.java.simpleName,
            "onRequestPermissionsResult"
        ), "APPLICATION", "requestCode : $requestCode")

        if (requestCode == 785) {
            // check if all permission is granted

            val isFineLocationPermissionEnabled: Boolean = PermissionUtil.hasPermission(
                this,
                Manifest.permission.ACCESS_FINE_LOCATION
            )

            val isCoarseLocationPermissionEnabled: Boolean = PermissionUtil.hasPermission(
                this,
                Manifest.permission.ACCESS_COARSE_LOCATION
            )

            // Calls startLeScan directly, so the bluetooth_low_energy_enabled preference is not
            // stored and the view is not redrawn here.
            if (isFineLocationPermissionEnabled && isCoarseLocationPermissionEnabled) {
                startLeScan()
            }
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
    }

    override fun getActivityType(): Int {
        return 75
    }

    /**
     * Returns the toolbar and the container in that order, as a list callers cannot modify. The !!
     * throws if either id is missing from the layout, and size 2 matches the array length.
     */
    override fun sidePaddingViews(): List<View> {
        val layout = arrayOf<View>(
            findViewById(R.id.toolbar)!!,
            findViewById(R.id.container)!!
        )
        val size = 2
        val listSize = size
        val arrayList = ArrayList<View>(listSize)
        var i = 0
        while (i < size) {
            val item: View = layout[i]
            Objects.requireNonNull<View>(item)
            arrayList.add(item)
            ++i
        }
        return Collections.unmodifiableList<View>(arrayList)
    }
}
