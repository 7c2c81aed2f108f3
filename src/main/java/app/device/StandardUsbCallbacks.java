/*
 * Handles connect, disconnect and floor-release callbacks for a standard USB accessory. On connect
 * it installs a StandardUsbDataReceiver on the shared usbDeviceHandler, resets sessionActive and
 * registers the three static listeners with STWCallManager. It also stores true in the floor
 * control sounds preference. On disconnect it detaches the receiver, clears usbDeviceHandler and
 * unregisters the same listener objects. A floor release writes "FR" to the device. The listeners
 * are static, so the unregister call receives the same instances that were registered.
 */
package app.device;

import android.util.Pair;

import com.dormeren.smartms.MainApplication;
import com.dormeren.smartms.lib.core.api.call.STWCallManager;
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper;

import preferences.PreferenceHelper;

public final class StandardUsbCallbacks extends UsbAccessoryHandler {
    public static final StandardUsbCallbacks instance = new StandardUsbCallbacks();
    public static final StandardUsbIncomingCallListener sessionListener = new StandardUsbIncomingCallListener();
    public static final StandardUsbSessionStateListener callListener = new StandardUsbSessionStateListener();
    public static final StandardUsbFloorControlListener sessionStateListener = new StandardUsbFloorControlListener();
    /**
     * Reset to false on each accessory connect.
     */
    public static boolean sessionActive = false;

    @Override
    public void onAccessoryConnected() {
        STWLoggerHelper.LoggerDelegate sTWLogger = STWLoggerHelper.LOGGER;
        sTWLogger.i(Pair.create("StandardUsbDeviceHandler", "handleStandardUsbAccessoryConnected"), "HARDWARE_STANDARD_USB", "handle Standard USB accessory connected");
        // If the handler is missing, only an error is logged; the listener registration below
        // still runs.
        if (UsbAccessoryHandler.usbDeviceHandler != null) {
            UsbAccessoryHandler.usbDeviceHandler.setUsbActionReceiver(new StandardUsbDataReceiver());
        }
        else {
            sTWLogger.e(Pair.create("StandardUsbDeviceHandler", "handleStandardUsbAccessoryConnected"), "HARDWARE_STANDARD_USB", "usbDeviceHandler is null");
        }
        StandardUsbCallbacks.sessionActive = false;
        final STWCallManager instance = STWCallManager.getInstance();
        final StandardUsbIncomingCallListener sessionListener = StandardUsbCallbacks.sessionListener;
        final StandardUsbSessionStateListener callListener = StandardUsbCallbacks.callListener;
        final StandardUsbFloorControlListener sessionStateListener = StandardUsbCallbacks.sessionStateListener;
        // The same three static objects, in the same positions, are later passed to
        // unregisterForSessionEvents.
        instance.registerForSessionEvents(sessionListener, callListener, null, sessionStateListener, null);
        PreferenceHelper.from(MainApplication.getContext()).putBoolean("setting_walkie_talkie_floor_control_sounds", true);
    }


    @Override
    public void onAccessoryDisconnected() {
        if (UsbAccessoryHandler.usbDeviceHandler != null) {
            UsbAccessoryHandler.usbDeviceHandler.setUsbActionReceiver(null);
        }
        // Cleared even if it was already null, so later writes such as the one in onFloorReleased
        // do nothing until a new handler is set.
        UsbAccessoryHandler.usbDeviceHandler = null;
        final STWCallManager instance = STWCallManager.getInstance();
        final StandardUsbIncomingCallListener sessionListener = StandardUsbCallbacks.sessionListener;
        final StandardUsbSessionStateListener callListener = StandardUsbCallbacks.callListener;
        final StandardUsbFloorControlListener sessionStateListener = StandardUsbCallbacks.sessionStateListener;
        instance.unregisterForSessionEvents(sessionListener, callListener, null, sessionStateListener);
    }
    @Override
    public void onFloorReleased() {
        // Without a handler, nothing is logged or written.
        if(UsbAccessoryHandler.usbDeviceHandler != null){
            final STWLoggerHelper.LoggerDelegate logger = STWLoggerHelper.LOGGER;
            final Pair<String, String> create = Pair.create("StandardUsbDeviceHandler", "sendStandardUsbEvent");
            final String hardware_STANDARD_USB = "HARDWARE_STANDARD_USB";
            final StringBuilder sb = new StringBuilder();
            sb.append("connected USB device is a Standard USB accessory : send event with data : ");
            sb.append("FR");
            logger.d(create, hardware_STANDARD_USB, sb.toString());
            UsbAccessoryHandler.usbDeviceHandler.writeData("FR");
        }
    }
    @Override
    public void onPttActive() {}
}
