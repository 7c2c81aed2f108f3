package com.dormeren.smartms.ui.activity

import android.Manifest
import android.annotation.SuppressLint
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.util.Pair
import android.view.View
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.LinearLayout
import android.widget.ListView
import android.widget.ProgressBar
import android.widget.TextView
import androidx.activity.result.contract.ActivityResultContracts
import app.util.PermissionUtil
import com.dormeren.smartms.R
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper
import com.dormeren.smartms.lib.hardware.api.bluetooth.ble.BleDevice
import com.dormeren.smartms.lib.hardware.api.bluetooth.ble.ISWLeScanCallback
import com.dormeren.smartms.lib.hardware.api.bluetooth.ble.STWBLEManager
import events.MainEvent

/**
 * The first-run accessory scan that the wizard's continue opens while BLE accessories are switched on
 * and none is chosen yet (WizardViewModel.canAccessBLEScanActivity). It scans for 10 s as the
 * accessories screen (BLEWirelessAccessoriesActivity) does, lists the devices found by name (or address);
 * a tap connects the device, which the BLE connection listener then keeps as the chosen accessory, and
 * goes on to the main screen, as the continue button does without one.
 */
class BLEScanActivity : BaseActivity() {

    lateinit var progressBar: ProgressBar
    lateinit var deviceAdapter: ArrayAdapter<String>
    /** The devices found, in the list's order. */
    val devices = ArrayList<BleDevice>()

    private val permissionLauncher =
        registerForActivityResult(ActivityResultContracts.RequestMultiplePermissions()) { granted: Map<String, Boolean> ->
            if (granted.values.all { it }) startScan() else progressBar.visibility = View.GONE
        }

    /** The same screen type as the accessories screen. */
    override fun getActivityType(): Int {
        return 75
    }

    override fun onMainEventReceived(mainEvent: MainEvent) {}

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val padding = (16 * resources.displayMetrics.density).toInt()
        val content = LinearLayout(this)
        content.orientation = LinearLayout.VERTICAL
        content.setPadding(padding, padding, padding, padding)
        val title = TextView(this)
        title.setText(R.string.settings_bluetooth_le_device_list_dialog_title)
        progressBar = ProgressBar(this)
        progressBar.isIndeterminate = true
        deviceAdapter = ArrayAdapter(this, android.R.layout.simple_list_item_1, ArrayList<String>())
        val deviceList = ListView(this)
        deviceList.adapter = deviceAdapter
        deviceList.setOnItemClickListener { _, _, position, _ -> connect(devices[position]) }
        val continueButton = Button(this)
        continueButton.setText(R.string.btn_continue)
        continueButton.setOnClickListener { goToMain() }
        content.addView(title)
        content.addView(progressBar)
        content.addView(continueButton)
        content.addView(deviceList, LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1f))
        setContentView(content)

        // From Android 12 a scan needs the Bluetooth scan and connect permissions, before it the fine location.
        val permissions = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            arrayOf(Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT)
        } else {
            arrayOf(Manifest.permission.ACCESS_FINE_LOCATION)
        }
        if (permissions.all { PermissionUtil.hasPermission(this, it) }) {
            startScan()
        } else {
            permissionLauncher.launch(permissions)
        }
    }

    fun startScan() {
        progressBar.visibility = View.VISIBLE
        STWBLEManager.getInstance().scanLeDevices(this, 10000, object : ISWLeScanCallback {
            override fun onScanCompleted(devices: List<BleDevice>) {
                runOnUiThread { showDevices(devices) }
            }

            override fun onScanError(errorCode: Int) {
                STWLoggerHelper.LOGGER.w(Pair.create("BLEScanActivity", "onScanError"), "BLUETOOTH_LE", "scan error $errorCode")
                runOnUiThread { progressBar.visibility = View.GONE }
            }
        })
    }

    /** Each device once (BleDevice equals by its Bluetooth device), as the accessories screen lists them. */
    @SuppressLint("MissingPermission")
    fun showDevices(found: List<BleDevice>?) {
        progressBar.visibility = View.GONE
        devices.clear()
        found?.filter { it.device != null }?.distinct()?.let { devices.addAll(it) }
        deviceAdapter.clear()
        for (device in devices) {
            val name = device.device.name
            deviceAdapter.add(if (name.isNullOrEmpty()) device.device.address else name)
        }
    }

    fun connect(device: BleDevice) {
        STWLoggerHelper.LOGGER.i(Pair.create("BLEScanActivity", "connect"), "BLUETOOTH_LE", "accessory chosen")
        STWBLEManager.getInstance().connect(this, device.device)
        goToMain()
    }

    fun goToMain() {
        STWBLEManager.getInstance().abortCurrentLeScan(this)
        startActivity(Intent(this, MainActivity::class.java))
        finish()
    }

    override fun onDestroy() {
        STWBLEManager.getInstance().abortCurrentLeScan(this)
        super.onDestroy()
    }
}
