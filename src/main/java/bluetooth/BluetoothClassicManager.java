/*
 * Manages one classic Bluetooth RFCOMM socket to an audio accessory, held in a background
 * BluetoothSocketThread. startSocket resolves the device by address, can restrict itself to
 * accessories whose name matches customNamePattern, and then hands off to startSocketThread.
 * startSocketThread skips the socket entirely while BleManager holds a connected LE device.
 * socketOpened and socketConnecting stop a second socket from starting, and stopSocket keeps a
 * custom accessory's socket unless forced. The static command getters fill their sets on first use
 * and return copies.
 */
package bluetooth;

import app.util2.AppUpgradeHelper;
import v4.AudioDeviceConfig;

import android.bluetooth.BluetoothDevice;
import android.content.Context;

import com.dormeren.smartms.lib.hardware.logger.Logger;

import java.io.IOException;
import java.util.HashSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class BluetoothClassicManager {

    public static BluetoothClassicManager instance;

    /**
     * While either flag is true, startSocketThread refuses to open another socket; stopSocket
     * clears both.
     */
    public boolean socketOpened;
    public boolean socketConnecting;

    public BluetoothSocketThread socketThread;

    public BluetoothDevice accessoryDevice;
    public int connectAttempts;

    /**
     * Copied into each new thread (customUuids) and worker (serviceUuidFilter), so later changes
     * do not reach a socket thread that already exists.
     */
    public HashSet customUuids;

    public HashSet serviceUuidFilter;

    /**
     * Matches the fixed prefix followed by zero or more digits and nothing else; e.g. the prefix
     * plus "7" matches, the prefix plus "-7" does not.
     */
    public static final Pattern customNamePattern = Pattern.compile("^COMUBTLTE\\d*$");

    /**
     * Filled by getStartCommands and getStopCommands the first time they are called while empty.
     */
    public static HashSet startCommands = new HashSet<>();
    public static HashSet stopCommands = new HashSet<>();

    public static final HashSet emergencyStartCommands = new HashSet<>();

    public static final HashSet emergencyStopCommands = new HashSet<>();

    public static final HashSet pendingCommands = new HashSet<>();

    public static final HashSet pendingCommandSet = new HashSet<>();



    /**
     * Returns false for a null or empty name, and also when reading the name throws
     * SecurityException, so a missing permission makes any device count as non-custom.
     */
    public static boolean isCustomAccessory(BluetoothDevice device) {
        try {
            String deviceName = device.getName();
            if (deviceName != null && !deviceName.isEmpty()) {
                Matcher matcher = customNamePattern.matcher(deviceName);
                return matcher.matches();
            }

            return false;
        } catch (SecurityException exception) {
            Logger.error("BluetoothClassicManager", "SecurityException when checking isCustomAccessory", exception);
            return false;
        }
    }

    /**
     * The instance is built in a local and written to the static field only after its fields are
     * set; synchronized prevents two concurrent creations.
     */
    public static synchronized BluetoothClassicManager getInstance() {
        if (instance == null) {
            BluetoothClassicManager instance = new BluetoothClassicManager();
            instance.socketOpened = false;
            instance.socketConnecting = false;
            instance.accessoryDevice = null;
            instance.serviceUuidFilter = new HashSet();
            instance.customUuids = new HashSet();
            instance.connectAttempts = 0;

            BluetoothClassicManager.instance = instance;
        }

        return BluetoothClassicManager.instance;
    }

    /**
     * The set is filled only while empty, and callers get a copy, so changing the result leaves
     * the cached commands intact; the other three getters follow the same rule.
     */
    public static HashSet getStartCommands() {
        if (startCommands.isEmpty()) {
            startCommands.add("+PTT=P");
            startCommands.add("AT+CTKST=0,1");
            startCommands.add("+PTTS=P");
            startCommands.add("AT+PTT=P");
        }
        return new HashSet<>(startCommands);
    }

    public static HashSet getStopCommands() {
        if (stopCommands.isEmpty()) {
            stopCommands.add("+PTT=R");
            stopCommands.add("AT+CTKST=0,0");
            stopCommands.add("+PTTS=R");
            stopCommands.add("AT+PTT=R");
        }

        return new HashSet<>(stopCommands);
    }

    public static HashSet getEmergencyStartCommands() {
        if (emergencyStartCommands.isEmpty()) {
            emergencyStartCommands.add("+EMER=P");
            emergencyStartCommands.add("+PTTE=P");
            emergencyStartCommands.add("SOS=P");
        }

        return new HashSet<>(emergencyStartCommands);
    }

    public static HashSet getEmergencyStopCommands() {
        if (emergencyStopCommands.isEmpty()) {
            emergencyStopCommands.add("+EMER=R");
            emergencyStopCommands.add("+PTTE=R");
            emergencyStopCommands.add("SOS=R");
        }

        return new HashSet<>(emergencyStopCommands);
    }



    /**
     * synchronized like the other socket methods, so starting and stopping cannot interleave on
     * one instance. The address is resolved to a device through AppUpgradeHelper, whose shared
     * instance is created first if missing.
     */
    public final synchronized void startSocket(Context context, String address, boolean startSocketIfCustomAccessoryOnly) {
        if (AppUpgradeHelper.tertiaryInstance == null) {
            AppUpgradeHelper.tertiaryInstance = new AppUpgradeHelper();
        }
        this.accessoryDevice = AppUpgradeHelper.getBluetoothAudioOutputDevice(context, address, true);
        if (this.accessoryDevice == null) {
            Logger.error("BluetoothClassicManager", "startSocket, can't start socket because bluetooth device is null");
        } else {
            boolean isCustomAccessory = isCustomAccessory(this.accessoryDevice);
            Logger.debug("BluetoothClassicManager", "startSocket, isCustomAccessory = " + isCustomAccessory + " ,startSocketIfCustomAccessoryOnly = " + startSocketIfCustomAccessoryOnly);
            // With the flag set, a non-custom device is dropped here and no socket is attempted.
            if (startSocketIfCustomAccessoryOnly && !isCustomAccessory) {
                this.accessoryDevice = null;
            } else {
                this.startSocketThread(context);
            }

        }
    }

    /**
     * A null or empty address stops whatever socket exists. Otherwise only a case-insensitive
     * match with the current device stops it, and a mismatch or no current device does nothing. In
     * both cases stopSocket's force rule still applies.
     */
    public final synchronized void stopSocketForAddress(String address, boolean force) {
        if (address != null && !address.isEmpty()) {
            if (this.accessoryDevice != null && this.accessoryDevice.getAddress().equalsIgnoreCase(address)) {
                this.stopSocket(force);
                return;
            }
        } else {
            this.stopSocket(force);
        }

    }

    /**
     * Without force, a custom accessory keeps its socket and all state is left as it is; otherwise
     * the thread is cancelled and both flags and the device are cleared.
     */
    public final synchronized void stopSocket(boolean force) {
        if (!force && this.accessoryDevice != null && isCustomAccessory(this.accessoryDevice)) {
            Logger.error("BluetoothClassicManager", "do not stop socket : the connected device is the custom accessory");
        } else {
            if (this.socketThread != null) {
                Logger.debug("BluetoothClassicManager", "stopSocket ,cancel bluetooth socket");
                socketThread.cancel();
                socketThread = null;
            } else {
                Logger.debug("BluetoothClassicManager", "stopSocket ,bluetooth socket thread is null");
            }

            this.socketConnecting = false;
            this.socketOpened = false;
            this.accessoryDevice = null;
        }

    }

    /**
     * Opens the RFCOMM socket to accessoryDevice unless an LE link is active, and reports failures
     * only through the log and by clearing socketConnecting.
     */
    public final synchronized void startSocketThread(Context context) {
        BluetoothDevice btDevice;

        BleManager bleManager = BleManager.getInstance();
        boolean isBLESupported = AudioDeviceConfig.isBleSupported(context);
        Logger.debug("BLEManager", "isBLESupported = " + isBLESupported);
        boolean isDeviceBluetoothLEConnected = false;
        if (isBLESupported) {
            boolean isBluetoothLEScanAllowed = BleManager.isLeScanAllowed(context);
            Logger.debug("BLEManager", "isBluetoothLEScanAllowed = " + isBluetoothLEScanAllowed);
            // An LE link counts only when BleManager is in state 2 with a device and LE scanning
            // is currently allowed; then the classic accessory is dropped and no socket is opened.
            if (bleManager.connectionState == 2
                    && bleManager.bleDevice != null) {
                btDevice = bleManager.bleDevice.getDevice();
            } else {
                btDevice = null;

            }
            if (btDevice != null && isBluetoothLEScanAllowed) {
                Logger.debug("BLEManager", "connected bluetoothDevice is not null");
                isDeviceBluetoothLEConnected = true;
            }
        }
        Logger.debug("BluetoothClassicManager", "startSocket, isDeviceBluetoothLEConnected :" + isDeviceBluetoothLEConnected);
        if (isDeviceBluetoothLEConnected) {
            this.accessoryDevice = null;
        } else if (!this.socketOpened && !this.socketConnecting) {
            String msg;

            if (this.accessoryDevice != null) {
                // Any old thread is cancelled before a new one replaces it, so at most one socket
                // thread is held.
                if (this.socketThread != null) {
                    Logger.debug("BluetoothClassicManager", "onStartBluetoothSocket, cancel bluetooth socket");
                    this.socketThread.cancel();
                    this.socketThread = null;
                }

                // Set before any work so later calls skip while this attempt is open; each failure
                // path below resets it.
                this.socketConnecting = true;
                boolean isCustomAccessory = isCustomAccessory(this.accessoryDevice);
                Logger.info("BluetoothClassicManager", "onStarting socket for custom accessory ,isCustomAccessory = " + isCustomAccessory);
                BluetoothDevice device = this.accessoryDevice;
                HashSet threadUuids = this.customUuids;
                HashSet handlerUuids = this.serviceUuidFilter;
                BluetoothSocketWorker messageHandler = new BluetoothSocketWorker();
                messageHandler.buff = "";
                messageHandler.time = -1L;
                messageHandler.inputStream = null;
                messageHandler.outputStream = null;
                messageHandler.eventCallbacks = new HashSet<>();
                messageHandler.isRunning = false;
                messageHandler.eventCallbacks = new HashSet<>(handlerUuids);
                // The worker's running flag starts true only for a custom accessory.
                messageHandler.isRunning = isCustomAccessory;
                BluetoothSocketThread thread = new BluetoothSocketThread();
                thread.listeners = new HashSet<>();
                thread.worker = messageHandler;
                thread.listeners = new HashSet<>(threadUuids);
                // Stored before the socket is created; if creation fails, the unstarted thread
                // stays here until the next start or stopSocket cancels it.
                this.socketThread = thread;

                // Open the RFCOMM socket before starting the thread
                boolean socketInitialized = false;
                if (!AudioDeviceConfig.hasBluetoothPermission(context)) {
                    Logger.error("BluetoothSocketThread", "bluetooth permission required");
                } else if (device == null) {
                    Logger.debug("BluetoothSocketThread", "initSocket : could not init socket: bluetooth device is null");
                } else {
                    try {
                        // Only creates the socket for the thread's sppUuid record; this method
                        // makes no connect call.
                        thread.socket = device.createRfcommSocketToServiceRecord(BluetoothSocketThread.sppUuid);
                        socketInitialized = true;
                    } catch (IllegalArgumentException | IOException exception) {
                        Logger.error("BluetoothSocketThread", " Exception while initialize bluetooth socket : " + exception);
                    }
                }

                if (socketInitialized) {
                    try {
                        Logger.debug("BluetoothClassicManager", "onStartBluetoothSocket ,start bluetooth socket thread");
                        this.socketThread.start();
                    } catch (IllegalThreadStateException exception) {
                        msg = "onStartBluetoothSocket, error while starting socket thread!";
                        Logger.debug("BluetoothClassicManager", msg);
                        this.socketConnecting = false;
                    }
                    // On success socketConnecting stays true; this method does not clear it on
                    // that path.
                    return;
                }
                msg = "onStartBluetoothSocket, could not init socket";
            } else {
                msg = "onStartBluetoothSocket ,could not init socket: bluetooth device is null";
            }

            Logger.debug("BluetoothClassicManager", msg);
            this.socketConnecting = false;
        } else {
            String msg = "startSocket, SocketOpened :" + this.socketOpened + " SocketConnecting :" + this.socketConnecting;
            Logger.debug("BluetoothClassicManager", msg);
        }

    }
}
