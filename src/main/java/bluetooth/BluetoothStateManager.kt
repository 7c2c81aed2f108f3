package bluetooth

import android.bluetooth.BluetoothDevice
import android.content.Context
import com.dormeren.smartms.lib.hardware.api.bluetooth.IBluetoothStateCallback
import com.dormeren.smartms.lib.hardware.logger.Logger
import com.dormeren.smartms.lib.template.receiver.BaseReceiver

/**
 * Process-wide singleton that tracks registered Bluetooth devices and reports connection changes
 * to one callback.
 */
class BluetoothStateManager
/**
 * A private constructor to avoid having multiple instances.
 */
private constructor() {
    // Created on the first successful lookup in addDeviceByAddress; stays null until then, and
    // removals treat null as nothing registered.
    @JvmField
    var connectedDevices: HashSet<BluetoothDevice>? = null
    // Only one callback is held; setting a new one replaces the previous one, and null stops
    // notifications.
    @JvmField var bluetoothStateCallback: IBluetoothStateCallback? = null

    // The Bluetooth state receiver (a KeyEventReceiver) that STWBluetoothStateManager registers with the
    // callback and unregisters later; kept here so the register and unregister calls share it.
    @JvmField var mReceiver: BaseReceiver? = null

    /**
     * Sets the callback to receive notifications about the connection state of
     * Bluetooth devices.
     *
     * @param callback The callback to the connection states.
     */
    fun setBluetoothStateCallback(callback: IBluetoothStateCallback?) {
        bluetoothStateCallback = callback
    }

    /**
     * Unregisters the given device
     *
     * @param device the device
     * @return true if the device was registered
     */
    fun unregisterDevice(device: BluetoothDevice): Boolean {
        // A device not in the set, or a set that was never created, gives false.
        var removed = false
        Logger.debug(LOG_TAG, "remove device address = " + device.address)
        if (connectedDevices != null) {
            removed = connectedDevices!!.remove(device)
            // Reading the device name can throw SecurityException without the Bluetooth
            // permission; only the log line is skipped, and the removal result is kept.
            try {
                Logger.debug(LOG_TAG, "removed device name = " + device.name + " - result = " + removed)
            } catch (e: SecurityException) {
                //do nothing
            }
        }
        return removed
    }

    /**
     * Registers the bonded device with the given address
     *
     * @param context
     * @param address
     */
    fun addDeviceByAddress(context: Context, address: String) {
        // Stays false when the address is not bonded, the adapter is missing, or the device was
        // already in the set, so no callback fires in those cases.
        var added = false
        try {
            Logger.debug(LOG_TAG, "add device address = $address")
            val adapter = BleManager.getBluetoothAdapter(context)
            if (adapter != null) {
                // Only bonded devices can be registered; an address that is not bonded is ignored
                // without notice.
                for (device in adapter.bondedDevices) {
                    if (device.address == address) {
                        device?.let {
                            if (connectedDevices == null) {
                                connectedDevices = HashSet()
                            }
                            // HashSet.add returns false for a duplicate, which prevents a second
                            // onDeviceConnected for the same device.
                            added = connectedDevices!!.add(device)
                            Logger.debug(
                                LOG_TAG,
                                "added device name = " + device.name + " - address = " + address + " - result = " + added
                            )
                        }
                        // Addresses are unique among bonded devices, so the search stops at the
                        // first match.
                        break
                    }
                }
            }
        } catch (e: SecurityException) {
            Logger.error(LOG_TAG, "Exception when adding device ", e)
        }

        // The callback runs outside the try block, so a SecurityException thrown after the add
        // still lets a successful add be reported.
        if (added) {
            bluetoothStateCallback?.onDeviceConnected(address)
        }

    }

    /**
     * Unregisters the bonded device with the given address
     *
     * @param context
     * @param address
     */
    fun removeDeviceByAddress(context: Context, address: String) {
        var removed = false
        try {
            Logger.debug(LOG_TAG, "remove device address = $address")
            val adapter = BleManager.getBluetoothAdapter(context)
            if (adapter != null) {
                for (device in adapter.bondedDevices) {
                    if (device.address == address) {
                        // When the set was never created, the loop continues without a break, but
                        // nothing can match, so removed stays false.
                        if (connectedDevices != null) {
                            removed = connectedDevices!!.remove(device)
                            Logger.debug(
                                LOG_TAG,
                                "removed device name = " + device.name + " - result = " + removed
                            )
                            break
                        }
                    }
                }
            }
        } catch (e: SecurityException) {
            Logger.error(LOG_TAG, "Exception when removing device ", e)
        }

        if (removed) {
            // After a disconnect, if other devices remain, the device the set iterates last is
            // reported as connected. HashSet iteration order is not insertion order, so this is
            // not necessarily the most recently added device.
            bluetoothStateCallback?.let {
                it.onDeviceDisconnect(address)
                val lastActiveDevice =
                    if (connectedDevices == null || connectedDevices!!.isEmpty()) null else connectedDevices!!.last()
                lastActiveDevice?.let {
                    try {
                        Logger.debug(
                            LOG_TAG,
                            "notifyDeviceDisconnected : lastActiveDevice address = " + lastActiveDevice.getAddress() + " - name = " + lastActiveDevice.name
                        )
                    } catch (e: SecurityException) {
                        //do nothing
                    }
                    // Uses the callback captured when this block was entered; it is the same field
                    // checked non-null by the enclosing let.
                    bluetoothStateCallback!!.onDeviceConnected(lastActiveDevice.address)
                }
            }
        }
    }

    companion object {
        private val LOG_TAG = "BluetoothStateManager"

        private var instance: BluetoothStateManager? = null

        /**
         * Method returning the only instance of this class.
         *
         * @return the unique instance of BluetoothStateManager
         */
        @JvmStatic
        @Synchronized
        fun getInstance(): BluetoothStateManager {
            // @Synchronized makes concurrent first calls create only one instance.
            if (instance == null) {
                instance = BluetoothStateManager()
            }

            return instance!!
        }
    }
}
