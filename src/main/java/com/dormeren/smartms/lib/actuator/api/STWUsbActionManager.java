package com.dormeren.smartms.lib.actuator.api;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import com.dormeren.smartms.lib.actuator.logger.Logger;

import java.util.Map;
import java.util.concurrent.CopyOnWriteArraySet;

/**
 * Connects the USB accessory the user selected (a serial device matched by its vendor id), keeps
 * its link open and tells the registered callbacks when it is plugged, connected, disconnected or
 * unplugged.
 */
public class STWUsbActionManager {

    private static final String TAG = "STWUsbActionManager";
    private static final String ACTION_USB_PERMISSION = "com.dormeren.smartms.lib.actuator.USB_PERMISSION";

    private static STWUsbActionManager instance;

    private final CopyOnWriteArraySet<IUSBDeviceCallback> statusCallbacks = new CopyOnWriteArraySet<>();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private IUSBDeviceCallback deviceCallback;
    private Handler deviceCallbackHandler;
    private UsbDeviceHandler connectedDeviceHandler;
    private USBDevice selectedDevice;
    private Context appContext;

    private final BroadcastReceiver usbReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            UsbDevice device = intent.getParcelableExtra(UsbManager.EXTRA_DEVICE);
            String action = intent.getAction();
            if (device == null || action == null) {
                return;
            }
            if (ACTION_USB_PERMISSION.equals(action)) {
                if (intent.getBooleanExtra(UsbManager.EXTRA_PERMISSION_GRANTED, false)) {
                    openDevice(context, device);
                } else {
                    notifyError("USB permission denied for " + device.getDeviceName());
                }
            } else if (UsbManager.ACTION_USB_DEVICE_ATTACHED.equals(action)) {
                notifyDevice(callback -> callback.onPlugged(device));
                USBDevice selected = selectedDevice;
                if (selected != null && selected.getVendorId() == device.getVendorId() && connectedDeviceHandler == null) {
                    requestAndOpen(context, device);
                }
            } else if (UsbManager.ACTION_USB_DEVICE_DETACHED.equals(action)) {
                UsbDeviceHandler handler = connectedDeviceHandler;
                if (handler != null && handler.getDeviceVendorId() == device.getVendorId()) {
                    closeConnection();
                    notifyStatus(IUSBDeviceCallback::onDisconnect);
                }
                notifyDevice(IUSBDeviceCallback::onUnPlugged);
            }
        }
    };

    private STWUsbActionManager() {
    }

    public static synchronized STWUsbActionManager getInstance() {
        if (instance == null) {
            instance = new STWUsbActionManager();
        }
        return instance;
    }

    /**
     * The link to the connected accessory, null while none is connected.
     */
    public UsbDeviceHandler getConnectedDeviceHandler() {
        return connectedDeviceHandler;
    }

    public void registerForUsbDeviceStatusCallback(IUSBDeviceCallback callback) {
        statusCallbacks.add(callback);
    }

    public void unregisterForUsbDeviceStatusCallback(IUSBDeviceCallback callback) {
        statusCallbacks.remove(callback);
    }

    /**
     * Sets the callback told of every event of the device, run on the given handler (the main
     * thread when null).
     */
    public void registerForUsbDeviceCallback(IUSBDeviceCallback callback, Handler handler) {
        deviceCallback = callback;
        deviceCallbackHandler = handler;
    }

    public boolean isUsbDeviceConnected() {
        return connectedDeviceHandler != null;
    }

    public boolean isUsbDeviceConnected(int vendorId) {
        UsbDeviceHandler handler = connectedDeviceHandler;
        return handler != null && handler.getDeviceVendorId() == vendorId;
    }

    /**
     * Connects the attached device whose vendor id is the selected device's, asking the user for
     * the USB permission first when needed.
     */
    public synchronized void connectUsbDevice(Context context, USBDevice device) {
        Context app = context.getApplicationContext();
        if (appContext == null) {
            appContext = app;
            IntentFilter filter = new IntentFilter(ACTION_USB_PERMISSION);
            filter.addAction(UsbManager.ACTION_USB_DEVICE_ATTACHED);
            filter.addAction(UsbManager.ACTION_USB_DEVICE_DETACHED);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                app.registerReceiver(usbReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
            } else {
                app.registerReceiver(usbReceiver, filter);
            }
        }
        selectedDevice = device;
        if (connectedDeviceHandler != null) {
            closeConnection();
            notifyStatus(IUSBDeviceCallback::onDisconnect);
        }
        UsbManager usbManager = (UsbManager) app.getSystemService(Context.USB_SERVICE);
        for (Map.Entry<String, UsbDevice> entry : usbManager.getDeviceList().entrySet()) {
            if (entry.getValue().getVendorId() == device.getVendorId()) {
                requestAndOpen(app, entry.getValue());
                return;
            }
        }
        Logger.info(TAG, "no attached USB device with vendor id " + device.getVendorId());
        notifyError("USB device not found: " + device.getName());
    }

    public synchronized void disconnectFromUsbDevice(Context context) {
        selectedDevice = null;
        if (connectedDeviceHandler != null) {
            closeConnection();
            notifyStatus(IUSBDeviceCallback::onDisconnect);
        }
        if (appContext != null) {
            appContext.unregisterReceiver(usbReceiver);
            appContext = null;
        }
    }

    private void requestAndOpen(Context context, UsbDevice device) {
        UsbManager usbManager = (UsbManager) context.getSystemService(Context.USB_SERVICE);
        if (usbManager.hasPermission(device)) {
            openDevice(context, device);
        } else {
            Intent intent = new Intent(ACTION_USB_PERMISSION).setPackage(context.getPackageName());
            PendingIntent permissionIntent = PendingIntent.getBroadcast(context, 0, intent,
                    PendingIntent.FLAG_MUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
            usbManager.requestPermission(device, permissionIntent);
        }
    }

    /**
     * Opens the device's first interface that has a bulk endpoint in each direction, the serial
     * data channel of the accessory.
     */
    private synchronized void openDevice(Context context, UsbDevice device) {
        UsbManager usbManager = (UsbManager) context.getSystemService(Context.USB_SERVICE);
        for (int i = 0; i < device.getInterfaceCount(); i++) {
            UsbInterface usbInterface = device.getInterface(i);
            UsbEndpoint in = null;
            UsbEndpoint out = null;
            for (int e = 0; e < usbInterface.getEndpointCount(); e++) {
                UsbEndpoint endpoint = usbInterface.getEndpoint(e);
                if (endpoint.getType() == UsbConstants.USB_ENDPOINT_XFER_BULK) {
                    if (endpoint.getDirection() == UsbConstants.USB_DIR_IN) {
                        in = endpoint;
                    } else {
                        out = endpoint;
                    }
                }
            }
            if (in == null || out == null) {
                continue;
            }
            closeConnection();
            UsbDeviceConnection connection = usbManager.openDevice(device);
            if (connection == null || !connection.claimInterface(usbInterface, true)) {
                if (connection != null) {
                    connection.close();
                }
                notifyError("could not open USB device " + device.getDeviceName());
                return;
            }
            UsbDeviceHandler handler = new UsbDeviceHandler(device.getVendorId(), connection, usbInterface, in, out);
            handler.start();
            connectedDeviceHandler = handler;
            Logger.info(TAG, "USB device connected, vendor id " + device.getVendorId());
            notifyStatus(IUSBDeviceCallback::onConnect);
            return;
        }
        notifyError("USB device " + device.getDeviceName() + " has no serial data interface");
    }

    private void closeConnection() {
        UsbDeviceHandler handler = connectedDeviceHandler;
        connectedDeviceHandler = null;
        if (handler != null) {
            handler.close();
        }
    }

    private void notifyError(String error) {
        Logger.error(TAG, error);
        notifyStatus(callback -> callback.onError(error));
    }

    /** Status events go to the status callbacks on the main thread and to the device callback. */
    private void notifyStatus(CallbackAction action) {
        for (IUSBDeviceCallback callback : statusCallbacks) {
            mainHandler.post(() -> action.run(callback));
        }
        notifyDevice(action);
    }

    private void notifyDevice(CallbackAction action) {
        IUSBDeviceCallback callback = deviceCallback;
        if (callback != null) {
            Handler handler = deviceCallbackHandler != null ? deviceCallbackHandler : mainHandler;
            handler.post(() -> action.run(callback));
        }
    }

    private interface CallbackAction {
        void run(IUSBDeviceCallback callback);
    }
}
